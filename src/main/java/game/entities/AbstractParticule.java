package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;

import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Objet strictement graphique.<br />
 * <b>Le rendu utilise {@link RendererQuad}.</b>
 */
public abstract class AbstractParticule extends AbstractEffect
implements Hierarchy.Updatable, Hierarchy.Drawable, Renderer {

	/**Facteur de changement de la position.*/
	private static final Vector2f CHANGE = new Vector2f();

	/**Facteur de droite.*/
	private static final Vector2f RIGHT = new Vector2f();

	/**Facteur de gauche.*/
	private static final Vector2f LEFT = new Vector2f();

	/**Générateur aléatoire.*/
	private static final Random RANDOM = new Random();

	/**
	 * Génère un nombre flottant réel aléatoire.
	 *
	 * @param min Limite basse.
	 * @param max Limite haute.
	 * @return Nombre réel aléatoire.
	 */
	public static float randomFloat(float min, float max) {
		// Result lies in [min, max); with min > max the range is reversed.
		float alea = RANDOM.nextFloat();
		return ((max - min) * alea + min);
	}

	/**
	 * Génère un nombre flottant réel aléatoire avec une limite basse a 0.
	 *
	 * @param max Limite haute.
	 * @return Nombre réel aléatoire.
	 */
	public static float randomFloat(float max) {
		return randomFloat(0, max);
	}

	/**
	 * Obtenir un vecteur avec une norme aléatoire entre min et max et un orientation aléatoire.
	 *
	 * @param min Min de la norme.
	 * @param max Max de la norme.
	 * @return Vecteur généré.
	 */
	public static ReadableVector2f randomVector(float min, float max) {
		// The direction has unit length before scaling, so the norm equals the drawn scale.
		Vector2f resultat = OrientationReal.getRandomNormalisedVector();
		float scale = randomFloat(min, max);
		resultat.scale(scale);
		return resultat;
	}

	/**
	 * Obtenir un vecteur avec une norme aléatoire entre 0 et max et un orientation aléatoire.
	 *
	 * @param max Max de la norme.
	 * @return Vecteur généré.
	 */
	public static ReadableVector2f randomVector(float max) {
		return randomVector(0, max);
	}

	/**
	 * Permet de trouver une interpolation linaire entre 2 nombres entiers.
	 * @param startValue Valeur de départ
	 * @param endValue Valeur de fin
	 * @param ratio Ratio de l'interpolation
	 */
	private static int lerp(int startValue, int endValue, float ratio) {
		// Truncates toward zero: 255 to 0 at ratio 0.5 gives 127.
		return (int) (startValue * (1 - ratio) + endValue * ratio);
	}

	/**
	 * Temps cumulé depuis le départ.
	 */
	protected float lifeTime = 0;

	/**
	 * Durée de vie maximum.
	 */
	protected float MAX_LIFETIME;

	/**
	 * Texture.
	 */
	protected final Texture TEXTURE;

	/**
	 * Référence à la couleur de départ de la particule non altérée.<br />
	 * Non nulle.
	 * */
	protected final ReadableColor START_COLOR;

	/**
	 * Couleur modifiée de la particule en fonction du temps de vie et du MAX_LIFETIME.
	 * */
	protected final Color CURRENT_COLOR;

	/**
	 * Modèle de couleur de fin de vie (la particule est totalement morte).<br />
	 * Non nulle.
	 * */
	protected final ReadableColor END_COLOR;

	/**
	 * Largeur de la particule en unité de terrain.
	 */
	protected float width;

	/**
	 * Grandeur du grossissement de la particule en unité de terrain.
	 */
	protected final float WIDTH_GROWTH;

	/**
	 * Si vrai l'angle utilisée est celui du déplacement.
	 */
	protected final boolean VELOCITY_DEPENDANT_ANGLE;

	/**
	 * Orientation réelle de l'objet par rapport à l'axe horizontal.
	 */
	protected final OrientationReal ANGLE;

	/**
	 * Accéleration en mètre/seconde².
	 */
	protected final Vector2f ACCELERATION;

	/**
	 * Vélocité en mètre/seconde.
	 */
	protected final Vector2f VELOCITY;

	/**
	 * Vélocité angulaire en radian/seconde.
	 * */
	protected float angularVelocity;

	/**
	 * Accéleration angulaire en radian/seconde²
	 * */
	protected final float ANGULAR_ACCELERATION;

	/**
	 * Priority donnée par le TileMap au Drawable.
	 */
	protected final Hierarchy.Drawable.Priority PRIORITY;

	/**
	 * Nouvel objet de type décoration.
	 *
	 * @param x Position horizontale du centre.
	 * @param y Position verticale du centre.
	 * @param angle Angle de l'orientation initial.
	 * @param initialVelocity Vélocité initial en mètre/seconde.
	 * @param initialAcceleration Accéleration en mètre/seconde².
	 * @param initialAngularVelocity Vélocité angulaire initiale en radian/seconde.
	 * @param initialAngularAcceleration Accéleration angulaire en radian/seconde².
	 * @param lifeTime Durée de vie maximum.
	 * @param texture Texture.
	 * @param startColor Couleur au naissance.
	 * @param endColor Couleur à la mort.
	 * @param width Taille en unité de terrain.
	 * @param widthGrowth Grossissement de la particule en unité par seconde.
	 * @param priority Priorié donnée par le TileMap au Drawable.
	 */
	public AbstractParticule(float x, float y, float angle,
			ReadableVector2f initialVelocity, ReadableVector2f initialAcceleration,
			float initialAngularVelocity, float initialAngularAcceleration,
			float lifeTime,  Texture texture,
			ReadableColor startColor, ReadableColor endColor,
			float width, float widthGrowth, Hierarchy.Drawable.Priority priority) {

		super(x, y);
		this.ANGLE = new OrientationReal(angle);
		// The vectors are copied, so later changes here don't touch the caller's vectors.
		this.ACCELERATION = new Vector2f(initialAcceleration);
		this.VELOCITY = new Vector2f(initialVelocity);
		this.angularVelocity = initialAngularVelocity;
		this.ANGULAR_ACCELERATION = initialAngularAcceleration;
		this.MAX_LIFETIME = lifeTime;
		this.TEXTURE = texture;
		this.START_COLOR = startColor;
		// A copy, so CURRENT_COLOR can change in place while START_COLOR stays intact.
		this.CURRENT_COLOR = new Color(startColor);
		this.END_COLOR = endColor;
		this.width = width;
		this.WIDTH_GROWTH = widthGrowth;
		this.PRIORITY = priority;
		// This constructor keeps the given angle and spin; the other derives the angle from
		// velocity each step.
		this.VELOCITY_DEPENDANT_ANGLE = false;
	}

	/**
	 * Nouvel objet de type décoration.
	 *
	 * @param x Position horizontale du centre.
	 * @param y Position verticale du centre.
	 * @param initialVelocity Vélocité initial en mètre/seconde.<br />
	 * L'angle est calculé en fonction du déplacement.
	 * @param initialAcceleration Accéleration en mètre/seconde<sup>2</sup>.
	 * @param lifeTime Durée de vie maximum.
	 * @param texture Texture.
	 * @param startColor Couleur au naissance.
	 * @param endColor Couleur à la mort.
	 * @param width Taille en unité de terrain.
	 * @param widthGrowth Grossissement de la particule en unité par seconde.
	 * @param priority Priorié donnée par le TileMap au Drawable.
	 */
	public AbstractParticule(float x, float y, ReadableVector2f initialVelocity,
			ReadableVector2f initialAcceleration,
			float lifeTime, Texture texture, ReadableColor startColor, ReadableColor endColor,
			float width, float widthGrowth, Hierarchy.Drawable.Priority priority) {

		super(x, y);
		this.ANGLE = new OrientationReal();
		this.ACCELERATION = new Vector2f(initialAcceleration);
		this.VELOCITY = new Vector2f(initialVelocity);
		this.angularVelocity = 0;
		this.ANGULAR_ACCELERATION = 0;
		this.MAX_LIFETIME = lifeTime;
		this.TEXTURE = texture;
		this.START_COLOR = startColor;
		this.CURRENT_COLOR = new Color(startColor);
		this.END_COLOR = endColor;
		this.width = width;
		this.WIDTH_GROWTH = widthGrowth;
		this.PRIORITY = priority;
		// No spin here: the angle follows VELOCITY on every update.
		this.VELOCITY_DEPENDANT_ANGLE = true;
	}

	@Override
	public void update(float deltaTime) {
		lifeTime += deltaTime;
		// Past MAX_LIFETIME the particle is killed without a final move.
		if (lifeTime > MAX_LIFETIME) kill();
		else {
			// CHANGE, RIGHT and LEFT are static and shared by every particle; each step overwrites
			// them before reading, so nothing carries over between particles.
			float squareDeltaTime = deltaTime * deltaTime;

			// Translate///////////////////////////////////////////////////////////////////////////

			// CHANGE = VELOCITY * deltaTime + ACCELERATION * deltaTime² / 2
			RIGHT.set(VELOCITY); RIGHT.scale(deltaTime);
			LEFT.set(ACCELERATION); LEFT.scale(squareDeltaTime); LEFT.scale(.5f);
			Vector2f.add(RIGHT, LEFT, CHANGE);

			// POS = POS + CHANGE
			POS.translate(CHANGE);

			// VELOCITY = (CHANGE + ACCELERATION * deltaTime² / 2) / deltaTime
			Vector2f.add(CHANGE, LEFT, CHANGE);
			CHANGE.scale(1 / deltaTime);
			// Velocity gains the whole a·dt: v=2, a=4, dt=0.5 gives CHANGE=1.5 and a new
			// velocity of 4. This divides by deltaTime, so update expects a non-zero step.
			VELOCITY.set(CHANGE);

			// Rotation de l'angle//////////////////////////////////////////////////////////////////

			if (this.VELOCITY_DEPENDANT_ANGLE) {
				// angle = VELOCITY
				ANGLE.setRadian(OrientationReal.computeAngleInRadian(VELOCITY));

			} else {
				// angle = angularVelocity * deltaTime + ANGULAR_ACCELERATION * deltaTime² / 2
				float angle = (angularVelocity * deltaTime)
						+ (ANGULAR_ACCELERATION * (squareDeltaTime / 2f));

				// angularVelocity = (angle + ANGULAR_ACCELERATION * deltaTime² / 2) / deltaTime
				angularVelocity = (angle + (ANGULAR_ACCELERATION * (squareDeltaTime / 2f))) / deltaTime;
				// Same for rotation: angular velocity grows by the angular acceleration times
				// deltaTime.
				ANGLE.addRadian(angle);
			}

			// Grossissement de la particule/////////////////////////////////////////////////////////

			// width = width + WIDTH_GROWTH * deltaTime
			width += WIDTH_GROWTH * deltaTime;
		}
	}

	/**
	 * Colour follows the life ratio at draw time, since render calls this every frame.
	 */
	protected void updateColor() {
		// Ratio de vie écoulée, borné entre 0 et 1.
		float delta = lifeTime / this.MAX_LIFETIME;
		// Keeps the ratio within 0..1 when lifeTime has passed MAX_LIFETIME.
		delta = Math.min(1, delta);
		delta = Math.max(0, delta);

		// Interpolation linéaire des couleur.
		int red = lerp(START_COLOR.getRed(), END_COLOR.getRed(), delta);
		// Keeps each channel within 0..255 for Color.set.
		red = Math.min(255, red);
		red = Math.max(0, red);

		int green = lerp(START_COLOR.getGreen(), END_COLOR.getGreen(), delta);
		green = Math.min(255, green);
		green = Math.max(0, green);

		int blue = lerp(START_COLOR.getBlue(), END_COLOR.getBlue(), delta);
		blue = Math.min(255, blue);
		blue = Math.max(0, blue);

		int alpha = lerp(START_COLOR.getAlpha(), END_COLOR.getAlpha(), delta);
		alpha = Math.min(255, alpha);
		alpha = Math.max(0, alpha);

		CURRENT_COLOR.set(red, green, blue, alpha);
	}

	@Override
	public Renderer getRenderer() {return this;}

	@Override
	public Hierarchy.Drawable.Priority getPriority() {return PRIORITY;}

	@Override
	public Set<MapTile> getMapTiles() {
		// Radius in whole tiles, rounded up: width 3 gives radius 2.
		int radius = (int) Math.ceil(width / 2f);
		return new VicinitySet(this.getPos(), radius);
	}

	// Gestion Renderer UTILISANT UN RENDERER QUAD/////////////////////////////////////////////////

	@Override
	public void render() {
		updateColor();
		// Height keeps the texture's aspect ratio: width 2 on a 64×32 texture gives height 1.
		float height = width * TEXTURE.getHeight() / TEXTURE.getWidth();
		if (VELOCITY_DEPENDANT_ANGLE) {
			float demiHeight = height / 2;
			// Length runs from 0 to width rather than ±width/2, so POS sits at one end of the quad
			// along the velocity direction.
			RendererQuad.renderOnMap(POS, ANGLE, width, 0, demiHeight, -demiHeight,
					TEXTURE, CURRENT_COLOR);
		} else {
			float demiWidth = width / 2;
			float demiHeight = height / 2;
			// Here the quad is centred on POS.
			RendererQuad.renderOnMap(POS, ANGLE, demiWidth, -demiWidth, demiHeight, -demiHeight,
					TEXTURE, CURRENT_COLOR);
		}
	}
}
