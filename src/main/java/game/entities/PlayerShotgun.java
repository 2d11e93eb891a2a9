/*
 * Defines a player character armed with a shotgun. Static blocks load dead, legs and torso
 * textures once per player slot and bundle them into a single shared PlayerTextureSet. Each
 * constructor hands that set to the Player superclass, then installs a WeaponShotgun and four
 * spells. The two constructors differ only in whether the character is rebuilt from a corpse or
 * placed at a spawner tile; the weapon and spell setup is written out identically in both.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

/**
 * Char armed with a shotgun.<br/>
 * See {@link Player} for deeper comments.
 * 
 */
public class PlayerShotgun extends Player implements Hierarchy.Drawable,
		Hierarchy.Updatable, Hierarchy.Spatial.Visible {

	/**
	 * Each texture exists twice, once under a p1_ path and once under a p2_ path, so the two
	 * players are drawn with distinct sprites.
	 */
	private static final Texture P1_TEXTURE_DEAD, P2_TEXTURE_DEAD;
	static {
		P1_TEXTURE_DEAD = TextureTable.get("characters/shotgun/p1_dead");
		P2_TEXTURE_DEAD = TextureTable.get("characters/shotgun/p2_dead");
	}

	private static final Texture P1_TEXTURE_LEGS_IDLE, P2_TEXTURE_LEGS_IDLE;
	/**
	 * Running poses are arrays built by TextureTable.computeTextures from a tileset path, whereas
	 * idle poses are single textures from TextureTable.get.
	 */
	private static final Texture[] P1_TEXTURES_LEGS_RUN, P2_TEXTURES_LEGS_RUN;
	static {
		P1_TEXTURE_LEGS_IDLE = TextureTable.get("characters/shotgun/p1_legs_idle");
		P2_TEXTURE_LEGS_IDLE = TextureTable.get("characters/shotgun/p2_legs_idle");
		P1_TEXTURES_LEGS_RUN = TextureTable.computeTextures("characters/shotgun/p1_legs_run_tileset");
		P2_TEXTURES_LEGS_RUN = TextureTable.computeTextures("characters/shotgun/p2_legs_run_tileset");
	}

	private static final Texture P1_TEXTURE_TORSO_IDLE, P2_TEXTURE_TORSO_IDLE;
	private static final Texture[] P1_TEXTURES_TORSO_RELOADING, P2_TEXTURES_TORSO_RELOADING;
	private static final Texture[] P1_TEXTURES_TORSO_RUN, P2_TEXTURES_TORSO_RUN;
	static {
		P1_TEXTURE_TORSO_IDLE = TextureTable.get("characters/shotgun/p1_torso_idle");
		P2_TEXTURE_TORSO_IDLE = TextureTable.get("characters/shotgun/p2_torso_idle");
		P1_TEXTURES_TORSO_RELOADING = TextureTable.computeTextures("characters/shotgun/p1_torso_reloading_tileset");
		P2_TEXTURES_TORSO_RELOADING = TextureTable.computeTextures("characters/shotgun/p2_torso_reloading_tileset");
		P1_TEXTURES_TORSO_RUN = TextureTable.computeTextures("characters/shotgun/p1_torso_run_tileset");
		P2_TEXTURES_TORSO_RUN = TextureTable.computeTextures("characters/shotgun/p2_torso_run_tileset");
	}

	/**
	 * Static initializers run in textual order, so this field must stay below the static blocks
	 * above. If it were declared higher, it would be built from texture fields that are still
	 * null.
	 */
	private static final Player.PlayerTextureSet TEXTURE_SET = new Player.PlayerTextureSet(
			PlayerShotgun.P1_TEXTURE_DEAD, PlayerShotgun.P2_TEXTURE_DEAD,
			PlayerShotgun.P1_TEXTURE_LEGS_IDLE, PlayerShotgun.P2_TEXTURE_LEGS_IDLE,
			PlayerShotgun.P1_TEXTURES_LEGS_RUN, PlayerShotgun.P2_TEXTURES_LEGS_RUN,
			PlayerShotgun.P1_TEXTURE_TORSO_IDLE, PlayerShotgun.P2_TEXTURE_TORSO_IDLE,
			PlayerShotgun.P1_TEXTURES_TORSO_RELOADING, PlayerShotgun.P2_TEXTURES_TORSO_RELOADING,
			PlayerShotgun.P1_TEXTURES_TORSO_RUN, PlayerShotgun.P2_TEXTURES_TORSO_RUN);

	/**
	 * Builds the char from a previous corpse.
	 * 
	 * @param corpse
	 *            previous content
	 * @param isPlayer1
	 */
	public PlayerShotgun(DecalCorpse corpse, boolean isPlayer1) {
		// Weapon and spells are assigned only after the superclass constructor returns, so Player
		// code run during super cannot see them yet.
		super(corpse, isPlayer1, true, PlayerShotgun.TEXTURE_SET);
		
		this.weapon = new WeaponShotgun(this);
		// Spell slots in order: the first is SpellSacrifice in versus mode and SpellBulletTime
		// otherwise, then rocket, blink and railgun. The mode is read once here, so
		// World.getWorldspawn() must already exist when the character is built.
		this.setSpells(new AbstractSpell[] {
				World.getWorldspawn().isVersus() ? new SpellSacrifice(this) : new SpellBulletTime(this),
				new SpellRocket(this), new SpellBlink(this),
				new SpellRailgun(this) });
	}

	/**
	 * Builds the char at a spawner.<br/>
	 * Same weapon and spells as the corpse constructor.
	 */
	public PlayerShotgun(Hierarchy.Tiled spawner, boolean isPlayer1) {
		// Mirrors the corpse constructor; any change to the weapon or spells has to be made in
		// both places.
		super(spawner, isPlayer1, true, PlayerShotgun.TEXTURE_SET);
		
		this.weapon = new WeaponShotgun(this);
		this.setSpells(new AbstractSpell[] {
				World.getWorldspawn().isVersus() ? new SpellSacrifice(this) : new SpellBulletTime(this),
				new SpellRocket(this), new SpellBlink(this),
				new SpellRailgun(this) });
	}
}
