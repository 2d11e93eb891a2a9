/*
 * Configures a player variant with the PDW weapon, a shared set of player-one and player-two
 * textures, and four spells, the last of which depends on whether the world is in versus mode.
 * Both constructors hand the same texture set to Player and then build the same loadout; one
 * starts from a corpse and the other from a spawner.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

public class PlayerPdw extends Player implements Hierarchy.Drawable, Hierarchy.Updatable, Hierarchy.Spatial.Visible {
	//////////////////////////////////////////////////////////////////////////////////////////
	//                                   TEXTURE HANDLING                                   //
	//////////////////////////////////////////////////////////////////////////////////////////
	private static final Texture P1_TEXTURE_DEAD = TextureTable.get( "characters/pdw/p1_dead" );
	private static final Texture P2_TEXTURE_DEAD = TextureTable.get( "characters/pdw/p2_dead" );
	private static final Texture P1_TEXTURE_LEGS_IDLE = TextureTable.get( "characters/pdw/p1_legs_idle" );
	private static final Texture P2_TEXTURE_LEGS_IDLE = TextureTable.get( "characters/pdw/p2_legs_idle" );
	private static final Texture[] P1_TEXTURES_LEGS_RUN = TextureTable.computeTextures(
		"characters/pdw/p1_legs_run_tileset" );
	private static final Texture[] P2_TEXTURES_LEGS_RUN = TextureTable.computeTextures(
		"characters/pdw/p2_legs_run_tileset" );
	private static final Texture P1_TEXTURE_TORSO_IDLE = TextureTable.get( "characters/pdw/p1_torso_idle" );
	private static final Texture P2_TEXTURE_TORSO_IDLE = TextureTable.get( "characters/pdw/p2_torso_idle" );
	private static final Texture[] P1_TEXTURES_TORSO_RELOADING = TextureTable.computeTextures(
		"characters/pdw/p1_torso_reloading_tileset" );
	private static final Texture[] P2_TEXTURES_TORSO_RELOADING = TextureTable.computeTextures(
		"characters/pdw/p2_torso_reloading_tileset" );
	private static final Texture[] P1_TEXTURES_TORSO_RUN = TextureTable.computeTextures(
		"characters/pdw/p1_torso_run_tileset" );
	private static final Texture[] P2_TEXTURES_TORSO_RUN = TextureTable.computeTextures(
		"characters/pdw/p2_torso_run_tileset" );
	/**
	 * Built once per class and shared by every PlayerPdw.
	 */
	private static final PlayerTextureSet TEXTURE_SET = new PlayerTextureSet( P1_TEXTURE_DEAD, P2_TEXTURE_DEAD,
		P1_TEXTURE_LEGS_IDLE, P2_TEXTURE_LEGS_IDLE, P1_TEXTURES_LEGS_RUN, P2_TEXTURES_LEGS_RUN, P1_TEXTURE_TORSO_IDLE,
		P2_TEXTURE_TORSO_IDLE, P1_TEXTURES_TORSO_RELOADING, P2_TEXTURES_TORSO_RELOADING, P1_TEXTURES_TORSO_RUN,
		P2_TEXTURES_TORSO_RUN );

	public PlayerPdw( DecalCorpse corpse, boolean isPlayer1 ) {
		super( corpse, isPlayer1, false, TEXTURE_SET );
		// Assigned after super returns, so code run inside the Player constructor sees no PDW
		// weapon yet.
		weapon = new WeaponPdw( this );
		// Reads the worldspawn during construction, so it must exist before any PlayerPdw is
		// built. Haste replaces invisibility in versus games.
		setSpells( new AbstractSpell[] { new SpellBerserk( this ), new SpellShuriken( this ), new SpellBlink( this ),
			World.getWorldspawn().isVersus() ? new SpellHaste( this ) : new SpellInvisibility( this ) } );
	}

	/**
	 * Same loadout as the corpse constructor; a change to one should be mirrored in the other.
	 */
	public PlayerPdw( Hierarchy.Tiled spawner, boolean isPlayer1 ) {
		super( spawner, isPlayer1, false, TEXTURE_SET );
		weapon = new WeaponPdw( this );
		setSpells( new AbstractSpell[] { new SpellBerserk( this ), new SpellShuriken( this ), new SpellBlink( this ),
			World.getWorldspawn().isVersus() ? new SpellHaste( this ) : new SpellInvisibility( this ) } );
	}
}
