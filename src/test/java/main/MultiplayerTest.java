package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import editor.EntitySpawner;
import editor.GameMapEditor;

import game.map.MapParser;
import game.world.World;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import utils.LocalisedText;

/**
 * Plays two-player games in a 6 by 4 room written once for the class with the map editor. In coop,
 * a killed player 1 comes back through the partner's link. In versus, a death ends the game with
 * player 1 as winner, and eight minutes without a death end it in a tie. The versus test also
 * checks that neither versus game adds a score to the statistics.
 */
public class MultiplayerTest extends GameFixture{

	/** Ready at once (attack and spell while player 1 is missing), otherwise stands still. */
	static class Standing extends RunningRight{
		public Vector2f getDirection(){ return new Vector2f(); }
		/**
		 * Fire is pressed only while player 1 is missing, which readies both players; afterwards
		 * nobody moves or shoots.
		 */
		public boolean isFirePressed(){ return World.getPlayer1() == null; }
	}

	/** A room of 6 by 4 tiles with the player spawners two tiles apart and a boss spawner in each far corner. */
	@BeforeClass
	public static void writeRoom() throws Exception{
		editor.ImageTable.loadTextures();
		final GameMapEditor map = new GameMapEditor();
		for(int x = 0; x<6; x++){
			for(int y = 0; y<4; y++){
				map.putMapTile(new GameMapEditor.Tile("tiles/metal_floor", x, y, 0));
			}
		}
		map.putTiled(new EntitySpawner(1, 1, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(3, 1, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(0, 3, EntitySpawner.Type.boss));
		map.putTiled(new EntitySpawner(5, 3, EntitySpawner.Type.boss));
		map.writeMap(new File(Configuration.gamePathMaps+"room.map"));
	}

	static void start(boolean isVersus) throws Exception{
		// Both players use Standing; isVersus picks versus over coop.
		World.init(new MapParser(Configuration.gamePathMaps+"room.map"), new Standing(), new Standing(), isVersus);
		World.start();
		// Waits up to 20 s of real time for player 2 to spawn.
		playUntil(() -> World.getPlayer2() != null, 20000);
		assertNotNull(World.getPlayer2());
	}

	@Test
	public void coopLinkRevivesTheDeadPartner() throws Exception{
		start(false);
		// A blow large enough to kill, as the checks after it show.
		World.getPlayer1().subHealthPoint(100000, new Vector2f(1, 0));
		playFor(500);
		assertNull(World.getPlayer1());
		assertNotNull(World.getWorldspawn().getPlayer1Corpse());
		// The partner stays linked to the corpse for the whole resurrection period (6 s of game time).
		playUntil(() -> World.getPlayer1() != null, 30000);
		assertNotNull(World.getPlayer1());
		World.destroy();
	}

	@Test
	public void versusEndsAtTheFirstDeathOrInATieAfterEightMinutes() throws Exception{
		Statistics.init();
		final int scores = Statistics.getScores().size();
		start(true);
		World.getPlayer2().subHealthPoint(100000, new Vector2f(1, 0));
		playFor(500);
		assertTrue(World.getWorldspawn().isEnded());
		assertEquals(LocalisedText.getStringFor("scorePvPP1Win"), World.getWorldspawn().getScoreString());
		World.destroy();

		start(true);
		// 480 updates of 1.01 s make 484.8 s, a little over the 480 s of eight minutes, so the
		// limit is passed even with rounding.
		for(int second = 0; second<480; second++){
			World.getWorldspawn().update(1.01f);
		}
		assertTrue(World.getWorldspawn().isEnded());
		assertEquals(LocalisedText.getStringFor("scorePvPTie"), World.getWorldspawn().getScoreString());
		World.destroy();

		Statistics.init();
		// The score count is unchanged after both versus games.
		assertEquals(scores, Statistics.getScores().size());
	}
}
