package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * This particle spawns near one position and is pulled toward another through its acceleration,
 * which is recomputed every update.
 */
public class EffectParticuleCoopLink extends AbstractParticule implements
		Hierarchy.Updatable, Hierarchy.Drawable {
	/**
	 * This is only the initial acceleration. update() overwrites it before the first movement.
	 */
	private static final ReadableVector2f VECTOR_NULL = new Vector2f();
	private static final Random RANDOM = new Random();

	private static final Texture[] TEXTURE_METABALL = TextureTable
			.computeTextures("effects/mana_drop");

	// Temps d'existence:
	private static final float MAX_LIFE = 2f;
	private static final float MIN_LIFE = 1.5f;
	// Couleur:
	private static final Color COLOR_START = new Color(85, 45, 230, 30);
	private static final Color COLOR_END = new Color(85, 45, 230, 0);
	// Dimension:
	private static final float SIZE = .2f;
	private static final float OFFSET = .2f;
	// Vélocité de rotation:
	private static final float ANG_VEL_MIN = -3f;
	private static final float ANG_VEL_MAX = 3f;
	// Augmentation de la dimension:
	private static final float GROWTH = 1f;
	// Vélocité:
	private static final float VEL = .5f;
	// Accélération:
	private static final float ACC = 4f;

	/**
	 * The position is held by reference. If it changes after construction, the particle is pulled
	 * toward its current value.
	 */
	private final ReadablePositionReal ATTRACTION;

	public EffectParticuleCoopLink(
			final ReadablePositionReal attractionPosition,
			final ReadablePositionReal spawnPosition) {
		// The spawn point is jittered by up to OFFSET on each axis, so particles from one spawn
		// position don't overlap. The texture index throws if computeTextures returns an empty
		// array.
		super(spawnPosition.getX() + randomFloat(-OFFSET, OFFSET),
				spawnPosition.getY() + randomFloat(-OFFSET, OFFSET),
				// Angle de rotation de l'image:
				0,
				// Vélocité linéaire (s'accumule avec l'accélération):
				randomVector(VEL),
				// Accélération linéaire (accéleration quadratique):
				VECTOR_NULL,
				// Vélocité de rotation:
				randomFloat(ANG_VEL_MIN, ANG_VEL_MAX),
				// Accélération de rotation:
				0,
				// Temps d'existence:
				randomFloat(MIN_LIFE, MAX_LIFE),
				// Texture:
				TEXTURE_METABALL[RANDOM.nextInt(TEXTURE_METABALL.length)],
				// Couleurs:
				COLOR_START, COLOR_END,
				// Taille de départ:
				SIZE,
				// Augmentation de la taille:
				GROWTH, Priority.priorityMetaball);
		this.ATTRACTION = attractionPosition;
	}

	@Override
	public void update(final float delta) {
		// L'accélération permet ici à la particule de converger vers le point
		// d'attraction
		this.ACCELERATION.set(PositionReal.vector(this.getPos(), this.ATTRACTION));
		this.ACCELERATION.scale(ACC);
		// La particule se met ensuite à jour normalement avec cette
		// accélération
		super.update(delta);
	}

	@Override
	public boolean shouldBirth() {
		return true;
	}
}
