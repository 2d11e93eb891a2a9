/*
 * Stand-in for a gamepad: these machines have no input device. A JInput ControllerEnvironment
 * plug-in, loaded through JInput's own property (-Djinput.plugins=gamepad.StandInEnvironment),
 * that offers pads of type GAMEPAD with the components the game reads: axes x, y, rx, ry, buttons
 * 0 to 9 (8 is pause), and a rumbler.
 *
 * Their state is set from outside while the game runs, in a text file (the property
 * pinkpoint.pads, by default target/pads.txt), read again whenever it changes:
 *   pads 2          how many pads are connected, 2 without the line (read once, when JInput
 *                   first lists them)
 *   0 x 1           pad 0, component x, value in [-1, 1]; a component not named is at 0
 *   0 8 1           pad 0 presses button 8 (pause)
 * Each rumble prints "Pad N rumble V" on the console.
 */
package gamepad;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

public class StandInEnvironment extends ControllerEnvironment{

	private static final File STATE = new File(System.getProperty("pinkpoint.pads", "target/pads.txt"));
	private static final Component.Identifier[] IDENTIFIERS = {Component.Identifier.Axis.X, Component.Identifier.Axis.Y,
			Component.Identifier.Axis.RX, Component.Identifier.Axis.RY, Component.Identifier.Button._0,
			Component.Identifier.Button._1, Component.Identifier.Button._2, Component.Identifier.Button._3,
			Component.Identifier.Button._4, Component.Identifier.Button._5, Component.Identifier.Button._6,
			Component.Identifier.Button._7, Component.Identifier.Button._8, Component.Identifier.Button._9};

	private static long stateDate = -1;
	private static Map<String, Float> values = new HashMap<>();

	/** The values of the state file, keyed "pad component"; read again when the file changes. */
	private static synchronized Map<String, Float> state(){
		if(STATE.lastModified() != stateDate){
			stateDate = STATE.lastModified();
			final Map<String, Float> read = new HashMap<>();
			try{
				for(String line : Files.readAllLines(STATE.toPath())){
					final String[] words = line.trim().split("\\s+");
					if(words.length == 3){
						read.put(words[0]+" "+words[1], Float.parseFloat(words[2]));
					}else if(words.length == 2){
						read.put(words[0], Float.parseFloat(words[1]));
					}
				}
			}catch(IOException|NumberFormatException e){
				// no file or a line being written: no input
			}
			values = read;
		}
		return values;
	}

	public static class Pad extends AbstractController{
		private Pad(int index, StandInRumbler rumbler){
			super("Stand-in pad "+index, components(index), new Controller[0], new Rumbler[]{rumbler});
		}

		private static Component[] components(int index){
			final Component[] components = new Component[IDENTIFIERS.length];
			for(int i = 0; i<components.length; i++){
				final String key = index+" "+IDENTIFIERS[i];
				components[i] = new AbstractComponent(IDENTIFIERS[i].toString(), IDENTIFIERS[i]){
					@Override
					protected float poll(){
						return state().getOrDefault(key, 0f);
					}

					@Override
					public boolean isRelative(){
						return false;
					}
				};
			}
			return components;
		}

		@Override
		public Type getType(){
			return Type.GAMEPAD;
		}

		@Override
		protected boolean getNextDeviceEvent(Event event){
			return false;
		}
	}

	public static class StandInRumbler implements Rumbler{
		private final int index;

		private StandInRumbler(int index){
			this.index = index;
		}

		@Override
		public void rumble(float intensity){
			System.out.println("Pad "+index+" rumble "+intensity);
		}

		@Override
		public String getAxisName(){
			return "rumble";
		}

		@Override
		public Component.Identifier getAxisIdentifier(){
			return null;
		}
	}

	@Override
	public Controller[] getControllers(){
		final Controller[] pads = new Controller[state().getOrDefault("pads", 2f).intValue()];
		for(int i = 0; i<pads.length; i++){
			pads[i] = new Pad(i, new StandInRumbler(i));
		}
		return pads;
	}

	@Override
	public boolean isSupported(){
		return true;
	}
}
