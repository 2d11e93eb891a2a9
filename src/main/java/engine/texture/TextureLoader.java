package engine.texture;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;

import main.LoadingHandler;

import utils.FileExplorator;

/**
 * <code>TextureLoader</code> gère le chargement des textures.
 * 
 */
public final class TextureLoader {
	
	/**
	 * Charge toutes les textures listées par <code>FileExplorator</code>.
	 * @param interruption Doit être utilisé si le chargement est fait dans un thread à part. Si mis à <code>true</code>, le chargement s'arretera.
	 * @param handler Un <code>LoadingHandler</code> pour récuper l'état du chargement.
	 */
	public static void loadTextures(AtomicBoolean interruption, LoadingHandler handler) {
		// Interruption is checked before starting and between files. A file that is already
		// loading always finishes.
		if(interruption.get()) return;
		System.out.println("Loading textures...");
		handler.update(0.0f, LoadingHandler.State.textures);
		int i= 0;
		List<String> allTextures = FileExplorator.listTextures();
		// The counter is zero-padded to the width of the total. For example, 120 textures give
		// "%03d", printed as "007/120".
		int nb = Integer.toString(allTextures.size()).length();
		final String format = "%0" + nb + "d";
		for(String path:allTextures) {
			if(interruption.get()) {
				break;
			}
			// Assumes a four-character extension: "a/b.png" becomes "a/b.tex".
			String texPath = path.substring(0, path.length() - 4) + ".tex";
			String name = FileExplorator.getRessourceNameTexture(path);
			try {
				if(new File(texPath).exists()) {
					TextureTable.put(name, ImageConverter.convertImageToTextureArray(path, texPath));
				}
				else {
					TextureTable.put(name, ImageConverter.convertImageToATexture(path));
				}
				// i only counts successful loads, so failed files do not advance the progress
				// ratio.
				System.out.println(String.format(Locale.US, format, ++i) + "/" + allTextures.size() + " " + name);
			}
			catch(Exception e) {
				System.err.println("Error while loading " + name + " : " + e.getMessage());
			}
			float ratio = (float) i / (float) allTextures.size();
			handler.update(ratio, LoadingHandler.State.textures);
		}
		// TextureTable.get falls back to "error", so it must exist. A split image stores
		// "error*0", which does not satisfy this check. The check is skipped when loading was
		// interrupted.
		if(!TextureTable.exist("error") && !interruption.get()) {
			throw new MissingResourceException("The error texture cannot be found.", "Texture", "error");
		}
		handler.update(1.0f, LoadingHandler.State.textures);
	}
	
	private TextureLoader() { /* Can't be instantiated. */ }
}
