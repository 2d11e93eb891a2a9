package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererLine;
import engine.texture.Texture;

import game.map.MapTile;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

/**
 * Définit un faisceau lumineux, c'est à dire une ligne entre 2 positions. Le
 * faisceau peut être perturbé afin d'avoir une apparence plus réaliste
 * (intéressant pour les rayons laser).
 *
 */
public class EffectBeam extends AbstractEffect implements Hierarchy.Updatable, Hierarchy.Drawable, Renderer {

	/**
	 * Position de départ de chaque segment du faisceau (dans le cas où une
	 * perturbation est générée)
	 */
	protected final PositionReal[] POSITIONS;
	/**
	 * largeur du faisceau
	 */
	protected final float WIDTH;
	/**
	 * perturbations du faisceau
	 */
	protected final float NOISE;
	/**
	 * temps d'existence restant du faisceau
	 */
	protected float lifeTime;
	/**
	 * temps d'existence initial du faisceau
	 */
	protected final float LIFE;
	/**
	 * permet de savoir si le faisceau doit ou non diminuer de transparence
	 * avec le temps
	 */
	protected final boolean BLEND;
	/**
	 * Texture du faisceau
	 */
	protected final Texture TEXTURE;
	/**
	 * Couleur originelle (si le faisceau doit diminuer de transparence avec le
	 * temps alors sa couleur d'origine est stockée car ce dernier va fortement
	 * évoluer en fonction du temps)
	 */
	protected final ReadableColor START_COLOR;
	/**
	 * Couleur du faisceau
	 */
	protected final Color COLOR;
	/**
	 * Priorité d'affichage de l'effet
	 */
	protected final Priority PRIORITY;

	/**
	 * Interpolation linéaire entre deux valeurs sur 255
	 *
	 * @param src
	 *            première valeur de comparaison
	 * @param dst
	 *            seconde valeur de comparaison
	 * @param val
	 *            valeur dans l'intervalle [0, 1] à laquelle matcher
	 * @return valeur entre src et dst en fonction de val
	 */
	private static int lerp(final int src, final int dst, final float val) {
		// A val of 0 gives src and 1 gives dst. lerp(0, 200, 0.25f) gives 50. The cast truncates
		// toward zero.
		return (int) (src * (1 - val) + dst * val);
	}

	/**
	 * Générateur de bruits pseudo-aléatoires du faisceau
	 */
	private final Random RANDOM = new Random();

	/**
	 * Constructeur de base
	 *
	 * @param start
	 *            point de départ du faisceau
	 * @param end
	 *            point d'arrivée du faisceau
	 * @param width
	 *            largeur du faisceau
	 * @param noise
	 *            perturbation du faisceau
	 * @param life
	 *            temps d'existence du faisceau
	 * @param nbSegments
	 *            nombre de segments
	 * @param blend
	 *            l'transparence du faisceau doit-il décroitre avec le temps ?
	 * @param texture
	 *            texture du faisceau
	 * @param color
	 *            couleur du faisceau
	 * @param priority
	 *            priorité d'affichage
	 */
	public EffectBeam(final ReadablePositionReal start, final ReadablePositionReal end, final float width,
			final float noise, final float life, final int nbSegments, final boolean blend, final Texture texture,
			final ReadableColor color, final Priority priority) {
		// Position:
		super(start.getX(), start.getY());

		// Audio-visuel:
		this.WIDTH = width;
		this.NOISE = noise;
		this.lifeTime = life;
		this.LIFE = life;
		this.BLEND = blend;
		this.TEXTURE = texture;
		this.START_COLOR = color;
		// COLOR is a separate mutable copy, so fading never alters the caller's colour.
		// START_COLOR keeps the original alpha.
		this.COLOR = new Color(color);
		this.PRIORITY = priority;

		// Segments:
		if (nbSegments < 1) {
			// At least one segment is required, so the start and end occupy distinct slots.
			throw new IllegalArgumentException("too little segments");
		}
		// nbSegments segments need nbSegments + 1 points.
		this.POSITIONS = new PositionReal[nbSegments + 1];
		// Slot 0 is the entity's own POS object. Moving the beam start therefore moves the entity
		// position too.
		this.POSITIONS[0] = this.POS;
		for (int i = 1; i < this.POSITIONS.length; i++) {
			// The other points are separate objects, so translating one never moves another.
			this.POSITIONS[i] = new PositionReal(this.POS);
		}
		this.updatePositions(start, end);
	}

	/**
	 * Constructeur sans blend
	 *
	 * @param start
	 *            point de départ du faisceau
	 * @param end
	 *            point d'arrivée du faisceau
	 * @param width
	 *            largeur du faisceau
	 * @param noise
	 *            perturbations du faisceau
	 * @param life
	 *            temps d'existence du faisceau
	 * @param nbSegments
	 *            nombre de segments du faisceau
	 * @param texture
	 *            texture du faisceau
	 * @param color
	 *            couleur du faisceau
	 * @param priority
	 *            priorité d'affichage du faisceau
	 */
	public EffectBeam(final ReadablePositionReal start, final ReadablePositionReal end, final float width,
			final float noise, final float life, final int nbSegments, final Texture texture,
			final ReadableColor color, final Priority priority) {
		this(start, end, width, noise, life, nbSegments, false, texture, color, priority);
	}

	/**
	 * Modifie les positions des extrémités du faisceau. C'est également la
	 * méthode qui va définir les segments de position (elle permet à la classe
	 * d'être entièrement indépendante).
	 *
	 * @param start
	 *            point de départ du faisceau
	 * @param end
	 *            point d'arrivée du faisceau
	 */
	public void updatePositions(final ReadablePositionReal start, final ReadablePositionReal end) {
		// Positions de début et de fin:
		this.POSITIONS[0].setPosition(start);
		// The last slot is always the end point.
		this.POSITIONS[this.POSITIONS.length - 1].setPosition(end);

		// Vecteurs de déplacement (sans l'erreur):
		final Vector2f vector = PositionReal.vector(this.POSITIONS[0],
				this.POSITIONS[this.POSITIONS.length - 1]);
		// The step is (end - start) / nbSegments. Start (0,0), end (4,0) and 2 segments give a
		// step of (2,0) and a midpoint at (2,0).
		vector.scale(1f / (this.POSITIONS.length - 1));
		// Each point is chained from the previous one before any noise is added. Adding noise in
		// this loop would carry it into every later point.
		for (int i = 1; i < this.POSITIONS.length - 1; i++) {
			this.POSITIONS[i].setPosition(this.POSITIONS[i - 1]);
			this.POSITIONS[i].translate(vector);
		}

		// Génération du bruit (la graine fixe donne toujours le même bruit
		// pour ce faisceau):
		this.RANDOM.setSeed(this.hashCode());
		this.RANDOM.nextInt();
		// Only the intermediate points get noise, so both ends stay exact. With one segment the
		// beam is a straight line.
		for (int i = 1; i < this.POSITIONS.length - 1; i++) {
			// => Bruits en x et y:
			final float noiseX = (this.RANDOM.nextFloat() * 2 - 1) * this.NOISE;
			final float noiseY = (this.RANDOM.nextFloat() * 2 - 1) * this.NOISE;
			// => Application du bruit
			this.POSITIONS[i].translate(noiseX, noiseY);
		}
	}

	/**
	 * Mise à jour de l'effet. Met à jour son temps d'existence.
	 *
	 * @see game.entities.Hierarchy.Updatable#update(float)
	 */
	@Override
	public void update(final float delta) {
		// Mise à jour du temps d'existence
		this.lifeTime -= delta;
		// Mort de l'effet si temps d'existence passé
		if (this.lifeTime < 0) {
			// The test is strict, so the beam survives an update that leaves exactly 0.
			this.kill();
		}
	}

	/**
	 * Calcule la transparence du faisceau.
	 */
	protected void updateColor() {
		// The remaining-life ratio is clamped to [0, 1]. lifeTime 0.5 of LIFE 2 with a start alpha
		// of 200 gives 0.25, so the alpha is 50.
		float value = this.lifeTime / this.LIFE;
		value = Math.min(1f, value);
		value = Math.max(0f, value);
		int alpha = lerp(0, this.START_COLOR.getAlpha(), value);
		alpha = Math.min(255, alpha);
		alpha = Math.max(0, alpha);
		this.COLOR.setAlpha(alpha);
	}

	/**
	 * Naissance de l'effet. Naît si une de ses positions est à l'écran.
	 */
	@Override
	public boolean shouldBirth() {
		for (final ReadablePositionReal pos : this.POSITIONS) {
			// The noisy midpoints count too, so a beam whose ends are both off screen can still be
			// born.
			if (World.isOnScreen(pos)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Accesseur de la priorité d'affichage
	 *
	 * @return priorité d'affichage du faisceau
	 */
	@Override
	public Priority getPriority() {
		return this.PRIORITY;
	}

	/**
	 * Accesseur du renderer
	 *
	 * @return gestionnaire d'affichage du faisceau
	 */
	@Override
	public Renderer getRenderer() {
		return this;
	}

	/**
	 * Accesseur des cases occupées
	 *
	 * @return ensemble des cases occupées par le faisceau
	 */
	@Override
	public Set<MapTile> getMapTiles() {
		// A new set is built on each call. Points in the same tile count once.
		final Set<MapTile> result = new HashSet<MapTile>();

		// Les cases occupées sont les cases contenants les positions du
		// faisceau:
		for (final ReadablePositionReal pos : this.POSITIONS) {
			result.add(World.getMapTile(pos));
		}

		return result;
	}

	/**
	 * Affichage du faisceau.
	 *
	 * @see engine.renderer.Renderer#render()
	 */
	@Override
	public void render() {
		// The alpha is only recomputed at render time and only when BLEND is set. Otherwise COLOR
		// keeps the start colour.
		if (this.BLEND) {
			this.updateColor();
		}
		RendererLine.renderCurve(this.POSITIONS, this.WIDTH, this.TEXTURE, this.COLOR);
	}
}
