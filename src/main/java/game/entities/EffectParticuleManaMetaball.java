package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

public class EffectParticuleManaMetaball extends AbstractParticule {
	private static final Random RANDOM = new Random();

	private static final Texture[] TEXTURE_METABALL = TextureTable
			.computeTextures("effects/mana_drop");

	/**
	 * The alpha goes from 80 to 0, so the metaball fades out completely.
	 */
	private static final ReadableColor START_COLOR = new Color(255, 255, 255,
			80);
	private static final ReadableColor END_COLOR = new Color(255, 255, 255, 0);

	/**
	 * Particule Metaball.
	 *
	 * @param x
	 *            abscisse d'origine
	 * @param y
	 *            ordonnée d'origine
	 */
	public EffectParticuleManaMetaball(final float x, final float y) {
		// The rotation acceleration is nonzero, so the spin speeds up over the particle's life.
		// The texture index throws if computeTextures returns an empty array.
		super(x, y,
				// Angle de rotation de l'image:
				0,
				// Vélocité linéaire:
				randomVector(.5f),
				// Accélération linéaire:
				randomVector(5.0f),
				// Vélocité de rotation:
				5.0f,
				// Accélération de rotation:
				.5f,
				// Temps d'existence:
				randomFloat(1f, 1.5f),
				// Texture:
				TEXTURE_METABALL[RANDOM.nextInt(TEXTURE_METABALL.length)],
				// Couleurs:
				START_COLOR, END_COLOR,
				// Rayon:
				randomFloat(.2f, .6f),
				// Taux de croissance:
				randomFloat(.2f, .8f), Priority.priorityMetaball);
	}

	@Override
	public boolean shouldBirth() {
		// Metaballs are born only when their position is on screen.
		return World.isOnScreen(this.getPos());
	}
}
