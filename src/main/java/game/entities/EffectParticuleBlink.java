package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Particule du blink (effet déclenché à l'activation du blink). Permet de
 * donner une sensation de téléportation.
 *
 */
public class EffectParticuleBlink extends AbstractParticule implements Hierarchy.Drawable, Hierarchy.Updatable {

	/**
	 * All appearance particles share this vector as both velocity and acceleration. It is never
	 * modified here.
	 */
	private static final ReadableVector2f ZERO_VECTOR = new Vector2f();

	// Particule d'apparition:
	// => Temps d'existence:
	private static final float FORCE_LIFE = .5f;
	// => Texture:
	private static final Texture FORCE_TEXTURE = TextureTable
			.get("effects/circle_outer");
	// => Couleur:
	private static final ReadableColor FORCE_COLOR_START = new Color(200, 30,
			255, 255);
	/**
	 * The appearance particle starts at twice the given radius and shrinks by 2 * radius /
	 * FORCE_LIFE. It therefore reaches zero exactly as its life ends. Radius 1 starts at 2 and
	 * shrinks 4 per unit of time over 0.5.
	 */
	private static final ReadableColor FORCE_COLOR_END = new Color(150, 100,
			255, 255);

	// Particule de trainée:
	// => Vélocité maximale et minimale:
	private static final float MAX_VELOCITY = 1f;
	private static final float MIN_VELOCITY = .5f;
	// => Vélocité de rotation maximale et minimale:
	private static final float MIN_ANG_VELO = -1.5f;
	/**
	 * A symmetric range lets trail particles spin either way.
	 */
	private static final float MAX_ANG_VELO = 1.5f;
	// => Temps d'existence:
	private static final float MIN_LIFETIME = 1f;
	/**
	 * Trail particles live 1 to 1.5, two to three times as long as the appearance particle.
	 */
	private static final float MAX_LIFETIME = 1.5f;
	// => Texture:
	private static final Texture TEXTURE = TextureTable.get("effects/round_wave");
	// => Couleur:
	private static final ReadableColor START_COLOR = new Color(255, 0, 255, 100);
	/**
	 * The alpha falls from 100 to 0, so trail particles end fully transparent while drifting
	 * toward white.
	 */
	private static final ReadableColor END_COLOR = new Color(255, 255, 255, 0);
	// => Rayon:
	private static final float RADIUS = 1f;
	// => Croissance:
	private static final float RADIUS_GROWTH = .01f;

	/**
	 * Constructeur de la particule d'apparition, s'inspire de
	 * {@link AbstractParticule#AbstractParticule(float, float, float, ReadableVector2f, ReadableVector2f, float, float, float, Texture, ReadableColor, ReadableColor, float, float, Priority)
	 * du constructeur abstrait de la particule}.
	 *
	 * @param x
	 *            abscisse d'origine
	 * @param y
	 *            ordonnée d'origine
	 * @param radius
	 *            rayon initial de la particule qui sera traité comme le rayon
	 *            final
	 */
	public EffectParticuleBlink(final float x, final float y, final float radius) {
		// Constructeur parent:
		super(x, y, 0, ZERO_VECTOR, ZERO_VECTOR, 0, 0, FORCE_LIFE,
				FORCE_TEXTURE, FORCE_COLOR_START, FORCE_COLOR_END, 2 * radius,
				-2 * radius / FORCE_LIFE, Priority.priority2);
	}

	/**
	 * Constructeur de la particule paillette de trainée, je me réfère à
	 * {@link AbstractParticule#AbstractParticule(float, float, float, ReadableVector2f, ReadableVector2f, float, float, float, Texture, ReadableColor, ReadableColor, float, float, Priority)
	 * du constructeur abstrait de la particule}.
	 *
	 * @param x
	 *            abscisse d'origine
	 * @param y
	 *            ordonnée d'origine
	 */
	public EffectParticuleBlink(final float x, final float y) {
		// Constructeur parent:
		super(x, y,
				// Angle de rotation de la texture:
				randomFloat(2 * (float) Math.PI),
				// Vélocité linéaire (entre MIN_VELOCITY et MAX_VELOCITY
				// dans une direction aléatoire):
				randomVector(MIN_VELOCITY, MAX_VELOCITY),
				// Accélération linéaire nulle (désactivée):
				new Vector2f(),
				// Vélocité de rotation:
				randomFloat(MIN_ANG_VELO, MAX_ANG_VELO),
				// Accélération de rotation (nulle ici, donc désactivée):
				0,
				// Temps d'existence:
				randomFloat(MIN_LIFETIME, MAX_LIFETIME),
				// Texture:
				TEXTURE,
				// Couleurs:
				START_COLOR, END_COLOR,
				// Rayon:
				RADIUS,
				// Croissance du rayon:
				RADIUS_GROWTH, Priority.priority2);
	}

	/**
	 * Permet à la particule de naître. Indique juste que la particule doit
	 * obligatoirement naître.
	 *
	 * @return la particule doit naître
	 * @see game.entities.Hierarchy.Spatial#shouldBirth()
	 */
	@Override
	public boolean shouldBirth() {
		// Both kinds are born unconditionally, even off screen.
		return true;
	}
}
