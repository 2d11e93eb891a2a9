/*
 * A collectible gem that lives 20 s and blinks during its last 2 s. After 0.25 s it is pulled
 * toward any player within 3 units. On coming within 0.5 of a player, it adds score, plays a coin
 * sound pitched by the score, and kills itself. The static gemCount follows birth and kill to
 * count the gems in the world. applyInitialRandomForce launches a gem in a jittered direction with
 * a speed based on quantity.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Updatable;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.World;

import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class ItemGem extends AbstractPhysicalObject implements Drawable, Updatable {

	
	/**
	 * Shared by all gems; it changes only when a gem actually enters or leaves the world.
	 */
	public static int gemCount = 0;

		private static final Random RANDOM = new Random();
	
	/**
	 * A single key per class, so each setForceField call replaces or clears the same force entry
	 * rather than adding another.
	 */
	private static final Object FORCE_KEY = new Object();
	
	private static final Texture TEXTURE_COIN = TextureTable.get("effects/coin");
	private static final Texture TEXTURE_GLOW = TextureTable.get("engine/glow_linear_alpha");
	private static final float COIN_RADIUS = 0.3f;
	private static final float GLOW_RADIUS = 0.6f;
	
	public static final ReadableColor GEM_COLOR = new Color(255, 0, 190, 255);
	private static final ReadableColor GLOW_COLOR = new Color(255, 0, 190, 100);
	private static final float BLINK_PERIOD = 0.15f;
	
	private static Sound SCORE_GAIN = SoundTable.get("coin");

	

	private static final float LIFETIME = 20f;
	private static final float TIME_FADE = 2f;
	private static final float ATTRACTION_RADIUS = 3;
	private static final float ATTRACTION_FORCE = 150;
	private static final float ACQUISITION_RADIUS = 0.5f;
	private static final float MASS = 3f;
	private static final float COEFF = 2f;
	private static final float VELOCITY_LIMIT = 15f;
	protected static final float RADIUS = 0.1f;
	private static final float TIME_BEFORE_ATTRACTION = 0.25f;

	
	private static class RendererItemGem implements Renderer {
		private final ItemGem ENTITY;
		
		public RendererItemGem(ItemGem entity) {
			this.ENTITY = entity;
		}
		
		@Override
		public void render() {
			// The glow is drawn every frame, even while the coin blinks off.
			RendererQuad.renderOnMap(ENTITY.getPos(), ENTITY.ANGLE, GLOW_RADIUS, -GLOW_RADIUS, GLOW_RADIUS, -GLOW_RADIUS, TEXTURE_GLOW, GLOW_COLOR);

			boolean render;
			if (ENTITY.life > LIFETIME - TIME_FADE) {
				// The coin shows for the second half of each 0.15 s period. RAND shifts the phase
				// so gems do not blink in unison. For example, life 18.5 plus RAND 0.05 gives
				// 18.55 mod 0.15 = 0.10, which is above 0.075, so the coin is shown.
				render = (ENTITY.life + ENTITY.RAND) % BLINK_PERIOD > BLINK_PERIOD / 2;
			} else {
				render = true;
			}
			
			if (render) {
				// The coin quad is half as tall as it is wide.
				RendererQuad.renderOnMap(ENTITY.getPos(), ENTITY.ANGLE, COIN_RADIUS, -COIN_RADIUS, COIN_RADIUS / 2, -COIN_RADIUS / 2, TEXTURE_COIN, Color.WHITE);
			}
		}
	}

		private final OrientationReal ANGLE;
	private float life = 0;
	private final Renderer RENDERER;
	/**
	 * A random phase offset in [0, BLINK_PERIOD), fixed per gem.
	 */
	private final float RAND = (float) Math.random() * BLINK_PERIOD;
	
	public ItemGem(float x, float y) {
		super(x, y, 0.2f, MASS, COEFF, VELOCITY_LIMIT);
		
		ANGLE = new OrientationReal(true);
		
		RENDERER = new RendererItemGem(this);
	}
	
	@Override
	public void update(float deltaTime) {
		// Expiry is checked first, so an expired gem neither scores nor moves.
		life += deltaTime;
		if (life > LIFETIME) {
			kill();
			return;
		}
		
		boolean attractedByPlayer = false;
		// The first player within ACQUISITION_RADIUS collects the gem. If several players are
		// within attraction range, the last one's pull overwrites the others through the shared
		// key.
		for (Player player : World.getWorldspawn().getPlayers()) {
			float distance = PositionReal.approxDistanceFine(getPos(), player.getPos());
			if (distance < ACQUISITION_RADIUS) {
				World.getWorldspawn().addScore();
				// The score is read after it is incremented. For example, a score of 1500 gives
				// diff 500 and pitch 1.25; the pitch stays in [1, 1.5).
				int diff = World.getWorldspawn().getScore() % 1000;
				float pitch = 1f + diff / 2000f;
				new EffectSound(player.POS.getX(), player.POS.getY(), SCORE_GAIN, 0.4f, pitch, 1, 10).birth();

				kill();
				
				return;
			} else if (distance < ATTRACTION_RADIUS && life > TIME_BEFORE_ATTRACTION) {
				Vector2f vector = PositionReal.vector(getPos(), player.getPos());
				vector.normalise();
				vector.scale(ATTRACTION_FORCE);
				setForceField(FORCE_KEY, vector);
				attractedByPlayer = true;
			}
		}
		
		// This clears the pull once no player attracts the gem, so an old force does not linger.
		if (!attractedByPlayer) {
			setForceField(FORCE_KEY, null);
		}
		
		
		// Spin is proportional to speed. A speed of 5 turns the gem 10 radians per second.
		float vel = VELOCITY.length() * COEFF;
		float angle = vel * deltaTime;
		ANGLE.addRadian(angle);
		
		// The base update runs after the force field has been set or cleared for this frame.
		super.update(deltaTime);
	}
	
	@Override
	public Priority getPriority() {
		return Priority.priority5;
	}
	
	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	public void applyInitialRandomForce(int quantity, ReadableVector2f normal) {
		
		
		// The normal's direction is jittered with Gaussian noise of standard deviation 0.3
		// radians.
		float angleRad = OrientationReal.computeAngleInRadian(normal) + (float) RANDOM.nextGaussian() * 0.3f;
		Vector2f vector = OrientationReal.getVectorFromRadian(angleRad);
		
		// Quantity is capped at 100. Speed is (0.2 to 1.0) × 10 × quantity/100 + 5. For example,
		// quantity 50 with nextFloat 0.5 gives 0.6 × 10 × 0.5 + 5 = 8, and quantity 0 gives 5.
		float normalisedQuantity = Math.min(quantity, 100) / 100f;
		vector.scale((0.2f + 0.8f * RANDOM.nextFloat()) * 10 * normalisedQuantity + 5f);
		
		applyVelocity(vector);
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return new VicinitySet(getPos(), 1);
	}

	@Override
	public boolean shouldRenderShadow() {
		return false;
	}
	
	@Override
	public void birth() {
		// Counted once, as the base call only adds a gem not yet in the world.
		if (!inWorld()) ++gemCount;
		super.birth();
	}
	
	@Override
	public void kill() {
		// This mirrors birth: the count drops only if the gem is still in the world.
		if (inWorld()) --gemCount;
		super.kill();
	}
}
