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

public class GamepadTest extends GameFixture{

	@Test
	public void gamepadPlaysAndBindsThroughTheStandIn() throws Exception{
		Files.writeString(PADS.toPath(), "pads 2\n0 0 1\n0 1 1\n0 x 1\n");
		assertEquals(2, GamepadController.getGamepads().size());
		final GamepadConfiguration config = (GamepadConfiguration) ControllerConfiguration.getConfiguration("gamepad");
		final PlayerController pad = config.createController();
		final float x = play("arena", pad);
		assertTrue(World.getPlayer1Position().getX()>x);
		World.destroy();

		final GamepadListener listener = new GamepadListener("attack", 0, 0, 10, 10){
			@Override
			public void onDefined(){
				getStream().setIndexAttack(getIndex());
			}
		};
		listener.setStream(config);
		Files.writeString(PADS.toPath(), "pads 2\n0 rx -1\n");
		PADS.setLastModified(PADS.lastModified()+2000);
		listener.update(0);
		config.write();
		config.read();
		assertEquals("-rx", config.getIndexAttack());
		Files.delete(PADS.toPath());
	}
}
