package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import controller.ControllerConfiguration;
import controller.GamepadConfiguration;
import controller.GamepadController;
import controller.PlayerController;

import engine.ui.GamepadListener;

import game.world.World;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Drives the gamepad path through the pads file. Two pads are listed, and a gamepad configuration
 * with one binding cleared still moves player 1 right in the arena. A GamepadListener then records
 * an axis as the attack binding, which survives write and read. The file is deleted at the end
 * because play writes to it whenever it exists.
 */
public class GamepadTest extends GameFixture{

	@Test
	public void gamepadPlaysAndBindsThroughTheStandIn() throws Exception{
		Files.writeString(PADS.toPath(), "pads 2\n0 0 1\n0 1 1\n0 x 1\n");
		assertEquals(2, GamepadController.getGamepads().size());
		final GamepadConfiguration config = (GamepadConfiguration) ControllerConfiguration.getConfiguration("gamepad");
		// A binding missing from the file leaves the others working.
		config.setIndexSpellRight(null);
		final PlayerController pad = config.createController();
		final float x = play("arena", pad);
		assertTrue(World.getPlayer1Position().getX()>x);
		World.destroy();
		// read restores the binding cleared above from the saved configuration.
		config.read();

		final GamepadListener listener = new GamepadListener("attack", 0, 0, 10, 10){
			@Override
			public void onDefined(){
				getConfiguration().setIndexAttack(getIndex());
			}
		};
		listener.setConfiguration(config);
		Files.writeString(PADS.toPath(), "pads 2\n0 rx -1\n");
		PADS.setLastModified(PADS.lastModified()+2000);
		listener.update(0);
		config.write();
		config.read();
		// A negative value on rx is stored as "-rx".
		assertEquals("-rx", config.getIndexAttack());
		Files.delete(PADS.toPath());
	}
}
