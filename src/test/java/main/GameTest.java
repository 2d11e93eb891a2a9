package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import controller.ControllerConfiguration;
import controller.GamepadConfiguration;
import controller.GamepadController;
import controller.PlayerController;

import editor.EntityBlock;
import editor.EntityDecal;
import editor.EntitySpawner;
import editor.GameMapEditor;

import engine.renderer.ShaderEnum;
import engine.sounds.SoundFX;
import engine.sounds.SoundLoader;
import engine.sounds.SourceAllocator;
import engine.texture.TextureLoader;
import engine.ui.GamepadListener;

import game.entities.Hierarchy;
import game.map.MapParser;
import game.world.Material;
import game.world.Soundscape;
import game.world.World;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

import utils.FontEnum;
import utils.LocalisedText;

public class GameTest extends GameFixture{

	@Test
	public void soloGameMovesThePlayerAndSavesTheScore() throws Exception{
		final float x = play("arena", new RunningRight());
		assertTrue(World.getPlayer1Position().getX()>x);
		// Leaving the game saves the score.
		World.destroy();

		Statistics.init();
		assertTrue(Statistics.getScores().get(0).endsWith("on arena (solo)"));
	}
}
