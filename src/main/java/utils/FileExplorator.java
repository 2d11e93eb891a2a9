/*
 * Walks the game's resource folders recursively, collects absolute file paths and keeps those
 * whose lowercase name ends with the wanted extension. Controller, soundscape, map and full
 * listings come back sorted with AlphanumComparator. Textures and sounds come back shuffled, in a
 * new order on each call. The getRessourceName methods turn one of those absolute paths back into
 * a name relative to its folder, so they need the configured folder path to match the start of the
 * absolute path exactly, separator included.
 */
package utils;

import extlibsrc.AlphanumComparator;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import main.Configuration;

public final class FileExplorator{

	public static List<String> listAllControllers(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePathControllers), resultat, true);
		// Removing through the iterator leaves the remaining entries in their sorted order.
		for(Iterator<String> iter = resultat.iterator(); iter.hasNext();){
			final String next = iter.next();
			if(!isController(next)){
				iter.remove();
			}
		}
		return resultat;
	}

	public static List<String> listTextures(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePathTextures), resultat, false);
		for(Iterator<String> iter = resultat.iterator(); iter.hasNext();){
			final String next = iter.next();
			if(!isImage(next)){
				iter.remove();
			}
		}
		return resultat;
	}

	public static List<String> listSounds(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePathSounds), resultat, false);
		for(Iterator<String> iter = resultat.iterator(); iter.hasNext();){
			final String next = iter.next();
			if(!isSound(next)){
				iter.remove();
			}
		}
		return resultat;
	}

	public static List<String> listSoundscape(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePathSoundscapes), resultat, true);
		for(Iterator<String> iter = resultat.iterator(); iter.hasNext();){
			final String next = iter.next();
			if(!isSoundscape(next)){
				iter.remove();
			}
		}
		return resultat;
	}

	public static List<String> listMaps(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePathMaps), resultat, true);
		for(Iterator<String> iter = resultat.iterator(); iter.hasNext();){
			final String next = iter.next();
			if(!isMap(next)){
				iter.remove();
			}
		}
		return resultat;
	}

	public static List<String> listAllFiles(){
		final List<String> resultat = new LinkedList<>();
		listing(new File(Configuration.gamePath), resultat, true);
		return resultat;
	}

	public static String getRessourceNameController(String fileName){
		// The path must start with the controllers folder and contain a dot after it, or substring
		// throws.
		return fileName.substring(Configuration.gamePathControllers.length(), fileName.lastIndexOf(".")).replace(File.separatorChar, '/');
	}

	public static String getRessourceNameTexture(String fileName){
		return fileName.substring(Configuration.gamePathTextures.length(), fileName.lastIndexOf(".")).replace(File.separatorChar, '/');
	}

	public static String getRessourceNameSound(String fileName){
		return fileName.substring(Configuration.gamePathSounds.length(), fileName.lastIndexOf(".")).replace(File.separatorChar, '/');
	}

	public static String getRessourceNameSoundscape(String fileName){
		return fileName.substring(Configuration.gamePathSoundscapes.length(), fileName.lastIndexOf(".")).replace(File.separatorChar, '/');
	}

	public static String getRessourceNameMap(String fileName){
		// Cuts off the folder prefix and the last extension, then uses '/' as the separator: with
		// the folder C:\game\maps\ the path C:\game\maps\city\docks.map gives city/docks. A path
		// with no dot throws, since lastIndexOf returns -1.
		return fileName.substring(Configuration.gamePathMaps.length(), fileName.lastIndexOf(".")).replace(File.separatorChar, '/');
	}

	private static void recListing(File file, List<String> paths){
		// A missing root is neither a file nor a directory, so the list stays empty.
		if(file.isFile()){
			paths.add(file.getAbsolutePath());
		}else if(file.isDirectory()){
			for(File tempFile : file.listFiles()){
				recListing(tempFile, paths);
			}
		}
	}

	private static void listing(File file, List<String> paths, boolean sort){
		recListing(file, paths);
		// There is no "imbricated sorting", the full paths are sorted as a flat list
		if(sort){
			Collections.sort(paths, new AlphanumComparator());
		}else{
			Collections.shuffle(paths);
		}
	}

	private static boolean isController(String file){
		return file.toLowerCase().endsWith("");
	}

	/**
	 * Case is ignored, so Wall.PNG is kept.
	 */
	private static boolean isImage(String file){
		return file.toLowerCase().endsWith(".png");
	}

	private static boolean isSound(String file){
		return file.toLowerCase().endsWith(".ogg");
	}

	private static boolean isSoundscape(String file){
		return file.toLowerCase().endsWith(".soundscape");
	}

	private static boolean isMap(String file){
		return file.toLowerCase().endsWith(".map");
	}

	private FileExplorator(){
		// nothing to do
	}

}
