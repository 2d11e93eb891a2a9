package main;

import controller.PlayerController;

import engine.sounds.SourceAllocator;

import game.map.MapParser;
import game.world.World;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

/** Loads the shipped data as MainGame does (under a display); each game test runs in its own JVM. */
public abstract class GameFixture{

	static final File PADS = new File("target/pads.txt");

	/** The keyboard player of the tests: ready at once, then running right (holding spell would aim a spell instead). */
	static class RunningRight extends PlayerController{
		public Vector2f getDirection(){ return new Vector2f(1, 0); }
		public boolean isFirePressed(){ return true; }
		public boolean isCastSpellPressed(){ return World.getPlayer1() == null; }
		public boolean isPausePressed(){ return false; }
		public boolean isSpellUpPressed(){ return false; }
		public boolean isSpellDownPressed(){ return false; }
		public boolean isSpellLeftPressed(){ return false; }
		public boolean isSpellRightPressed(){ return false; }
		public void start(){}
		public void stop(){}
		public void feedback(float intensity){}
		public void setActive(boolean active){}
		public String getDirectionString(){ return ""; }
		public String getFireString(){ return ""; }
		public String getCastSpellString(){ return ""; }
		public String getReadyString(){ return ""; }
	}

	@BeforeClass
	public static void loadGame() throws Exception{
		final Path home = copyData();
		System.setProperty("user.home", home.toString());
		Configuration.init(new String[0]);
		Statistics.init();
		// Fullscreen as the game starts by default: a window without focus would pause the game.
		Display.setDisplayMode(Display.getDesktopDisplayMode());
		Display.setFullscreen(true);
		Display.create();
		AL.create();
		SourceAllocator.init();
		Mouse.create();
		Keyboard.create();
		MainGame.loadAssets(new AtomicBoolean(), (ratio, state) -> {});
	}

	/** A home folder holding a copy of the shipped data, as the updater leaves it. */
	static Path copyData() throws Exception{
		final Path home = Files.createTempDirectory("home");
		final Path data = new File("data").toPath();
		try(Stream<Path> files = Files.walk(data)){
			for(Path file : (Iterable<Path>) files::iterator){
				final Path target = home.resolve("pinkpoint").resolve(data.relativize(file).toString());
				if(Files.isDirectory(file)){
					Files.createDirectories(target);
				}else{
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return home;
	}

	/** Plays until the countdown ends and the player has run for a second; returns where it started. */
	static float play(String map, PlayerController player) throws Exception{
		World.init(new MapParser(Configuration.gamePathMaps+map+".map"), player, null, false);
		World.start();
		playUntil(() -> World.getPlayer1() != null, 20000);
		if(PADS.exists()){
			// The pad lets go of the ready buttons and keeps its stick right.
			Files.writeString(PADS.toPath(), "pads 2\n0 x 1\n");
		}
		final float x = World.getPlayer1Position().getX();
		playFor(1000);
		return x;
	}

	/** Runs the game loop until done holds or the time is up. */
	static void playUntil(BooleanSupplier done, long millis){
		for(long stop = System.currentTimeMillis()+millis; !done.getAsBoolean() && System.currentTimeMillis()<stop;){
			World.update();
		}
	}

	static void playFor(long millis){
		playUntil(() -> false, millis);
	}
}
