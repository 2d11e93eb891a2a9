package engine.sounds;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;

import main.LoadingHandler;

import org.newdawn.slick.openal.OggData;
import org.newdawn.slick.openal.OggDecoder;

import utils.FileExplorator;

/**
 * This class contains only static methods to load the sounds and populate the
 * {@link SoundTable}.
 * 
 * @see {@link SoundTable}
 */
final public class SoundLoader {

	/**
	 * Loads all the sounds to {@link SoundTable}
	 * 
	 * @param interruption
	 *            if this boolean is <code>true</code>, this method will abort
	 *            the execution
	 */
	public static void loadSounds(AtomicBoolean interruption, final LoadingHandler handler) {
		if (interruption.get())
			return;

		System.out.println("Loading sounds...");
		handler.update(0, LoadingHandler.State.sounds);

		// Sounds

		int i = 0;
		List<String> allSounds = FileExplorator.listSounds();
		// Pads the counter to the width of the total. With 250 sounds the format is "%03d",
		// printed as "007/250".
		String format = "%0" + Integer.toString(allSounds.size()).length() + "d";
		for (String path : allSounds) {

			// Breaking still runs hashSounds() below. The missing "error" check is skipped when
			// interrupted.
			if (interruption.get())
				break;

			String name = FileExplorator.getRessourceNameSound(path);

			FileInputStream fis = null;
			BufferedInputStream bis = null;

			try {
				// Ouvre un flux de lecture du fichier
				fis = new FileInputStream(path);
				bis = new BufferedInputStream(fis);

				OggDecoder decoder = new OggDecoder();
				OggData soundData = decoder.getData(bis);

				// Ajout du son
				Sound sound = new Sound(soundData.channels, soundData.data, soundData.rate);
				SoundTable.put(name, sound);

				// i only advances on a successful load, so failed files do not move the progress
				// ratio.
				System.out.println(String.format(Locale.US, format, ++i) + "/" + allSounds.size() + " " + name);

			} catch (Exception e) {
				System.err.println("Error while loading " + name + " : " + e.getMessage());
			}
			// Streams are closed after every file, whether decoding succeeded or not.
			try {
				if (fis != null)
					fis.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			float ratio = (float) i / (float) allSounds.size();
			handler.update(ratio, LoadingHandler.State.sounds);
		}

		// Hash sounds folders
		RandomSoundGenerator.hashSounds();

		// Final check
		if (!SoundTable.exist("error") && !interruption.get())
			throw new MissingResourceException("The error sound cannot be found.", "Sound", "error");

		handler.update(1, LoadingHandler.State.sounds);
	}

	private SoundLoader() {
	}

}
