package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import org.lwjgl.util.Color;

public class EffectParticuleSmoke extends AbstractParticule implements Hierarchy.Updatable, Hierarchy.Drawable {
	
	private static final Texture TEXTURE_SMOKE = TextureTable.get("effects/smokepuff_01");
	
	private static final float SIZE = 0.6f;
	private static final float SIZE_GROWTH = 1.5f;
	
	private static final float MAX_VELOCITY = 1;
	/**
	 * Velocity and acceleration are separate random vectors, both bounded by MAX_VELOCITY.
	 */
	private static final float MAX_ANGULAR_VELOCITY = 5;

	private static final Color START_COLOR = new Color(200, 200, 200, 60);
	/**
	 * Alpha falls from 60 to 0, so each puff fades out completely by the end of its life.
	 */
	private static final Color END_COLOR = new Color(100, 100, 100, 0);

	
	/**
	* Particule de fumée
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param PARTICULE_LIFETIMEMIN La durée de vie minimum de la particule.
	* @param PARTICULE_LIFETIMEMAX La durée de vie maximum de la particule.
	*
	**/
	public  EffectParticuleSmoke (float POSX, float POSY, float PARTICULE_LIFETIMEMIN, float PARTICULE_LIFETIMEMAX) {
		// Appel du constructeur d'AbstractParticule
		super(	POSX, POSY,
			randomFloat (2*(float)Math.PI),
			randomVector (MAX_VELOCITY),
			randomVector (MAX_VELOCITY),
			randomFloat (MAX_ANGULAR_VELOCITY), 0,
			randomFloat (PARTICULE_LIFETIMEMIN, PARTICULE_LIFETIMEMAX),
			TEXTURE_SMOKE,
			START_COLOR, END_COLOR,
			SIZE, SIZE_GROWTH,
			Priority.priority1);
	}

	/**
	 * Puffs that would start off screen are never created.
	 */
	public boolean shouldBirth() {
		return World.isOnScreen(POS);
	}
}
