/*
 * A charged weapon holds up to five shots, hits along a 15-unit line, and draws its remaining
 * shots as glowing slugs that orbit the holder. startFire spends a shot when the fire interval has
 * passed. shoot pushes the holder backward, traces to find where the line stops, and spawns a
 * short-lived Ray along with beam, sound, particle and screen-shake effects. The Ray re-traces its
 * segment on each frame of its life and damages each damageable entity at most once. Ammo comes
 * back only through resplenishAmmo, and update calls the spell's noAmmo while the weapon is empty.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Spatial;
import game.entities.Hierarchy.Updatable;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.TraceResult;
import game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class WeaponRailgun extends AbstractWeapon implements Updatable, Drawable {
	private static final Random RANDOM = new Random();

	/**
	 * Given to the Ray's trace as its class list when the world is not in versus mode; in versus
	 * mode the Ray passes the holder instead.
	 */
	private static final List<Class<? extends AbstractPhysicalObject>> PLAYERS = new ArrayList<>(1);
	static {
		PLAYERS.add(Player.class);
	}

	private static final float SIZE_GUN = 1.3f;
	private static final float GUN_OFFSET = 0.26f;

	private static final Texture TEXTURE_BEAM = TextureTable.get("effects/railgun_beam");
	private static final Sound FIRE_SOUND = SoundTable.get("spells/railgun_fire");
	private static final Sound HIT_SOUND = SoundTable.get("spells/railgun_hit");

	protected static final float BEAM_LIFETIME = 0.5f;

	private static final float FIRE_RATE = 0.742f;
	private static final float LENGTH = 15.0f;
	private static final int DAMAGE_BASE = 45;
	private static final int DAMAGE_RAND = 9;
	/**
	 * Damage is 45 plus three draws of nextInt(9), each from 0 to 8, so a hit deals between 45 and
	 * 69.
	 */
	private static final int DAMAGE_RAND_NB = 3;

	private static final int AMMO_MAX = 5;
	/**
	 * How long a Ray keeps tracing and dealing damage after it is created.
	 */
	private static final float RAY_LIFETIME = 0.2f;

	private static final float AMMO_LENGTH = 1.0f;
	private static final float AMMO_SIZE = 0.08f;
	private static final float AMMO_SIZE_GLOW = 0.8f;
	private static final float AMMO_MAIN_VELOCITY = 2.0f;

	private static final Texture AMMO_TEXTURE = TextureTable.get("effects/slug");
	private static final Texture AMMO_TEXTURE_GLOW = TextureTable.get("engine/glow_expo_alpha");
	private static final ReadableColor AMMO_COLOR_GLOW = new Color(255, 60, 190, 40);

	// Distance of an orbiting ammo from the holder, slightly oscillating with the angle
	private static float getLength(float rad) {
		// The radius oscillates by ±5% of AMMO_LENGTH, between 0.95 and 1.05, at 3.5 * 2 = 7 times
		// the angle.
		return (float) Math.sin(rad * AMMO_MAIN_VELOCITY * 3.5f) * AMMO_LENGTH * 0.05f + AMMO_LENGTH;
	}

	private class Ray extends Spatial implements Updatable {
		/**
		 * Kept across frames so that re-tracing the same segment never hurts an entity twice.
		 */
		private final Set<AbstractDamageable> DAMAGED = new HashSet<>();
		private final Set<? extends AbstractPhysicalObject> DONT_BOTHER_WITH;
		private final List<Class<? extends AbstractPhysicalObject>> DONT_BOTHER_FROM;

		// Direction vector
		private final ReadableVector2f VECTOR;
		private final ReadableVector2f NORMAL;

		// Time since its creation
		private float life = 0.0f;

		public Ray(ReadablePositionReal start, ReadablePositionReal end, ReadableVector2f normal) {
			super(start.getX(), start.getY());

			// The versus check is made once, when the ray is created.
			if (World.getWorldspawn().isVersus()) {
				DONT_BOTHER_WITH = Collections.singleton(HOLDER);
				DONT_BOTHER_FROM = Collections.emptyList();
			} else {
				DONT_BOTHER_WITH = Collections.emptySet();
				DONT_BOTHER_FROM = PLAYERS;
			}

			// The vector runs only to the clipped end point, so the ray cannot reach past the
			// surface the firing trace stopped at.
			VECTOR = PositionReal.vector(start, end);
			NORMAL = normal;
		}

		@Override
		public void update(float deltaTime) {
			life += deltaTime;

			// If we are too old, we die
			if (life > RAY_LIFETIME) {
				kill();
				return;
			}

			// Tracing every frame means an entity that moves into the line during RAY_LIFETIME is
			// still hit.
			List<TraceResult> trace = World.trace(getPos(), VECTOR, false, false, false, true, false, DONT_BOTHER_WITH, DONT_BOTHER_FROM);

			for (TraceResult result : trace) {
				if (result.isEntity() && result.ENTITY instanceof AbstractDamageable && !DAMAGED.contains(result.ENTITY)) {
					AbstractDamageable asDamageable = (AbstractDamageable) result.ENTITY;

					DAMAGED.add(asDamageable);

					EffectSound son = new EffectSound(result.POS.getX(), result.POS.getY(), HIT_SOUND, 0.9f, 1.0f, 5.0f, 15.0f);
					son.birth();

					int damage = DAMAGE_BASE;
					for (int i = 0; i < DAMAGE_RAND_NB; i++) {
						damage += RANDOM.nextInt(DAMAGE_RAND);
					}

					// The firing direction is passed along with the damage.
					asDamageable.subHealthPoint(damage, NORMAL);
				}
			}
		}
	}

	private class AmmoRenderer implements Renderer {
		@Override
		public void render() {
			// Guards the division below: with no ammo there is nothing to draw and no spacing to
			// compute.
			if (ammo > 0) {
				PositionReal tempPos = new PositionReal();

				float angle = life * AMMO_MAIN_VELOCITY;
				// Example: with 3 shots the slugs sit 2π / 3 ≈ 2.09 rad apart, and the base angle
				// grows with the weapon's life so the ring rotates.
				float add = (float) (Math.PI * 2.0) / ammo;

				for (int i = 0; i < ammo; i++) {
					angle += add;
					Vector2f tempVector = OrientationReal.getVectorFromRadian(angle);
					tempVector.scale(getLength(angle));

					// A single PositionReal is reused, so it is reset to the holder's position
					// before each slug's offset is added.
					tempPos.setPosition(HOLDER.getPos());
					tempPos.translate(tempVector);

					// Render glow
					RendererQuad.renderOnMap(
							tempPos.getX(), tempPos.getY(), 0,
							AMMO_SIZE_GLOW, -AMMO_SIZE_GLOW,
							AMMO_SIZE_GLOW, -AMMO_SIZE_GLOW,
							AMMO_TEXTURE_GLOW, AMMO_COLOR_GLOW);

					// Render ammo
					RendererQuad.renderOnMap(
							tempPos.getX(), tempPos.getY(), 0,
							AMMO_SIZE, -AMMO_SIZE,
							AMMO_SIZE, -AMMO_SIZE,
							AMMO_TEXTURE, Color.WHITE);
				}
			}
		}
	}

	private float life = 0.0f;
	/**
	 * Starts at infinity so the first shot is allowed at once.
	 */
	private float lastFire = Float.POSITIVE_INFINITY;
	private int ammo = AMMO_MAX;
	private final SpellRailgun SPELL;
	private final AmmoRenderer RENDERER = new AmmoRenderer();

	protected WeaponRailgun(Player holder, SpellRailgun source) {
		super(holder);

		SPELL = source;
	}

	private void shoot() {
		// Calculate the sideways barrel offset
		OrientationReal temp = new OrientationReal(HOLDER.ORIENTATION_TORSO);
		temp.addDegree(-90.0f);
		Vector2f offset = temp.toVector();
		offset.scale(GUN_OFFSET);

		// Decide the start position
		Vector2f direction = HOLDER.ORIENTATION_TORSO.toVector();
		direction.scale(SIZE_GUN);

		// Start and barrel positions
		PositionReal bullet = new PositionReal(HOLDER.getPos());
		bullet.translate(offset);

		PositionReal barrel = new PositionReal(HOLDER.getPos());
		barrel.translate(offset);
		barrel.translate(direction);

		// Firing raycast
		Vector2f vector2 = HOLDER.ORIENTATION_TORSO.toVector();
		vector2.scale(LENGTH);

		Vector2f normal = HOLDER.ORIENTATION_TORSO.toVector();

		// Recoil
		Vector2f velocity = HOLDER.ORIENTATION_TORSO.toVector();
		// Recoil: the holder is pushed opposite the torso facing.
		velocity.scale(-100.0f);
		HOLDER.applyVelocity(velocity);

		// Raycast ground
		PositionReal end = new PositionReal(bullet);
		end.translate(vector2);

		// The end point stays at the full 15 units unless the trace returns a result, in which
		// case the first result's position becomes the end.
		List<TraceResult> trace = World.trace(bullet, vector2, false, true, true, false, false);

		if (!trace.isEmpty()) {
			end.setPosition(trace.get(0).POS);
		}

		// We create its ray
		Ray ray = new Ray(bullet, end, normal);
		ray.birth();

		// We create the fire sound for the player
		EffectSound son = new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), FIRE_SOUND, 0.9f, 1.0f, 10.0f, 40.0f);
		son.birth();

		// We create the resulting beam
		EffectBeam beam = new EffectBeam(barrel, end, 0.4f, 0.0f, BEAM_LIFETIME, 3, true, TEXTURE_BEAM, Color.WHITE, Priority.priority4);
		beam.birth();

		// Small particule effect on hit
		EffectParticuleRailgun partEnd = new EffectParticuleRailgun(end.getX(), end.getY());
		partEnd.birth();

		// Small particule effect on start point
		EffectParticuleRailgun partStart = new EffectParticuleRailgun(barrel.getX(), barrel.getY(), normal);
		partStart.birth();

		// Small screen shake effect for immersion purpose
		World.shake(HOLDER.getPos().getX(), HOLDER.getPos().getY(), 0.05f, 0.01f, 1.4f, 7.0f, 0.5f, 0.1f);
	}

	@Override
	public void update(float deltaTime) {
		// Update life
		life += deltaTime;
		lastFire += deltaTime;

		// While the weapon is empty, noAmmo is called on every frame after the fire interval, not
		// just once.
		if (lastFire > FIRE_RATE && ammo == 0) {
			SPELL.noAmmo();
		}
	}

	/**
	 * The only place ammo is raised; shots are otherwise only spent.
	 */
	protected void resplenishAmmo() {
		ammo = AMMO_MAX;
	}

	protected int getAmmoCount() {
		return ammo;
	}

	@Override
	protected void startFire() {
		// A press that comes too soon or while empty does nothing; resetting lastFire gates the
		// next press.
		if (lastFire > FIRE_RATE && ammo > 0) {
			ammo--;
			lastFire = 0.0f;

			shoot();
		}
	}

	/**
	 * Each startFire call fires at most once, so there is nothing to stop.
	 */
	@Override
	protected void stopFire() {
	}

	@Override
	protected float getCurrentReloadingTime() {
		// Reload progress is always reported as zero because this weapon never reloads itself.
		return 0.0f;
	}

	@Override
	protected float getLastFireTime() {
		return lastFire;
	}

	@Override
	public Priority getPriority() {
		return Priority.priority5;
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		// The slugs orbit the holder, so the weapon is drawn on the holder's tiles.
		return HOLDER.getMapTiles();
	}
}
