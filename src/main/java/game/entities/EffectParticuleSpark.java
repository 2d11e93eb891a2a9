package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Five arguments make a short spark with fixed size; six make a slow, spreading glow.
 */
public class EffectParticuleSpark extends AbstractParticule implements Hierarchy.Updatable, Hierarchy.Drawable {
	
	private static final ReadableVector2f ZERO_VECTOR = new Vector2f();

	private static final Texture TEXTURE_SPARK = TextureTable.get("effects/spark");

	/**
	 * Sparks live only 0.05 to 0.3 s and have no growth.
	 */
	private static final float MIN_VELOCITY = 4;
	private static final float MAX_VELOCITY = 7;
	private static final float MAX_ACCELERATION = 10;
	private static final float MAX_LIFE = 0.3f;
	private static final float MIN_LIFE = 0.05f;
	
	/**
	* Lancer d'étincelles.
	* Peut servir pour un tir, un fusil à pompe etc.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param size Taille de l'étincelle
	* @param COLOR Couleur de départ
	* @param alphaContPos Couleur finale
	*
	**/
	public  EffectParticuleSpark (float POSX, float POSY, float size, ReadableColor COLOR, ReadableColor alphaContPos) {
		// Appel du constructeur d'AbstractParticule
		super(	POSX, POSY,
			randomVector (MIN_VELOCITY, MAX_VELOCITY),
			randomVector (MAX_ACCELERATION),
			randomFloat (MIN_LIFE, MAX_LIFE),
			TEXTURE_SPARK,
			COLOR, alphaContPos,
			size, 0,
			Priority.priority4);
	}


	// **************************

	private static final Texture GLOW_TEXTURE = TextureTable.get("engine/glow_expo_alpha");
	/**
	 * Glow speed scales with GLOW_SIZE: a size of 2 gives a speed between 1 and 4.
	 */
	private static final float GLOW_VELOCITY_MIN = 0.5f;
	private static final float GLOW_VELOCITY_MAX = 2;
	/**
	 * Glows last 1 to 1.5 s, with no acceleration and no spin.
	 */
	private static final float GLOW_LIFE_MIN = 1;
	private static final float GLOW_LIFE_MAX = 1.5f;

	/**
	* Lueur rémanente, émise par un tir.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param GLOW_SIZE La taille de la sphere
	* @param GLOW_GROWTH La vitesse d'expansion de la sphere
	* @param COLORCONT La couleur au départ
	* @param alphaContPos La couleur à l'arrivée
	*
	**/
	public  EffectParticuleSpark (float POSX, float POSY, float GLOW_SIZE, float GLOW_GROWTH, ReadableColor COLORCONT, ReadableColor alphaContPos) {
		// Appel du constructeur d'AbstractParticule
		super(	POSX, POSY,
			0,
			randomVector (GLOW_VELOCITY_MIN * GLOW_SIZE, GLOW_VELOCITY_MAX * GLOW_SIZE),
			ZERO_VECTOR,
			0, 0,
			randomFloat (GLOW_LIFE_MIN, GLOW_LIFE_MAX),
			GLOW_TEXTURE,
			COLORCONT, alphaContPos,
			GLOW_SIZE, GLOW_GROWTH,
			Priority.priority5);
	}



	/**
	 * Sparks and glows that would start off screen are never created.
	 */
	public boolean shouldBirth() {
		return World.isOnScreen(POS);
	}
}
