/*
 * Casting records the caster's velocity limit and starts a Handler. Over RUNNING_ACCEL_PERIOD the
 * Handler raises the limit linearly to RUNNING_VELOCITY, and after RUNNING_TIME it dies, sets the
 * limit to 6 and plays the out sound. While it runs, it births a fading Particule every FX_PERIOD
 * that redraws the caster's sprite. currentHandler keeps at most one Handler alive per spell.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.sounds.Sound;
import engine.sounds.SoundTable;

import game.map.MapTile;

import java.util.Set;

import org.lwjgl.util.Color;

public class SpellHaste extends AbstractSpell implements Hierarchy.Updatable {

	private class Particule extends Hierarchy.Logical implements Hierarchy.Updatable, Hierarchy.Drawable, Renderer {

		private final Set<MapTile> TILES;
		private final Player.PlayerRenderer RENDERER;
		private final Color COLOR = new Color(255, 255, 255);
		/**
		 * Counts down from FX_LIFETIME; the particle dies once life goes negative.
		 */
		private float life = FX_LIFETIME;

		private Particule() {
			TILES = CASTER.getMapTiles();
			RENDERER = CASTER.getPlayerRenderer();
		}

		@Override
		public void update(float deltaTime) {
			life -= deltaTime;
			if (life < 0) {
				kill();
			} else {
				final float ratio = life / FX_LIFETIME;
				// Alpha fades linearly: at life .25 the ratio is .5, giving alpha 75.
				COLOR.setAlpha((int)(ratio * FX_ALPHA));
			}
		}

		@Override
		public void render() {
			RENDERER.render(COLOR);
		}

		@Override
		public Priority getPriority() {
			return Priority.priority4;
		}

		@Override
		public Renderer getRenderer() {
			return this;
		}

		@Override
		public Set<MapTile> getMapTiles() {
			return TILES;
		}

	}

	private class Handler extends Hierarchy.Logical implements Hierarchy.Updatable {
		private float life = 0;
		private float fxDtBuffer = 0;
		private final float INITIAL_LIMIT;
		private Handler(float initialLimit) {
			INITIAL_LIMIT = initialLimit;
		}
		@Override
		public void update(float deltaTime) {
			life += deltaTime;
			if (life > RUNNING_TIME) {
				kill();
				new EffectSound(CASTER.getPos().getX(), CASTER.getPos().getY(), SOUND_OUT, .8f, 1f, 1f, 8f).birth();
			} else {
				// The ratio is clamped at 1 after the ramp. For example, with initial 6 and life
				// 1.5: ratio .5, speed 6 + .5 × (9 − 6) = 7.5.
				final float ratio =  Math.min(life, RUNNING_ACCEL_PERIOD) / RUNNING_ACCEL_PERIOD;
				final float speed = INITIAL_LIMIT + ratio * (RUNNING_VELOCITY - INITIAL_LIMIT);
				CASTER.setVelocityLimit(speed);
				fxDtBuffer += deltaTime;
				if (fxDtBuffer > FX_PERIOD) {
					fxDtBuffer -= FX_PERIOD;
					new Particule().birth();
				}
			}
		}
		@Override
		public void kill() {
			super.kill();
			// Sets the limit to 6 regardless of INITIAL_LIMIT.
			CASTER.setVelocityLimit(6f);
			// Clearing the reference means a later cast won't kill a handler that is already dead.
			currentHandler = null;
		}
	}

	private static final Sound SOUND_IN = SoundTable.get("spells/haste_in");
	private static final Sound SOUND_OUT = SoundTable.get("spells/haste_out");

	private static final float FX_PERIOD = .064f;
	private static final float FX_LIFETIME = 0.5f;
	private static final float FX_ALPHA = 150f;

	private static final float RUNNING_ACCEL_PERIOD = 3f;
	private static final float RUNNING_VELOCITY = 9f;
	private static final float RUNNING_TIME = 15f;

	private static final int MANA_COST = 20;
	private static final float COOLDOWN = 10f;

	private Handler currentHandler = null;

	public SpellHaste(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	@Override
	protected void casted() {
		// Read before the old handler is killed, so on a recast the new ramp starts from the
		// current boosted limit rather than from 6.
		float initial = CASTER.getVelocityLimit();
		if (currentHandler != null) currentHandler.kill();
		currentHandler = new Handler(initial);
		currentHandler.birth();
		new EffectSound(CASTER.getPos().getX(), CASTER.getPos().getY(), SOUND_IN, .8f, 1f, 1f, 8f).birth();
	}

	@Override
	protected void cooldownOver() {}

	@Override
	protected void updateWhileCooldown(float deltaTime) {}

	@Override
	public String getName() {
		return "Haste";
	}

}
