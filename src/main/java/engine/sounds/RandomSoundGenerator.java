/*
 * Groups the loaded sounds into named sets and picks one at random on request. hashSounds turns
 * each member's name into a folder path and gathers every sound in SoundTable whose name contains
 * that path, so it must run after SoundTable is filled. getASound then draws uniformly from the
 * member's set.
 */
package engine.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A {@link RandomSoundGenerator} is an enum containing several <code>Sound</code>s.
 * <p>
 * This class can give you a randomly chosen sound from the group.
 */
public enum RandomSoundGenerator {

	monstersBerserkerAlert, monstersBerserkerAttack, monstersBerserkerDie, monstersBerserkerIdle, monstersBerserkerPain,

	monstersOctopusAlert, monstersOctopusAttack, monstersOctopusDie, monstersOctopusIdle, monstersOctopusPain,

	monstersThemanAlert, monstersThemanCast, monstersThemanDeathray, monstersThemanDie, monstersThemanPain, monstersThemanSatisfaction,

	monstersJellyfishAttack, monstersJellyfishDie, monstersJellyfishIdle, monstersJellyfishSing,

	physicsFleshExplode, physicsCase_metal, physicsCase_shotgun,

	physicsFootstepDirt, physicsFootstepFlesh, physicsFootstepGeneric, physicsFootstepGrass, physicsFootstepMarble, physicsFootstepMetal, physicsFootstepWater, physicsFootstepWood,

	physicsHit_bullet_flesh, physicsHit_bullet_hard,

	spellsBerserk_fire, spellsBerserk_hit_flesh, spellsBerserk_hit_hard, spellsDeathray_hit, spellsRocket_loop, spellsShuriken_hit_flesh, spellsShuriken_hit_hard,

	playerFemaleDie, playerFemalePain_high, playerFemalePain_low, playerFemalePain_medium, playerFemaleSatisfaction,

	playerMaleDie, playerMalePain_high, playerMalePain_low, playerMalePain_medium, playerMaleSatisfaction,

	playerBreathing, playerHeartbeat,

	weaponsPdwFire, weaponsShotgunFire, weaponsShotgunReload, weaponsHandling;

	/**
	 * Null until hashSounds assigns it; after that it is never null but may be empty.
	 */
	private Sound[] sounds;

	/**
	 * Chooses a random <code>Sound</code>.
	 */
	public Sound getASound() {
		// An empty set logs a message and falls back to the sound named blank, which
		// SoundTable.get replaces with the error sound if blank is absent.
		if (sounds.length == 0) {
			System.err.println("Expression " + name() + " doesn't contain any sounds.");
			return SoundTable.get("blank");
		}
		return sounds[RAND.nextInt(sounds.length)];
	}

	/**
	 * Returns the array of <code>Sound</code>.
	 */
	public Sound[] getSounds() {
		return sounds;
	}

	private static final Random RAND = new Random();

	/**
	 * Generate a folder path
	 */
	private static String getPath(RandomSoundGenerator expression) {
		StringBuilder buffer = new StringBuilder();

		String name = expression.name();
		// Each capital letter becomes a slash plus its lower-case form, e.g.
		// monstersBerserkerAlert gives monsters/berserker/alert and physicsCase_metal gives
		// physics/case_metal.
		for (char c : name.toCharArray()) {
			if (Character.isUpperCase(c)) {
				buffer.append('/');
				buffer.append(Character.toLowerCase(c));
			} else
				buffer.append(c);
		}

		return buffer.toString();
	}

	protected static void hashSounds() {
		// Get all sounds names
		String[] names = SoundTable.getAllNames();

		Sound[] template = new Sound[0];

		// Collect sounds per expression
		for (RandomSoundGenerator expression : values()) {
			List<Sound> sons = new ArrayList<Sound>();
			for (String name : names) {
				// This is a substring test, so the path may appear anywhere in the sound name, not
				// only at its start.
				if (name.indexOf(RandomSoundGenerator.getPath(expression)) != -1) {
					sons.add(SoundTable.get(name));
				}
			}
			expression.sounds = sons.toArray(template);
		}
	}

}
