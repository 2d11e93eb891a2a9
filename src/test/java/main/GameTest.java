package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.renderer.Screenshoter;

import game.world.World;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import utils.LocalisedText;

public class GameTest extends GameFixture{

	@Test
	public void soloGamesMoveThePlayerTakeAScreenshotSlowDownInBulletTimeAndSaveTheScores() throws Exception{
		final float x = play("arena", new RunningRight());
		assertTrue(World.getPlayer1Position().getX()>x);
		// What F12 does in a game.
		new Screenshoter(Display.getWidth(), Display.getHeight(), World.getMap().getName()).run();
		assertTrue(new File(Configuration.gamePathScreenshots+"arena000000.png").isFile());
		final int first = World.getWorldspawn().getScore();
		// Leaving the game saves the score.
		World.destroy();

		play("arena", new RunningRight());
		// Bullet time (the shotgun's first spell) slows the world down while it lasts.
		World.bulletTime(0.1f, 0.1f, 3f, 1f);
		playFor(500);
		assertTrue(World.timeScale<0.5f);
		while(World.getWorldspawn().getScore()<=first){
			World.getWorldspawn().addScore();
		}
		final int second = World.getWorldspawn().getScore();
		World.destroy();

		// Read back from stats.bin, highest first.
		Statistics.init();
		assertEquals(Arrays.asList(LocalisedText.getStringFor("statsScoreSolo", second, "arena"),
				LocalisedText.getStringFor("statsScoreSolo", first, "arena")), Statistics.getScores());
	}
}
