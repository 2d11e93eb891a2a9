/*
 * Casting starts a ForceField bound to the caster. For SPELL_TIME it pushes nearby objects every
 * FORCE_PERIOD, then moves everything in line of sight within TELEPORTATION_RADIUS to the centre
 * of a spawner tile. If the caster dies first, the field is removed and nothing is teleported. The
 * particle, sound and shake helpers are static, so other classes in the package can reuse them.
 */
package game.entities;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class SpellBlink extends AbstractSpell implements Hierarchy.Updatable {

	/**
	 * A world entity of its own, so its timeline runs whatever the spell's cooldown is doing.
	 */
	private static class ForceField extends Hierarchy.Logical implements Hierarchy.Updatable {
		private final AbstractDamageable CASTER;
		private float life = 0;
		private float forceTimer = 0;
		private ForceField (AbstractDamageable caster) {
			CASTER = caster;
		}

		@Override
		public void update(float deltaTime) {
			life += deltaTime;
			if (CASTER.isDead()) {
				kill();
			} else {
				// Only one branch runs per update: either teleport once and die, or push. With
				// FORCE_PERIOD .2 and SPELL_TIME .62, about three pushes happen before the
				// teleport.
				if (life > SPELL_TIME) {
					kill();

					// Teleported teleportation fx
					ReadablePositionReal center = new PositionReal(CASTER.getPos());
					teleportFX(center, false);

					// Getting all objects around
					final List<AbstractPhysicalObject> toTeleport = World.getPhysicalObjectAroundLOS(center, TELEPORTATION_RADIUS, true, true);
					final List<Player> players = new ArrayList<Player>();
					final List<AbstractNPC> npcs = new ArrayList<AbstractNPC>();
					Iterator<AbstractPhysicalObject> iter = toTeleport.iterator();
					while (iter.hasNext()) {
						AbstractPhysicalObject object = iter.next();
						if (object instanceof Player) players.add((Player)object);
						if (object instanceof AbstractNPC) npcs.add((AbstractNPC)object);
					}

					// Destination
					final SpawnerBossVersus spawner;
					// In coop, when the caster is a Player and exactly one player is in the group,
					// the destination is a spawner near that player. Otherwise it is any random
					// spawner.
					if (World.getWorldspawn().isCoop() && CASTER instanceof Player && players.size() == 1) {
						spawner = World.getWorldspawn().getRandomSpawnerNear((Player)CASTER); // selecting a spawn close to the player
					} else spawner = World.getWorldspawn().getRandomSpawner();
					// Adds .5 to each tile coordinate to land on the tile centre.
					final ReadablePositionReal destination = new PositionReal(spawner.getTileX() + .5f, spawner.getTileY() + .5f);

					// Teleporting
					for (AbstractPhysicalObject object : toTeleport) {
						// Every teleported object receives the same destination point.
						object.POS.setPosition(destination);
					}

					// Destination teleportation fx
					teleportFX(destination, (players.size() > 0));

					// Removing everything targetting players
					for (Player player : players) {
						AbstractNPC[] targettingNpcs = new AbstractNPC[player.FOLLOWING_NPC.size()];
						// Iterates over an array copy of FOLLOWING_NPC, so the loop stays valid
						// even if forcePlayerLoss changes that collection.
						for (AbstractNPC npc : player.FOLLOWING_NPC.toArray(targettingNpcs)) {
							npc.forcePlayerLoss();
						}
					}
					// Teleported NPCs lose their player target
					for (AbstractNPC npc : npcs) {
						npc.forcePlayerLoss();
					}

				} else {
					forceTimer += deltaTime;
					if (forceTimer > FORCE_PERIOD) {
						applyForce();
						// Keeps the remainder so pushes stay about FORCE_PERIOD apart whatever the
						// frame time.
						forceTimer -= FORCE_PERIOD;
					}
				}
			}
		}

		private void applyForce() {
			// Unlike the teleport query, the push ignores line of sight.
			List<AbstractPhysicalObject> around = World.getPhysicalObjectAround(CASTER.getPos(), TELEPORTATION_RADIUS);
			for (AbstractPhysicalObject object : around) {
				if (object != CASTER) {
					Vector2f vector = PositionReal.vector(object.POS, CASTER.POS);
					// Skips objects at exactly the caster's position, since a zero vector cannot
					// be normalised.
					if (vector.lengthSquared() > 0) {
						vector.normalise();
						// After normalising, every push has magnitude VELOCITY whatever the
						// distance.
						vector.scale(VELOCITY);
						object.applyVelocity(vector);
					}
				}
			}

			// FX : particules, sound...
			EffectParticuleBlink particule = new EffectParticuleBlink(CASTER.POS.getX(), CASTER.POS.getY(), TELEPORTATION_RADIUS);
			particule.birth();
			EffectSound son = new EffectSound(CASTER.getPos().getX(), CASTER.getPos().getY(), SOUND_FORCE, .6f, 1f, 5f, 15f);
			son.birth();
		}
	}

	/**
	 * Plays the waves, then a respawn sound at the given pitch and a lighter shake than
	 * teleportFX, with no shockwaves. alwaysBirth selects alwaysBirth() over birth() for the sound
	 * and waves.
	 */
	protected static void respawnFX(ReadablePositionReal pos, boolean alwaysBirth, float pitch) {
		// Particules
		teleportWaves(pos, alwaysBirth);
		// Sound
		EffectSound son = new EffectSound(pos.getX(), pos.getY(), SOUND_RESPAWN, .6f, pitch, 5f, 15f);
		if (alwaysBirth) son.alwaysBirth();
		else son.birth();
		// Shake
		World.shake(pos.getX(), pos.getY(), .1f, .05f, 1.4f, 7f, 1.5f, .1f);
	}

	protected static void teleportForceField(AbstractDamageable caster) {
		ForceField field = new ForceField(caster);
		field.birth();
	}

	public static void teleportWaves(ReadablePositionReal pos, boolean alwaysBirth) {
		// Births two blink particle effects at the same point.
		for (int i = 0; i < 2; i++) {
			EffectParticuleBlink effect = new EffectParticuleBlink(pos.getX(), pos.getY());
			if (alwaysBirth) effect.alwaysBirth();
			else effect.birth();
		}
	}

	/**
	 * Plays two waves, the teleport sound, a shake and two shockwaves: a square one and a
	 * spherical one.
	 */
	private static void teleportFX(ReadablePositionReal pos, boolean alwaysBirth) {
		// Particules
		teleportWaves(pos, alwaysBirth);
		// Sound
		EffectSound son = new EffectSound(pos.getX(), pos.getY(), SOUND_TELEPORTED, .6f, 1f, 5f, 15f);
		if (alwaysBirth) son.alwaysBirth();
		else son.birth();
		// Shake
		World.shake(pos.getX(), pos.getY(), .2f, .05f, 1.4f, 6f, 1.5f, .1f);
		// Particules : Shockwaves
		new EffectParticuleShockwave(pos.getX(), pos.getY(), .5f, .5f, 13f, EffectParticuleShockwave.Type.square, true).birth();
		new EffectParticuleShockwave(pos.getX(), pos.getY(), .25f, 1f, 5f, EffectParticuleShockwave.Type.sphere, false).birth();

	}

	private static final float VELOCITY = 10f;
	private static final float FORCE_PERIOD = .2f;

	private static final int MANA_COST = 5;
	private static final float TELEPORTATION_RADIUS = 1.3f;

	private static final float COOLDOWN = 2f;
	protected static final float SPELL_TIME = .62f;

	private static final Sound SOUND_TELEPORTED = SoundTable.get("spells/blink_teleported");
	private static final Sound SOUND_FORCE = SoundTable.get("spells/blink_force");
	private static final Sound SOUND_RESPAWN = SoundTable.get("spells/respawn");

	public SpellBlink(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	@Override
	protected void updateWhileCooldown(float deltaTime) {}

	@Override
	protected void cooldownOver() {}

	@Override
	protected void casted() {
		teleportForceField(CASTER);
	}

	@Override
	public String getName() {
		return "Blink";
	}

}
