/*
 * Defines a jellyfish monster that chases a player through the base NPC behaviour and zaps them
 * with an electric beam at a fixed interval once they are within a set radius. Each update clears
 * the zap target, then lets the superclass run. That run may call updateWhileAttacking, which sets
 * the target again, and attack time is then added or drained. Idle sounds play on a random timer,
 * and animation frames advance with distance moved rather than with time. The nested renderer
 * places three tentacles around the body before drawing them and then the body quad, using two
 * static scratch objects shared by every jellyfish.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.Tentacle;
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

public class NPCJellyfish extends AbstractNPC implements Hierarchy.Updatable, Hierarchy.Drawable,
		Hierarchy.Spatial.Visible {

	private static final Random RANDOM = new Random();

	/**
	 * Returns 10 seconds plus up to 3·sqrt(n), where n is the jellyfish count from the suggester.
	 * With 4 jellyfish and a random draw of 0.5, this gives 10 + 2·3·0.5 = 13 seconds.
	 */
	private static float timeForIdle() {
		float rand = RANDOM.nextFloat();
		int factor = World.getNPCSuggester().getNumberOf(NPCJellyfish.class);
		return 10 + (float) Math.sqrt(factor) * 3 * rand;
	}

	public static class RendererNPCJellyfish implements Renderer {
		private final NPCJellyfish ENTITY;

		public RendererNPCJellyfish(NPCJellyfish entity) {
			this.ENTITY = entity;
		}

		@Override
		public void render() {
			// Tentacle anchors are recomputed at draw time so they match the body pose drawn this
			// frame. The tentacles are drawn before the body quad.
			this.ENTITY.updateTentacle();
			this.ENTITY.TENTACLE1.render(NPCJellyfish.WIDTH, NPCJellyfish.TEXTURE_TENTACLE,
					this.ENTITY.CURRENT_COLOR);
			this.ENTITY.TENTACLE2.render(NPCJellyfish.WIDTH, NPCJellyfish.TEXTURE_TENTACLE,
					this.ENTITY.CURRENT_COLOR);
			this.ENTITY.TENTACLE3.render(NPCJellyfish.WIDTH, NPCJellyfish.TEXTURE_TENTACLE,
					this.ENTITY.CURRENT_COLOR);
			RendererQuad.renderOnMap(this.ENTITY.POS, this.ENTITY.ANGLE, NPCJellyfish.GRAPH_RADIUS,
					-NPCJellyfish.GRAPH_RADIUS, NPCJellyfish.GRAPH_RADIUS, -NPCJellyfish.GRAPH_RADIUS,
					NPCJellyfish.TEXTURES_RUN[this.ENTITY.currentFrame], this.ENTITY.CURRENT_COLOR);
		}

	}

	private static final Texture[] TEXTURES_RUN = TextureTable
			.computeTextures("characters/monsters/jellyfish/run_tileset");

	private static final Texture TEXTURE_TENTACLE = TextureTable.get("characters/monsters/jellyfish/tentacle");
	private static final Texture TEXTURE_DEAD = TextureTable.get("characters/monsters/jellyfish/dead");

	private static final float LENGTH = .35f;

	private static final float WIDTH = .15f;
	private static final int SEG = 3;

	/**
	 * Accumulates distance travelled (deltaTime times speed), not elapsed time.
	 */
	private float dtBuffer = 0;
	private static final float RUN_FRAME_PERIOD = .3f;
	private int currentFrame = 0;
	private final RendererNPCJellyfish RENDERER = new RendererNPCJellyfish(this);

	private final Tentacle TENTACLE1;
	private final Tentacle TENTACLE2;
	private final Tentacle TENTACLE3;

	private static final float GRAPH_RADIUS = 0.80f;

	/**
	 * Grows while a player is in range and drains back toward zero, clamped there, when none is.
	 */
	private float attackTime = 0;
	/**
	 * Only non-null during an update in which updateWhileAttacking found a player inside the
	 * attack radius.
	 */
	private Player attackPlayer = null;
	private static final Texture TEXTURE_BEAM = TextureTable.get("effects/beam_electric");
	private static final Color SPARK_START_COLOR = new Color(167, 117, 255, 255);
	private static final Color SPARK_END_COLOR = new Color(255, 255, 255, 0);

	/** Base caracteritics. */
	private static final int HP = 30;
	private static final float TENDENCY_AFRAID = 0.9f;
	private static final float RUN_VELOCITY = 4f;

	/** Special bonus. */
	private static final int ATTACK_HP = 2;
	/**
	 * Used as a nextInt bound, so it must be positive. With 1, nextInt returns 0 and each hit
	 * deals exactly 2 damage.
	 */
	private static final int ATTACK_HP_RAND = 1;
	private static final float ATTACK_RADIUS = 1.5f;
	private static final float ATTACK_PERIOD = 0.3f;

	private static final float PHYSIC_RADIUS = 0.80f;

	// Time left before the next idle sound.
	private float idleTime = timeForIdle();

	public NPCJellyfish(float x, float y) {
		super(x, y, NPCJellyfish.PHYSIC_RADIUS, 30f, 2f, NPCJellyfish.RUN_VELOCITY,
				NPCJellyfish.HP, NPCJellyfish.TENDENCY_AFRAID, 5f, 7000f, false, 4,
				1);
		// All three tentacles start at the spawn point and are moved into place on the first
		// render.
		this.TENTACLE1 = new Tentacle(x, y, NPCJellyfish.LENGTH, NPCJellyfish.SEG);
		this.TENTACLE2 = new Tentacle(x, y, NPCJellyfish.LENGTH, NPCJellyfish.SEG);
		this.TENTACLE3 = new Tentacle(x, y, NPCJellyfish.LENGTH, NPCJellyfish.SEG);
	}

	@Override
	public void update(float deltaTime) {
		this.idleTime -= deltaTime;
		// The target is reset before super.update so that only this tick's range check can set it.
		this.attackPlayer = null;
		super.update(deltaTime);
		if (this.attackPlayer == null) {
			this.attackTime -= deltaTime;
			this.attackTime = Math.max(0, this.attackTime);
		} else {
			this.attackTime += deltaTime;
			// When more than 0.3 s of in-range time has built up, one hit fires and the timer
			// restarts from zero.
			if (this.attackTime > NPCJellyfish.ATTACK_PERIOD) {
				this.attackTime -= NPCJellyfish.ATTACK_PERIOD;
				// The direction from the jellyfish toward the player, normalised to unit length,
				// is passed along with the damage.
				Vector2f normal = PositionReal.vector(this.getPos(), this.attackPlayer.getPos());
				this.attackTime = 0;
				normal.normalise();
				this.attackPlayer.subHealthPoint(NPCJellyfish.ATTACK_HP + NPCJellyfish.RANDOM.nextInt(NPCJellyfish.ATTACK_HP_RAND),
						normal);
				this.shout(RandomSoundGenerator.monstersJellyfishAttack.getASound(), true);
				new EffectBeam(this.getPos(), this.attackPlayer.getPos(), 0.2f, 0.4f, 0.1f, 4,
						NPCJellyfish.TEXTURE_BEAM, Color.WHITE, Priority.priority4).birth();
				this.spark(this.attackPlayer, NPCJellyfish.SPARK_START_COLOR, NPCJellyfish.SPARK_END_COLOR);
			}
		}
		if (this.idleTime < 0) {
			// Adding instead of assigning carries the overshoot below zero into the next interval.
			this.idleTime += NPCJellyfish.timeForIdle();
			this.shout(RandomSoundGenerator.monstersJellyfishIdle.getASound(), false);
		}
		// At a speed of 4, a frame advances every 0.3 / 4 = 0.075 s. A jellyfish that is standing
		// still keeps its current frame.
		this.dtBuffer += deltaTime * this.VELOCITY.length();
		if (this.dtBuffer > NPCJellyfish.RUN_FRAME_PERIOD) {
			this.dtBuffer -= NPCJellyfish.RUN_FRAME_PERIOD;
			this.currentFrame = (this.currentFrame + 1) % NPCJellyfish.TEXTURES_RUN.length;
		}
	}

	@Override
	protected void updateWhileAttacking(float deltaTime, Player playerToAttack) {
		// The squared distance is compared with the squared radius (2.25), which avoids a square
		// root.
		float distance = PositionReal.squaredDistance(this.getPos(), playerToAttack.getPos());
		if (distance < NPCJellyfish.ATTACK_RADIUS * NPCJellyfish.ATTACK_RADIUS) {
			this.attackPlayer = playerToAttack;
		}
		// The jellyfish keeps moving toward the player whether or not the player is in zap range.
		super.goTo(deltaTime, playerToAttack.getPos());
	}

	@Override
	protected void eventSpottedPlayer(Player player) {
	}

	@Override
	protected void eventDamaged(int quantity, ReadableVector2f normal) {
	}

	@Override
	protected void onBloodlessDeath(ReadableVector2f normal) {
		new DecalCorpse(this.POS.getX(), this.POS.getY(), normal, NPCJellyfish.TEXTURE_DEAD,
				RandomSoundGenerator.monstersJellyfishDie.getASound(), NPCJellyfish.PHYSIC_RADIUS).birth();
	}

	@Override
	protected void onNonViolentDeath(ReadableVector2f normal) {
		// Runs the base behaviour, then leaves the same corpse and death sound as a bloodless
		// death.
		super.onNonViolentDeath(normal);
		this.onBloodlessDeath(normal);
	}

	private void spark(Player target, ReadableColor start, ReadableColor end) {
		// Five spark particles appear at the target's position.
		for (int i = 0; i < 5; ++i) {
			new EffectParticuleSpark(target.getPos().getX(), target.getPos().getY(), 0.7f, start, end).birth();
		}
	}

	/**
	 * These scratch objects are shared by all instances, so each updateTentacle call overwrites
	 * them.
	 */
	private static final OrientationReal TEMP_ANGLE = new OrientationReal();
	private static final PositionReal TEMP_POS = new PositionReal();

	private void updateTentacle() {
		float amplitude = 0.2f;
		float angleAdd = 20;
		OrientationReal angleTemp = NPCJellyfish.TEMP_ANGLE;
		angleTemp.setRadian(this.ANGLE.radian());
		PositionReal posTemp = NPCJellyfish.TEMP_POS;

		posTemp.setPosition(this.POS);
		// angleTemp is never reset between tentacles, so the offsets add up: the anchors sit at
		// facing +110°, +180° and +250°, each 0.2 units from the centre.
		angleTemp.addDegree(90 + angleAdd);
		Vector2f vect1Temp = angleTemp.toVector();
		vect1Temp.scale(amplitude);
		posTemp.translate(vect1Temp);
		this.TENTACLE1.update(posTemp);

		posTemp.setPosition(this.POS);
		angleTemp.addDegree(90 - angleAdd);
		Vector2f vect2Temp = angleTemp.toVector();
		vect2Temp.scale(amplitude);
		posTemp.translate(vect2Temp);
		this.TENTACLE2.update(posTemp);

		posTemp.setPosition(this.POS);
		angleTemp.addDegree(90 - angleAdd);
		Vector2f vect3Temp = angleTemp.toVector();
		vect3Temp.scale(amplitude);
		posTemp.translate(vect3Temp);
		this.TENTACLE3.update(posTemp);
	}

	@Override
	public Renderer getRenderer() {
		return this.RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		// Reports the tiles within a radius of 1 around the current position.
		return new VicinitySet(this.getPos(), 1);
	}

	@Override
	protected float getCharisma(AbstractNPC ally) {
		float charisma = super.getCharisma(ally);
		// Makes other jellyfish one point more charismatic as allies than the base value.
		if (ally instanceof NPCJellyfish) {
			charisma += 1f;
		}
		return charisma;
	}

	protected void shout(Sound sound, boolean force) {
		super.shout(sound, 0.4f, force, 0.7f, 0.0f);
	}
}
