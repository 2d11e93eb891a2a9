/*
 * Lists the characters a player can pick, each with an icon and a display name. getNext and
 * getPrevious cycle through the list and wrap at both ends. getPlayer builds the matching Player,
 * either from a corpse or from a tiled spawner. The random entry stands for a real character drawn
 * from the world spawn and the player slot.
 */
package game.world;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.DecalCorpse;
import game.entities.Hierarchy;
import game.entities.Player;
import game.entities.PlayerPdw;
import game.entities.PlayerShotgun;

import java.util.Random;

import utils.Hasher;

/**
 * Character Choices.
 *
 */
public enum Choice {

	shotgun(
			"ui/hud_heart_active",
			"Semi-Automatic Shotgun"),
	pdw(
			"ui/hud_heart_active",
			"Personnal Defense Weapon"),
	random(
			"ui/hud_heart_active",
			"Random"),
	;

	/**
	 * Holds the values in declaration order. The wrap logic and the random draw both rely on
	 * random being declared last.
	 */
	private static final Choice[] CHOICES = Choice.values();
	
	private static final Random RANDOM = new Random();

	public static Choice getDefault() {
		return shotgun;
	}

	public final Texture ICON;
	public final String NAME;

	Choice(String icon, String name) {
		ICON = TextureTable.get(icon);
		NAME = name;
	}

	public Choice getNext() {
		int index = ordinal();
		// From random, the last entry, this wraps to shotgun.
		index = (index + 1) % CHOICES.length;
		return CHOICES[index];
	}

	public Choice getPrevious() {
		int index = ordinal();
		index--;
		if (index < 0) {
			// Going back from shotgun wraps to random.
			index = CHOICES.length - 1;
		}
		return CHOICES[index];

	}

	public Player getPlayer(DecalCorpse corpse,
			boolean isPlayer1) {
		switch (this) {

			case shotgun: return new PlayerShotgun(corpse, isPlayer1);
			case pdw: return new PlayerPdw(corpse, isPlayer1);
			// The drawn choice is never random itself, so this delegation recurses only one level.
			case random: return getRandomChoice(isPlayer1).getPlayer(corpse, isPlayer1);
			
			default: return null;

		}
	}

	public Player getPlayer(Hierarchy.Tiled spawner,
			boolean isPlayer1) {
		switch (this) {

			case shotgun: return new PlayerShotgun(spawner, isPlayer1);
			case pdw: return new PlayerPdw(spawner, isPlayer1);
			case random: return getRandomChoice(isPlayer1).getPlayer(spawner, isPlayer1);
			
			default: return null;

		}
	}
	
	private Choice getRandomChoice(boolean isPlayer1) {
		int seed = Hasher.orderSensitiveHash(isPlayer1, World.getWorldspawn().hashCode());
		// The shared generator is reseeded on every call. The draw therefore depends only on this
		// seed and not on earlier draws.
		RANDOM.setSeed(seed);
		RANDOM.nextInt();
		
		// The last choice (random) is excluded from the draw
		return CHOICES[RANDOM.nextInt(CHOICES.length - 1)];
		
	}

	
}
