/*
 * Keeps a static array of soundscape names taken from the files FileExplorator lists. It stays
 * empty until loadSoundscapes runs.
 */
package editor;

import java.util.ArrayList;
import java.util.List;

import utils.FileExplorator;

public final class SoundscapeTable {
	
	private static String[] allSoundscapes = {};
	
	public static String[] getAllSoundscapes() {
		return allSoundscapes;
	}
	
	public static void loadSoundscapes() {
		final List<String> paths = FileExplorator.listSoundscape();
		List<String> resultat = new ArrayList<>();
		for(final String path : paths) {
			String name = FileExplorator.getRessourceNameSoundscape(path);
			resultat.add(name);
		}
		// The array is replaced whole, so arrays returned earlier keep the old names.
		allSoundscapes = resultat.toArray(new String[] {});
	}
	
	private SoundscapeTable() {
		System.err.println("Tried instancing the SoundscapeTable static class.");
	}
	
}
