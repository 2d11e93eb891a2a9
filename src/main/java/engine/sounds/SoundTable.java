package engine.sounds;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SoundTable} is static collection which allows accessing {@link Sound}
 * easily thanks to its name.
 * 
 * @see {@link SoundTable#get(String)}
 * @see {@link SoundLoader}
 */
final public class SoundTable {

	private static final Map<String, Sound> HASHMAP = new HashMap<String, Sound>();

	/**
	 * Null sounds are ignored. On a duplicate name the first sound stays in the table.
	 */
	protected static void put(String name, Sound sound) {
		if (sound == null)
			return;

		if (!HASHMAP.containsKey(name))
			HASHMAP.put(name, sound);
		else
			System.err.println("Collision on " + name + ", overwriting.");

	}

	/**
	 * Gets a sound from its name.
	 * 
	 * @param string
	 *            the ID of a {@link Sound}
	 */
	public static Sound get(String string) {
		Sound sound = HASHMAP.get(string);
		// Unknown names fall back to the "error" sound instead of returning null.
		if (sound == null) {
			System.err.println("Sound not found: " + string);
			return get("error");
		}
		return sound;
	}

	/**
	 * Checks the existence of a sound.
	 */
	public static boolean exist(String string) {
		return HASHMAP.containsKey(string);
	}

	public static String[] getAllNames() {
		// Returns a new array each call, in the map's unspecified key order.
		return HASHMAP.keySet().toArray(new String[0]);
	}

	public static void destroy() {
		for (Sound sound : HASHMAP.values())
			sound.destroy();

	}

	private SoundTable() {
	}

}
