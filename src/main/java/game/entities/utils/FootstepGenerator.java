package game.entities.utils;

import game.entities.AbstractPhysicalObject;
import game.entities.EffectSound;
import game.world.Material;
import game.world.World;

import java.util.Random;

/** Un utilitaire statique qui gère l'ensemble des sons de déplacement des entités. */
public final class FootstepGenerator {
	
	private static final Random RANDOM = new Random();
	
	/**
	 * Le pitch (tone) alétoire d'un footstep.
	 * Sa valeur est dynamique :
	 * il faut donc appeler la méthode autant de fois que nécessaire
	 * pour l'obtenir afin qu'il soit différent lors de chaque appel.
	 * @return le pitch aléatoire.
	 */
	private static float randomPitch(){
		// Gives a different pitch in [0.9, 1.1) on each call.
		return 0.9f + RANDOM.nextFloat()*0.2f;
	}
	
	/**
	 * Génère un footstep grâce au sol de cette entité.
	 * @param source l'entité qui a besoin de footstep.
	 */
	public static void genFootstep(AbstractPhysicalObject source){
		
		final int X = source.getPos().getTileX();
		final int Y = source.getPos().getTileY();
		
		// The sound depends on the material of the tile under the entity's position.
		final Material MATERIAL = World.getMapTile(X, Y).getMaterial();
		
		EffectSound sound = new EffectSound(
				    source.getPos().getX(),
				    source.getPos().getY(),
				    MATERIAL.getAFootstepSound(),
				    0.2f,
				    randomPitch(),
				    0.5f,
				    5f
				);
		sound.birth();
		
	}
	
	
	// Not instanciable.
	private FootstepGenerator(){
		
	}
	
}
