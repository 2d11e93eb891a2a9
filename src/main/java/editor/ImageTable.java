package editor;

import engine.texture.ImageConverter;

import extlibsrc.AlphanumComparator;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.FileExplorator;

/**
 * Class des textures. Cette class possede un {@link HashMap} des textures chargees avec leurs nom en {@link String} comme cle.
 * Concernant les textures animees, leurs nom seront suffixes par un {@code *} puis et par un ordre croissant en commencant par zero.
 *
 */
public final class ImageTable {
	/**
	 * Class utilitaire associant une image a son nom.
	 *
	 */
	public static class ImageStruct {
		public final Image IMAGE;
		public final String NAME;
		
		private ImageStruct(Image image, String name) {
			IMAGE = image;
			NAME = name;
		}
		
	}
	
	private static final Map<String, Image> HASHMAP = new HashMap<>();
	
	public static Image get(final String name) {
		Image texture = HASHMAP.get(name);
		if(texture == null)
			return get("error");
		else
			return texture;
	}
	
	/**
	 * Names are sorted with AlphanumComparator, so numbered frames come in numeric order.
	 */
	public static ImageStruct[] getAllTextures() {
		Set<String> keysSet = HASHMAP.keySet();
		String[] keys = keysSet.toArray(new String[] {});
		Arrays.sort(keys, new AlphanumComparator());
		List<ImageStruct> resultat = new ArrayList<>();
		for(String name : keys)
			resultat.add(new ImageStruct(get(name), name));
		return resultat.toArray(new ImageStruct[] {});
	}
	
	public static void loadTextures() {
		final List<String> paths = FileExplorator.listTextures();
		for(final String path : paths) {
			// Swaps the last four characters, which are the extension, for ".tex". If that file
			// exists, the image is loaded as an array of frames.
			final String texPath = path.substring(0, path.length() - 4) + ".tex";
			final String name = FileExplorator.getRessourceNameTexture(path);
			try {
				if(new File(texPath).exists())
					put(name, ImageConverter.convertImageToEditorImageArray(path, texPath));
				else
					put(name, ImageConverter.convertImageToAEditorImage(path));
			} catch(Exception e) {
				// A failing file is logged and skipped, and loading goes on.
				ConsoleHandler.warning("Error while loading " + name + " : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Null images are ignored. The first image put under a name wins.
	 */
	private static void put(String name, Image texture) {
		if(texture == null) return;
		if(!HASHMAP.containsKey(name))
			HASHMAP.put(name, texture);
	}
	
	/**
	 * Frames are stored as name*0, name*1, and so on.
	 */
	private static void put(String name, Image[] textures) {
		for(int i = 0; i < textures.length; i++)
			put(name + "*" + i, textures[i]);
	}
	
	private ImageTable() {
		ConsoleHandler.error("Tried instancing the ImageTable static class.");
	}
	
}
