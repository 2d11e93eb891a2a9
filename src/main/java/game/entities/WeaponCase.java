/*
 * A spent cartridge case is thrown sideways from a firing direction, slides and spins while both
 * speeds decay toward zero, and is removed after a fixed lifetime. The constructor randomizes the
 * ejection angle, speed and spin. update moves and turns the case each frame, makes at most one
 * sound decision once the case is old enough and over a hard tile, and handles wall contact. The
 * nested renderer reads the live position and orientation, plus per-type extents and texture, to
 * draw one quad.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Spatial;
import game.entities.Hierarchy.Updatable;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.ReadableOrientationReal;
import game.world.World;

import java.util.Collections;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class WeaponCase extends Spatial implements Drawable, Updatable {
	/**
	 * Used only for the sound roll; the constructor draws its jitter from Math.random instead.
	 */
	private static final Random RANDOM = new Random();

	private static final Texture METAL_45ACP_TEXTURE = TextureTable.get("effects/case_45acp");
	/**
	 * Chance that the one sound decision plays a sound: about 60% of these cases are heard.
	 */
	private static final float METAL_45ACP_SOUND_PROBABILITY = 0.6f;

	private static final Texture SHOTGUN_12_TEXTURE = TextureTable.get("effects/shell_12");
	private static final float SHOTGUN_12_SOUND_PROBABILITY = 0.9f;

	/**
	 * With the ±1 jitter below, the starting speed falls in [4, 6).
	 */
	private static final float INITIAL_VELOCITY = 5.0f;
	private static final float LIFETIME = 3.0f;

	// After this time, we want to emit a sound
	private static final float TIME_BEFORE_SOUND = 0.5f;

	// Maximum deviation in degrees of the ejection angle
	private static final float DEGREE_IMPRECISION = 10.0f;
	private static final float VELOCITY_IMPRECISION = 1.0f;
	/**
	 * Spin is drawn uniformly from [-6, 6) and applied with addRadian.
	 */
	private static final float ANGULAR_VELOCITY_MAXIMUM = 6.0f;

	// Linear velocity is affected by a linear acceleration
	private static final float LINEAR_ACCELERATION = -7.0f;
	// Angular velocity is affected by a linear acceleration directing it towards
	// 0 (can only be positive)
	private static final float ANGULAR_ACCELERATION = 5.0f;

	// Time this case has lived
	private float life = 0.0f;

	/**
	 * Set once the sound decision is made, whether or not a sound played, and from then on wall
	 * contact removes the case instead of undoing the move.
	 */
	private boolean SOUND_EMITTED = false;

	private final Type TYPE;
	private final OrientationReal ORIENTATION;
	private final Renderer RENDERER;
	private final ReadableVector2f DIRECTION;
	private float linearVelocity;
	private float angularVelocity;
	/**
	 * Fixed at construction so the decay in update clamps toward zero from the correct side; a
	 * start of exactly zero takes the Math.min branch and stays zero.
	 */
	private final boolean IS_ANGULAR_VELOCITY_POSITIVE;

	protected WeaponCase(float x, float y, Type type, ReadableOrientationReal firingAngle) {
		super(x, y);
		TYPE = type;

		// A simple renderer is composed of a position and an orientation
		ORIENTATION = new OrientationReal(firingAngle);
		// The renderer keeps a reference to this case, so it draws the current position and
		// orientation every frame.
		RENDERER = new RendererWeaponCase(this);

		// Eject sideways from the firing angle, with a random deviation
		OrientationReal temp = new OrientationReal(firingAngle);
		// Example: a draw of 0.75 gives 0.75 * 20 - 10 = 5 degrees; the range is [-10, 10).
		float imprecisionAngle = (float) Math.random() * DEGREE_IMPRECISION * 2.0f - DEGREE_IMPRECISION;

		// DIRECTION is computed once here; afterwards only the speed along it changes.
		temp.addDegree(-90.0f + imprecisionAngle);
		DIRECTION = temp.toVector();

		float imprecisionVelocity = (float) Math.random() * VELOCITY_IMPRECISION * 2.0f - VELOCITY_IMPRECISION;

		linearVelocity = INITIAL_VELOCITY + imprecisionVelocity;
		angularVelocity = (float) Math.random() * ANGULAR_VELOCITY_MAXIMUM * 2.0f - ANGULAR_VELOCITY_MAXIMUM;
		IS_ANGULAR_VELOCITY_POSITIVE = angularVelocity > 0.0f;
	}

	@Override
	public void update(float deltaTime) {
		// Update life time
		life += deltaTime;

		// Decide if we should emit sound
		if (life > TIME_BEFORE_SOUND && !SOUND_EMITTED && this.getMapTile().getMaterial().isHard()) {
			// Set before the roll so that a failed roll is not retried on later frames.
			SOUND_EMITTED = true;
			if (shouldPlaySound()) {
				EffectSound son = new EffectSound(this.POS.getX(), this.POS.getY(), getASound(), 0.6f, 1.0f, 0.0f, 10.0f);
				son.birth();
			}
		}

		// Update linear velocity
		Vector2f distance = new Vector2f(DIRECTION);
		// Step length is speed times deltaTime, for example 5 * 0.016 = 0.08.
		distance.scale(linearVelocity * deltaTime);
		POS.translate(distance);

		// Check collisions
		if (World.isBlockingPhysicalObject(POS.getTileX(), POS.getTileY())) {
			// Before the sound decision, a wall hit undoes this frame's move and the case waits in
			// place while its speed decays.
			if (SOUND_EMITTED) {
				kill();
			} else {
				distance.negate();
				POS.translate(distance);
			}
		}

		// Update angular velocity
		float angle = angularVelocity * deltaTime;
		ORIENTATION.addRadian(angle);

		// Update values
		linearVelocity = Math.max(0.0f, linearVelocity + LINEAR_ACCELERATION * deltaTime);
		if (IS_ANGULAR_VELOCITY_POSITIVE) {
			// Example: a spin of 6 reaches 0 after 6 / 5 = 1.2.
			angularVelocity = Math.max(0.0f, angularVelocity - ANGULAR_ACCELERATION * deltaTime);
		} else {
			angularVelocity = Math.min(0.0f, angularVelocity + ANGULAR_ACCELERATION * deltaTime);
		}

		// Finally, check the end of thing
		if (life > LIFETIME) {
			kill();
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.priority7;
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	/**
	 * Picks a sound from the generator for this Type; null is returned only for a constant the
	 * switch does not list.
	 */
	private Sound getASound() {
		switch (TYPE) {
		case metal_45acp: {
			return RandomSoundGenerator.physicsCase_metal.getASound();
		}
		case shotgun_12: {
			return RandomSoundGenerator.physicsCase_shotgun.getASound();
		}
		}

		return null;
	}

	private Texture getTexture() {
		switch (TYPE) {
		case metal_45acp: {
			return METAL_45ACP_TEXTURE;
		}
		case shotgun_12: {
			return SHOTGUN_12_TEXTURE;
		}
		}

		return null;
	}

	/**
	 * One uniform draw in [0, 1) is compared with the per-type probability, so a draw of 0.7 plays
	 * a shotgun shell sound but not a .45 one.
	 */
	private boolean shouldPlaySound() {
		float test = RANDOM.nextFloat();
		switch (TYPE) {
		case metal_45acp: {
			if (test < METAL_45ACP_SOUND_PROBABILITY) {
				return true;
			} else {
				return false;
			}
		}
		case shotgun_12: {
			if (test < SHOTGUN_12_SOUND_PROBABILITY) {
				return true;
			} else {
				return false;
			}
		}
		}
		return false;
	}

	/**
	 * The four extents bound the quad around the case's position: a .45 case spans x -0.02 to 0.08
	 * and y ±0.025, and a shell spans x 0 to 0.15 and y ±0.03.
	 */
	private float getXMax() {
		switch (TYPE) {
		case metal_45acp: {
			return 0.08f;
		}
		case shotgun_12: {
			return 0.15f;
		}
		}
		return 0.0f;
	}

	private float getXMin() {
		switch (TYPE) {
		case metal_45acp: {
			return -0.02f;
		}
		case shotgun_12: {
			return 0.0f;
		}
		}
		return 0.0f;
	}

	private float getYMax() {
		switch (TYPE) {
		case metal_45acp: {
			return 0.025f;
		}
		case shotgun_12: {
			return 0.03f;
		}
		}
		return 0.0f;
	}

	private float getYMin() {
		switch (TYPE) {
		case metal_45acp: {
			return -0.025f;
		}
		case shotgun_12: {
			return -0.03f;
		}
		}
		return 0.0f;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		// The case is registered only on the tile under its position.
		return Collections.singleton(this.getMapTile());
	}

	public static enum Type {
		metal_45acp, shotgun_12;
	}

	public static class RendererWeaponCase implements Renderer {
		private final WeaponCase ENTITY;

		public RendererWeaponCase(WeaponCase entity) {
			ENTITY = entity;
		}

		@Override
		public void render() {
			RendererQuad.renderOnMap(ENTITY.POS, ENTITY.ORIENTATION, ENTITY.getXMax(), ENTITY.getXMin(), ENTITY.getYMax(), ENTITY.getYMin(), ENTITY.getTexture(), Color.WHITE);
		}
	}
}
