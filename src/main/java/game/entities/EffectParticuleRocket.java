package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Four effects share this class, told apart only by constructor signature: (x, y, radius) is the
 * shockwave, (x, y) the launch flash, (x, y, normal, noAccel) the sparks, and (x, y, min, max) the
 * smoke trail.
 */
public class EffectParticuleRocket extends AbstractParticule implements Hierarchy.Drawable, Hierarchy.Updatable {


	// ************************** Onde de choc de la roquette

	private static final ReadableVector2f NULL_VECTOR = new Vector2f();
	private static final Texture SHOCKWAVE_TEXTURE = TextureTable.get("effects/circle_plain");
	/**
	 * The shockwave constructor divides by this value, so it must stay above zero.
	 */
	private static final float SHOCKWAVE_LIFETIME = 0.1f;
	// Gradient de couleur de l'onde de choc
	private static final ReadableColor SHOCKWAVE_COLOR_START = new Color(255,200,255,255);
	private static final ReadableColor SHOCKWAVE_COLOR_END = new Color(255,100,255,150);

	/**
	* Onde de choc tirée par la roquette.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param RADIUS Le rayon atteint par l'onde de choc.
	*
	**/
	public EffectParticuleRocket (float POSX, float POSY, float RADIUS) {
		// Growth times lifetime equals 2 * RADIUS. For example, RADIUS 3 gives 60 per second, so
		// the size goes from 0 to 6 over 0.1 s.
		super (
			POSX, POSY, 0,
			NULL_VECTOR, NULL_VECTOR, 0, 0,
			SHOCKWAVE_LIFETIME, SHOCKWAVE_TEXTURE,
			SHOCKWAVE_COLOR_START, SHOCKWAVE_COLOR_END,
			0,
			2 * RADIUS / SHOCKWAVE_LIFETIME,
			Priority.priority4);
	}


	// ************************** flash lorsque la roquette vient de partir

	private static final Texture GLOW_TEXTURE = TextureTable.get("engine/glow_expo_alpha");
	private static final float GLOW_LIFETIME = 0.05f;
	// Gradient de couleur
	private static final ReadableColor GLOW_COLOR_START = new Color(255,200,255,200);
	private static final ReadableColor GLOW_COLOR_END = new Color(255,100,255,200);

	/**
	* Flash lorsque la roquette vient de partir.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	*
	**/
	public EffectParticuleRocket (float POSX, float POSY) {
		// Starts at size 5 and grows at 100 per second, so it gains 5 over its 0.05 s life.
		super (
			POSX, POSY, 0,
			NULL_VECTOR, NULL_VECTOR, 0,
			0,
			GLOW_LIFETIME, GLOW_TEXTURE,
			GLOW_COLOR_START, GLOW_COLOR_END,
			5,
			100,
			Priority.priority2);
	}

	// ************************** Tir de la roquette
	// constantes

	private static final Texture SPARK_TEXTURE = TextureTable.get("effects/spark");
	private static final float SPARK_LIFETIME_MIN = 0.5f;
	private static final float SPARK_LIFETIME_MAX = 1;
	// Gradient de couleur
	private static final ReadableColor SPARK_COLOR_START = new Color(255,255,255,200);
	private static final ReadableColor SPARK_COLOR_END = new Color(255,200,255,0);
	private static final float SPARK_VELOCITY_MIN = 1.5f;
	private static final float SPARK_VELOCITY_MAX = 2;
	private static final float SPARK_ACCELERATION_MIN = 0;
	private static final float SPARK_ACCELERATION_MAX = 15;

	/**
	* Etincelles tirées par la roquette.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param NORMAL La direction principale des étincelles
	* @param noAccel Si égal à true, n'ajoute pas d'accélération à l'étincelle
	*
	**/
	public EffectParticuleRocket (float POSX, float POSY, ReadableVector2f NORMAL, boolean noAccel) {

		// When noAccel is true, the shared zero vector replaces the random acceleration.
		super (
			POSX, POSY,
			shockDeriveVel (NORMAL),
			noAccel ? NULL_VECTOR : randomVector (SPARK_ACCELERATION_MIN, SPARK_ACCELERATION_MAX),
			randomFloat (SPARK_LIFETIME_MIN, SPARK_LIFETIME_MAX),
			SPARK_TEXTURE,
			SPARK_COLOR_START, SPARK_COLOR_END,
			0.4f,
			0,
			Priority.priority2);
	}


	/**
	 * Works on a copy, so the caller's normal is left unchanged. A zero normal cannot be
	 * normalised, so it falls back to a random direction. The jitter is added after normalising,
	 * so the speed can leave [1.5, 2]: normal (1, 0), jitter (0.4, 0.4) and scale 2 give about
	 * 2.91.
	 */
	private static ReadableVector2f shockDeriveVel (ReadableVector2f NORMAL) {
		Vector2f vel = new Vector2f (NORMAL);
		if (vel.lengthSquared() > 0) {
			vel.normalise();
			vel.translate (-0.4f + (float)Math.random() * 0.8f,
					-0.4f + (float)Math.random() * 0.8f);
			vel.scale ( randomFloat (SPARK_VELOCITY_MIN, SPARK_VELOCITY_MAX) );
			return vel;
		}
		else
			return randomVector (SPARK_VELOCITY_MIN, SPARK_VELOCITY_MAX);
	}



	// ************************** Trainée de fumée
	// Constantes

	// Texture
	private static final Texture TRAIL_TEXTURE = TextureTable.get("engine/glow_expo_alpha");
	// Gradient de couleur
	private static final ReadableColor TRAIL_COLOR_START = new Color(255,200,255,50);
	private static final ReadableColor TRAIL_COLOR_END = new Color(150,100,255,0);
	// Vitesse d'expansion de la trainée
	private static final float TRAIL_VELOCITY_MIN = 0f;
	private static final float TRAIL_VELOCITY_MAX = 0.5f;
	// Vitesse de rotation de la trainée
	private static final float TRAIL_VELOCITY_ANG_MIN = 0;
	private static final float TRAIL_VELOCITY_ANG_MAX = 1;
	// Accélération de la rotation de la trainée
	private static final float TRAIL_ACCELERATION_ANG_MIN = 0;
	private static final float TRAIL_ACCELERATION_ANG_MAX = 5;

	private static final float DEUX_PI = (float)Math.PI * 2;

	/**
	* Trainée de fumée derrière la roquette.
	*
	* @param POSX L'abscisse du point où créer la particule.
	* @param POSY L'ordonnée du point où créer la particule.
	* @param PARTICULE_LIFETIMEMIN La durée de vie minimum de la particule.
	* @param PARTICULE_LIFETIMEMAX La durée de vie maximum de la particule.
	*
	**/
	public EffectParticuleRocket (float POSX, float POSY, float PARTICULE_LIFETIMEMIN, float PARTICULE_LIFETIMEMAX) {
		// Appel du constructeur d'AbstractParticule
		super (
			POSX, POSY,
			randomFloat (DEUX_PI),
			randomVector (TRAIL_VELOCITY_MIN, TRAIL_VELOCITY_MAX),
			NULL_VECTOR,
			randomFloat (TRAIL_VELOCITY_ANG_MIN, TRAIL_VELOCITY_ANG_MAX),
			randomFloat (TRAIL_ACCELERATION_ANG_MIN, TRAIL_ACCELERATION_ANG_MAX),
			randomFloat (PARTICULE_LIFETIMEMIN, PARTICULE_LIFETIMEMAX),
			TRAIL_TEXTURE,
			TRAIL_COLOR_START, TRAIL_COLOR_END,
			0.5f, 0.8f,
			Priority.priority4);
	}


	/**
	 * Rocket effects are always created, on screen or not, whatever the low-FX setting.
	 */
	@Override
	public boolean shouldBirth() {
		return true;
	}
}
