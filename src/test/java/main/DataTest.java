/*
 * Reads the shipped data, copied into a temporary home, through the game's own loaders. It covers
 * every localised text key the code asks for, the shipped keyboard configurations and their
 * rebinding, and the options file written and read back. The class setup points user.home at the
 * copy and fixes the locale to English. The options test moves home to an empty folder and calls
 * that setup again at its end, so the other tests still see the shipped data.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import controller.ControllerConfiguration;
import controller.KeyboardConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

import utils.LocalisedText;

/** The shipped data read through the code that reads it, and the settings' round trip. */
public class DataTest{

	@BeforeClass
	public static void useShippedData() throws Exception{
		System.setProperty("user.home", GameFixture.copyData().toString());
		Configuration.init(new String[0]);
		// English fixes english.lang as the language file, the one the text test appends to.
		Configuration.locale = Locale.ENGLISH;
	}

	@Test
	public void everyTextTheCodeAsksForIsShippedWithItsArguments() throws Exception{
		// Spaces at the end of the file are read as nothing.
		Files.writeString(Path.of(Configuration.gamePathLanguages+"english.lang"), " \t ", StandardOpenOption.APPEND);
		// Reloaded so the appended whitespace is actually parsed.
		LocalisedText.loadLangFiles();
		final Object[][] calls = {{"menuSolo"}, {"menuCoop"}, {"menuVersus"}, {"menuOptions"}, {"menuHighscore"}, {"menuApply"},
				{"menuCancel"}, {"menuConfig"}, {"menuResume"}, {"menuQuit"}, {"playMap"}, {"playControls"}, {"playPlayer1"},
				{"playPlayer2"}, {"playOk"}, {"playCollision1"}, {"playCollision2"}, {"playCollision3"}, {"optionsFullS"},
				{"optionsLowFX"}, {"optionsBlood"}, {"optionsReDL"}, {"optionsVolume"}, {"configKeyUp"}, {"configKeyDown"},
				{"configKeyLeft"}, {"configKeyRight"}, {"configAttack"}, {"configSpell"}, {"configSpellUp"}, {"configSpellDown"},
				{"configSpellLeft"}, {"configSpellRight"}, {"configWait"}, {"controlPadMove"}, {"readyReady"}, {"death"},
				{"gameover"}, {"respawnCoop"}, {"scorePvPP1Win"}, {"scorePvPP2Win"}, {"scorePvPTie"},
				{"controlKeyMove", "UP", "LEFT", "DOWN", "RIGHT"}, {"controlAttack", "A"}, {"controlSpell", "B"},
				{"controlReady", "A", "B"}, {"readyTimer", 2.5f}, {"scorePvE", 10}, {"scorePvECoeff", 2}, {"bonusTime", 2},
				{"bonusBossSub", 60}, {"bonusBoss", "x"}, {"spellCooldown", 1.5f}, {"spellAndCooldown", "s", 1.5f},
				{"time", 1, 2}, {"statsScoreSolo", 5, "arena"}, {"statsScoreCoop", 5, "arena"}, {"statsPlayTime", 1, 2, 3}};
		for(Object[] call : calls){
			// The first element is the key and the rest are its arguments; {"time", 1, 2} asks for
			// "time" formatted with 1 and 2.
			final Object[] arguments = java.util.Arrays.copyOfRange(call, 1, call.length);
			final String text = LocalisedText.getStringFor((String) call[0], arguments);
			// These two strings are what the assertions treat as an unknown key and as arguments
			// that don't fit the key's format; the key is the failure message.
			assertNotEquals(call[0].toString(), "DOESNT_EXIST", text);
			assertNotEquals(call[0].toString(), "FORMAT_ERROR", text);
		}
		// Tips are asked for at 0 and at 20000 so that both ends give a text.
		assertFalse(LocalisedText.getTipFor(0, 1).isEmpty());
		assertFalse(LocalisedText.getTipFor(20000, 1).isEmpty());
	}

	@Test
	public void shippedKeyboardConfigurationsDoNotShareAKey(){
		ControllerConfiguration.loadConfigurations();
		final ControllerConfiguration arrows = ControllerConfiguration.getConfiguration("keyboard_arrows");
		final ControllerConfiguration wasd = ControllerConfiguration.getConfiguration("keyboard_wasd");
		// Three configurations are shipped; the two keyboard ones are named above.
		assertEquals(3, ControllerConfiguration.getAvailableConfigurations().size());
		assertFalse(arrows.collision(wasd));
		// A configuration shares every key with itself, which shows collision is true on any
		// shared key.
		assertTrue(arrows.collision(arrows));
	}

	@Test
	public void reboundKeysAreKeptByApplyAndUndoneByCancel() throws Exception{
		ControllerConfiguration.loadConfigurations();
		final KeyboardConfiguration wasd = (KeyboardConfiguration) ControllerConfiguration.getConfiguration("keyboard_wasd");
		wasd.setIndexUp(Keyboard.KEY_I);
		// read reloads from disk and drops the KEY_I that was never written.
		wasd.read();
		assertEquals(Keyboard.KEY_W, wasd.getIndexUp());

		wasd.setIndexUp(Keyboard.KEY_I);
		// After write, a full reload keeps the new key.
		wasd.write();
		ControllerConfiguration.loadConfigurations();
		assertEquals(Keyboard.KEY_I, ((KeyboardConfiguration) ControllerConfiguration.getConfiguration("keyboard_wasd")).getIndexUp());
	}

	@Test
	public void optionsAreWrittenAndReadBackOnTheNextStart() throws Exception{
		// An empty home, so the first init finds no options file.
		final Path home = Files.createTempDirectory("home");
		System.setProperty("user.home", home.toString());
		Configuration.init(new String[0]);
		Configuration.isLowFXEnabled = true;
		Configuration.soundEffectVolume = 0.25f;
		// reDownload is written as requested; after the next init it shows up as launchReDownload
		// and is itself cleared.
		Configuration.reDownload = true;
		Configuration.writeConfigFile();

		Configuration.init(new String[0]);
		assertTrue(Configuration.isLowFXEnabled);
		assertEquals(0.25f, Configuration.soundEffectVolume, 0f);
		// Re-download is a one-shot request for this launch.
		assertTrue(Configuration.launchReDownload);
		assertFalse(Configuration.reDownload);
		// Puts user.home back on the shipped data for the tests that run after this one.
		useShippedData();
	}
}
