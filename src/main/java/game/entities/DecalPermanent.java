package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;

import game.entities.utils.VicinitySet;
import game.map.MapTile;

import java.util.Set;

import org.lwjgl.util.ReadableColor;

/**
 * Définit une décalcomanie, c'est à dire une image transparente placée
 * au-dessus du sol.
 *
 */
public class DecalPermanent extends Hierarchy.Spatial implements Hierarchy.Drawable {

	/**
	 * largeur de la décalcomanie
	 */
	private final float WIDTH;
	/**
	 * hauteur de la décalcomanie
	 */
	private final float HEIGHT;

	/**
	 * Renderer de la décalomanie
	 */
	private final RendererQuad RENDERER;

	/**
	 * Priorité d'affichage
	 */
	private final Priority PRIORITY;

	/**
	 * Liste des cases de la carte occupées par la décalcomanie
	 */
	private Set<MapTile> mapTiles;

	/**
	 * Valeur de profondeur, sert de hashcode pour distinguer 2 décalcomanies
	 * au même endroit
	 */
	private final float DEPTH;

	/**
	 * Constructeur basique
	 *
	 * @param x
	 *            abscisse de position de la décalcomanie
	 * @param y
	 *            ordonnée de position de la décalcomanie
	 * @param angle
	 *            angle de la décalcomanie
	 * @param width
	 *            largeur de la décalcomanie
	 * @param texture
	 *            texture de la décalcomanie
	 * @param color
	 *            couleur de la décalcomanie
	 * @param priority
	 *            priorité d'affichage
	 * @param depth
	 *            profondeur (en tie-breaker pour les positions identiques)
	 */
	public DecalPermanent(final float x, final float y, final float angle, final float width, final Texture texture,
			final ReadableColor color, final Priority priority, final float depth) {
		// Gestion de position:
		super(x, y);

		// Affichage graphique:
		// => Mise à jour des dimensions de la décalcomanie et de sa priorité
		this.WIDTH = width;
		// The height keeps the texture's aspect ratio. A 64x32 texture with width 2 gives height
		// 1. The cast applies before the division, so integer sizes are not truncated.
		this.HEIGHT = (float) texture.getHeight() / texture.getWidth() * this.WIDTH;
		this.PRIORITY = priority;
		this.DEPTH = depth;
		// => Mise à jour du gestionnaire d'affichage graphique:
		this.RENDERER = RendererQuad.getRenderer(x, y, angle, this.WIDTH, -this.WIDTH, this.HEIGHT,
				-this.HEIGHT, texture, color);
	}

	/**
	 * Accesseur de la priorité d'affichage
	 *
	 * @return priorité d'affichage
	 *
	 * @see game.entities.Hierarchy.Drawable#getPriority()
	 */
	@Override
	public Priority getPriority() {
		return this.PRIORITY;
	}

	/**
	 * Accesseur du renderer
	 *
	 * @return gestionnaire de l'affichage de la décalcomanie
	 *
	 * @see game.entities.Hierarchy.Drawable#getRenderer()
	 */
	@Override
	public Renderer getRenderer() {
		return this.RENDERER;
	}

	/**
	 * Accesseur de la liste des cases occupées
	 *
	 * @return liste des cases occupées par la décalcomanie
	 *
	 * @see game.entities.Hierarchy.Drawable#getMapTiles()
	 */
	@Override
	public Set<MapTile> getMapTiles() {
		// This stays null until birth() has run, because the tiles are computed there.
		return this.mapTiles;
	}

	/**
	 * Définit la naissance de la décalcomanie. Il faut que la liste des cases
	 * occupées soient connues avant que la naissance puisse être effectuée.
	 *
	 * @see game.entities.Hierarchy.Spatial#birth()
	 */
	@Override
	public void birth() {
		// Compute the tiles
		final double size = Math.max(this.WIDTH, this.HEIGHT);
		// The radius is the diagonal of a square as large as the bigger side, rounded up. Width 2
		// and height 1 give size 2, diagonal about 2.83, so diff is 3.
		final double diag = Math.hypot(size, size);
		final int diff = (int) Math.ceil(diag);
		// The tiles must be set before super.birth(), because birth needs the occupied tiles to be
		// known.
		this.mapTiles = new VicinitySet(this.getPos(), diff);

		// Continue with regular birth
		super.birth();
	}

	/**
	 * Définit la mort de la décalcomanie. Cette méthode libère la décalcomanie.
	 *
	 * @see game.entities.Hierarchy.Spatial#kill()
	 */
	@Override
	public void kill() {
		// This releases the quad renderer created in the constructor.
		this.RENDERER.destroy();
	}

	/**
	 * Accesseur du hashcode, calculé à partir de la profondeur.
	 * 
	 * @return hashcode
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Decals with the same depth get the same hash code. 0f and -0f have different bits, so
		// they give different codes.
		return Float.floatToIntBits(this.DEPTH);
	}
}
