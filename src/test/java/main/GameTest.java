package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.renderer.Screenshoter;

import game.entities.AbstractParticule;
import game.entities.Hierarchy;
import game.entities.NPCJellyfish;
import game.entities.WeaponBullet;
import game.utils.PositionReal;
import game.world.TraceResult;
import game.world.World;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.vector.Vector2f;

import utils.LocalisedText;

public class GameTest extends GameFixture{

	@Test
	public void soloGamesMoveThePlayerTakeAScreenshotSlowDownInBulletTimeAndSaveTheScores() throws Exception{
		final float x = play("arena", new RunningRight());
		assertTrue(World.getPlayer1Position().getX()>x);
		// No path leads into the wall in the middle of the arena.
		assertNull(World.path(World.getMapTile(-9, 0), World.getMapTile(0, 0)));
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

		// A width whose rows are not a multiple of 4 bytes: the first column, painted white, stays white.
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor(0, 0, 1, Display.getHeight());
		GL11.glClearColor(1, 1, 1, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		new Screenshoter(Display.getWidth()-1, Display.getHeight(), "odd").run();
		assertEquals(0xFFFFFFFF, ImageIO.read(new File(Configuration.gamePathScreenshots+"odd000000.png")).getRGB(0, 0));
	}

	@Test
	public void aTraceMeetsAnObjectOnceAndABulletThatHitsKeepsItsSpeed() throws Exception{
		play("arena", new RunningRight());
		// A jellyfish across the edge between two tiles, south of the central wall.
		final NPCJellyfish jellyfish = new NPCJellyfish(-4f, -4.5f);
		jellyfish.birth();
		int hits = 0;
		for(TraceResult result : World.trace(new PositionReal(-7f, -4.5f), new Vector2f(6, 0), false, false, false, true, false)){
			if(result.ENTITY == jellyfish) hits++;
		}
		assertEquals(1, hits);
		// Moving 10 a second, a bullet goes 0.5 in 0.05 s, through the jellyfish or not.
		final WeaponBullet bullet = new WeaponBullet(-4.6f, -4.5f, new Vector2f(1, 0), World.getPlayer1(), 1, 1, 3, 1f, 10f);
		bullet.update(0.05f);
		assertEquals(-4.1f, bullet.getPos().getX(), 0.01f);
		World.destroy();
	}

	@Test
	public void particlesGainTheirWholeAcceleration(){
		// From rest, an acceleration of 1 covers a*t*t/2 = 0.5 in one second.
		final AbstractParticule particle = new AbstractParticule(0, 0, new Vector2f(), new Vector2f(1, 0), 10, null, Color.WHITE,
				Color.WHITE, 1, 0, Hierarchy.Drawable.Priority.priority5){
			public boolean shouldBirth(){ return false; }
		};
		for(int step = 0; step<100; step++){
			particle.update(0.01f);
		}
		assertEquals(0.5f, particle.getPos().getX(), 0.01f);
	}
}
