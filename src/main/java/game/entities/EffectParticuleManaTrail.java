package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.Vector2f;

public class EffectParticuleManaTrail extends AbstractParticule {	
	private static final Texture TEXTURE_TRAIL = TextureTable
			.get("effects/mana_trail");

	/**
	 * Growing at SIZE_GROWTH over LIFE_TIME, the size goes from 0.6 to about 1.25 if growth is
	 * linear.
	 */
	private static final float SIZE = 0.6f;
	private static final float SIZE_GROWTH = 1.3f;
	private static final float MAX_VELOCITY = 0.5f;
	private static final float ANGULAR_VELOCITY = 10f;
	private static final float LIFE_TIME = 0.5f;
	
	/**
	 * The alpha falls from 250 to 0 within the 0.5 lifetime.
	 */
	private static final Color START_COLOR = new Color(100, 60, 230, 250);
	private static final Color END_COLOR = new Color(100, 60, 230, 0);

	/**
	 * Trainée de particules
	 *
	 * @param x
	 *            abscisse d'origine
	 * @param y
	 *            ordonnée d'origine
	 */
	public EffectParticuleManaTrail(final float x, final float y) {
		// Each trail particle starts at a random angle and with a random velocity up to
		// MAX_VELOCITY. The rotation speed is fixed.
		super(x, y,
				// Angle de rotation de la texture:
				AbstractParticule.randomFloat(2 * (float) Math.PI),
				// Vélocité linéaire:
				AbstractParticule.randomVector(MAX_VELOCITY),
				// Accélération linéaire:
				new Vector2f(),
				// Vélocité de rotation:
				ANGULAR_VELOCITY,
				// Accélération de rotation:
				0,
				// Temps d'existence:
				LIFE_TIME,
				// Texture:
				TEXTURE_TRAIL,
				// Couleurs:
				START_COLOR, END_COLOR,
				// Rayon:
				SIZE,
				// Taux de croissance:
				SIZE_GROWTH, Priority.priority6);
	}
	
	@Override
	public boolean shouldBirth() {
		// A trail particle is born only when its position is on screen.
		return World.isOnScreen(this.POS);
	}
}
