package game.world;

import engine.sounds.Sound;
import engine.sounds.SoundFX;
import engine.sounds.SoundTable;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;

import utils.FileExplorator;
import utils.SExpDecoder;

/** Soundscape.
 * 
 * Class for storing a loop, a set of random sounds,
 * and a sound FX.
 */
public class Soundscape {
	
	private static final Random GEN_RAND = new Random();

	/**
	 * Filled by loadSoundscapes, which must run before get.
	 */
	private static final Map<String, Soundscape> SOUNDSCAPES_TABLE = new HashMap<String, Soundscape>(); 
	
	/** Load every Soundscape file. A soundscape named 'default' must exist. */
	public static void loadSoundscapes() {
		
		// A later file with the same name replaces the earlier one.
		for (String path:FileExplorator.listSoundscape()) {
			String name = FileExplorator.getRessourceNameSoundscape(path);
			
			try {
				Soundscape soundscape = Soundscape.read(path);
				SOUNDSCAPES_TABLE.put(name, soundscape);
				
			} catch (IOException e) {
				// A file that fails to read is logged and skipped, and loading continues.
				System.err.println("Error while loading " + path + ": " + e.getMessage());
			}
			
		}
		
		// Check if default exists
		if (!SOUNDSCAPES_TABLE.containsKey("default")) {
			// Also thrown when a default file exists but could not be read.
			throw new MissingResourceException("The default soundscape cannot be found.", "Soundscape", "default");
			
		}
		
		System.out.println("Loaded soundscapes, found " + SOUNDSCAPES_TABLE.size() + " soundscapes.");
		
	}
	
	/** Returns the Soundscape with the given name. */
	public static Soundscape get(String name) {
		Soundscape result = SOUNDSCAPES_TABLE.get(name);
		
		if (result == null) {
			System.err.println("Soundscape not found: " + name);
			// Unknown names fall back to the default soundscape.
			return SOUNDSCAPES_TABLE.get("default");
			
		} else {
			return result;
		}
		
	}
	
	// Read the .soundscape file
	private static Soundscape read(String path) throws IOException {
		// Temporary variables
		Sound loop = SoundTable.get("blank");
		float loopGain = 1;
		float loopPitch = 1;
		
		List<Sound> randoms = new LinkedList<Sound>();
		float randomGain = 1;
		float randomPitch = 1;
		float randomMinTime = 0;
		float randomMaxTime = 0;
		
		SoundFX soundFX = SoundFX.nothing;
		
		SExpDecoder decoder = new SExpDecoder(path);
		
		// Each entry has its own try, so a bad entry is logged and skipped and the rest still
		// apply. Repeated loop or fx entries: the last one wins. Repeated random entries add
		// sounds, but keep only the last timing, gain and pitch.
		for(List<String> entry:decoder.parse()) {
			try {
				String token = entry.get(0);
				
				// Form: (loop gain pitch sound). The sound is set before the numbers are parsed,
				// so a bad number keeps the new sound with the earlier gain and pitch.
				if (token.equals("loop")) {
					String gain = entry.get(1);
					String pitch = entry.get(2);
					String sound = entry.get(3);
					loop = SoundTable.get(sound);
					loopGain = Float.parseFloat(gain);
					loopPitch = Float.parseFloat(pitch);
					
				} else if (token.equals("random")) {
					String minTime = entry.get(1);
					String maxTime = entry.get(2);
					String gain = entry.get(3);
					String pitch = entry.get(4);
					randomMinTime = Float.parseFloat(minTime);
					randomMaxTime = Float.parseFloat(maxTime);
					randomGain = Float.parseFloat(gain);
					randomPitch = Float.parseFloat(pitch);
					for (String sound:entry.subList(5, entry.size())) {
						randoms.add(SoundTable.get(sound));
					}
					
				} else if (token.equals("fx")) {
					String fx = entry.get(1);
					soundFX = SoundFX.parseSoundFX(fx);
					
				} else {
					// Caught just below, so an unknown token is only logged.
					throw new IOException("Illegal token: " + token);
					
				}
				
			} catch (Exception e) {
				System.err.println("Error while reading " + path + ": " + e.getMessage());
				
			}
		}
		
		// Use a blank sound when no random sound is given
		if (randoms.size() == 0) {
			randoms.add(SoundTable.get("blank"));
		}
		
		return new Soundscape(
				loop,
				loopGain,
				loopPitch,
				randoms,
				randomGain,
				randomPitch,
				randomMinTime,
				randomMaxTime,
				soundFX
				);
	}
	
	
	private final Sound LOOP;
	private final float LOOP_GAIN;
	private final float LOOP_PITCH;
	
	private final Sound[] RANDOMS;
	private final float RANDOM_GAIN;
	private final float RANDOM_PITCH;
	private final float RANDOM_MIN_TIME;
	private final float RANDOM_MAX_TIME;
	
	private final SoundFX SOUND_FX;
	
	private Soundscape(
			Sound loop,
			float loopGain,
			float loopPitch,
			List<Sound> randoms,
			float randomGain,
			float randomPitch,
			float randomMinTime,
			float randomMaxTime,
			SoundFX soundFX) {
		
		LOOP = loop;
		LOOP_GAIN = loopGain;
		LOOP_PITCH = loopPitch;
		
		RANDOMS = randoms.toArray(new Sound[0]);
		RANDOM_GAIN = randomGain;
		RANDOM_PITCH = randomPitch;
		RANDOM_MIN_TIME = randomMinTime;
		RANDOM_MAX_TIME = randomMaxTime;
		
		SOUND_FX = soundFX;
		
	}
	
	/** Loop sound associated with this Soundscape. */
	public Sound getLoop() {
		return LOOP;
	}
	
	/** Loop gain associated with this Soundscape. */
	public float getLoopGain() {
		return LOOP_GAIN;
	}
	
	/** Loop pitch associated with this Soundscape. */
	public float getLoopPitch() {
		return LOOP_PITCH;
	}
	
	/** Whether this Soundscape has random sounds. */
	public boolean hasRandomSounds() {
		if (RANDOMS.length > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Returns a random sound associated with this Soundscape. */
	public Sound getARandomSound() {
		return RANDOMS[GEN_RAND.nextInt(RANDOMS.length)];
	}
	
	/** Random sounds gain associated with this Soundscape. */
	public float getRandomSoundsGain() {
		return RANDOM_GAIN;
	}
	
	/** Random sounds pitch associated with this Soundscape. */
	public float getRandomSoundsPitch() {
		return RANDOM_PITCH;
	}
	
	/** Returns the SoundFX associated with this Soundscape. */
	public SoundFX getSoundFX() {
		return SOUND_FX;
	}
	
	/** Interval between two random sounds.
	 * @return interval in second.
	 */
	public float getRandomSoundsInterval() {
		// Uniform in [min, max). For example, min 2 and max 5 give between 2 and 5 seconds.
		return (RANDOM_MAX_TIME - RANDOM_MIN_TIME) * GEN_RAND.nextFloat() + RANDOM_MIN_TIME;
	}
}
