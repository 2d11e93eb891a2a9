package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class GoreDroplet extends AbstractParticule implements Hierarchy.Drawable, Hierarchy.Updatable {

	/**
	 * Size shrinks by 0.4 per second, so the smallest droplet still has 0.6 - 0.4 * 0.4 = 0.44 at
	 * the end of the longest life.
	 */
	private static final float MIN_RADIUS = 0.6f;
	private static final float MAX_RADIUS = 0.8f;

	private static final float MAX_LIFE = 0.4f;
	private static final float MIN_LIFE = 0.3f;
	
	private static final Texture TEXTURE = TextureTable.get("effects/spark");

	private static final float MAX_ACCEL = 20;
	private static final float MAX_VELOCITY = 7;
	private static final float MAX_RANDOM_AMPLITUDE = 0.5f;
	

	/**
	*		Calcule la vitesse initiale du GoreDroplet
	*/
	private static ReadableVector2f computeInitialVelocity (ReadableVector2f NORMAL) {
		// Works on a copy, so the caller's normal is left unchanged. A zero normal skips
		// normalising, which would divide by zero, and only the jitter remains.
		Vector2f resultat = new Vector2f (NORMAL);
		if (resultat.lengthSquared() > 0) {
			resultat.normalise();
			// The speed along the normal is random up to MAX_VELOCITY, before up to ±0.5 is added
			// on each axis.
			resultat.scale ( randomFloat (MAX_VELOCITY) );
		}
		resultat.translate (randomFloat (-MAX_RANDOM_AMPLITUDE, MAX_RANDOM_AMPLITUDE), randomFloat (-MAX_RANDOM_AMPLITUDE, MAX_RANDOM_AMPLITUDE));
		return resultat;
	}
	
	/**
	* Constructeur, crée une goutte de sang
	*
	* @param POSX L'abscisse de l'endroit ou la particule se crée
	* @param POSY L'ordonnée de l'endroit ou la particule se crée
	* @param NORMAL La direction principale de la goutte
	* @param bloodColor L'objet sang qui détermine la couleur de la goutte
	*
	**/
	public  GoreDroplet (float POSX, float POSY, ReadableVector2f NORMAL, AbstractOrganic.BloodColor bloodColor) {
		// Appel du constructeur d'AbstractParticule
		super(	POSX, POSY,
			computeInitialVelocity (NORMAL),
			randomVector (MAX_ACCEL),
			randomFloat (MIN_LIFE, MAX_LIFE),
			TEXTURE,
			bloodColor.getColor(), bloodColor.getColor(),
			randomFloat (MIN_RADIUS, MAX_RADIUS), -0.4f,
			Priority.priority4);
	}
	
	/**
	 * On ne crée la particule que si elle est à l'écran.
	 **/
	public boolean shouldBirth() {
		return World.isOnScreen(POS);
	}
}
