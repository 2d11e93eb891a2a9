/*
 * Holds game-wide settings as static fields: fixed constants, folder paths under the user's home
 * directory, and user options saved as one "(key value)" line each in config.txt. init must run
 * first. It builds the paths and applies defaults, creates the file if it is missing, then lays
 * the file's values over the defaults. A stored reDownload request becomes the one-shot
 * launchReDownload flag before init rewrites the file. writeConfigFile, also called by konami,
 * writes every option back in the format loadConfigFile reads.
 */
package main;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GLContext;

import utils.SExpDecoder;

/**
 * Contient tous les paramètres du jeu afin que d'autres classes puissent les utiliser et les modifier
 */
public final class Configuration {

	// Identité
	public static final String	GAME_NAME			= "PinkPoint";
	public static final String	GAME_NAME_SIMPLE	= "pinkpoint";
	public static final String	MANIFEST_NAME		= "log.xml";
	public static final String	FOLDER_NAME			= "pinkpoint";
	public static final String	CONFIG_NAME			= "config.txt";

	// Paramètres
	public static final float	MAX_DELTATIME		= 0.04f;
	public static final float	DOPPLER_FACTOR		= 6;
	public static final int	MENU_FPS		= 60;
	
	public static final long	MENU_INACTIVE_SLEEP	= 20;
	public static final long	VSYNC_MARGIN		= 5;

	// Chemin d'accès
	public static String		gamePath;
	public static String		gamePathControllers;
	public static String		gamePathFonts;
	public static String		gamePathLanguages;
	public static String		gamePathMaps;
	public static String		gamePathScreenshots;
	public static String		gamePathShaders;
	public static String		gamePathSounds;
	public static String		gamePathSoundscapes;
	public static String		gamePathTextures;

	// Serveur de téléchargement
	public static String		downloadServer;

	/** Délai entre le rendu de deux images, en millisecondes */
	public static long			screenPeriod;

	// Variables de configuration
	public static final long	LAUNCH				= System.currentTimeMillis();
	/**
	 * Stays -1 when the file has no lastLaunch entry.
	 */
	public static long			lastLaunch;
	public static int			version;
	public static Locale		locale;
	public static boolean		isLowFXEnabled;
	public static float			soundEffectVolume;
	public static boolean		isBloodEnabled;
	public static boolean		reDownload;
	/**
	 * Set only by init, from a saved reDownload request; it is not saved itself.
	 */
	public static boolean		launchReDownload	= false;
	public static boolean		isFullscreen;
	public static boolean		canFullscreen		= true;
	public static boolean		isHardcore;
	public static int			debugMode;

	// Constantes de rendu du menu
	public static final int		MENU_WIDTH			= 932;
	public static final int		MENU_HEIGHT			= 64 * 9;									// 576
	
	/**
	 * Toggles hardcore mode and saves it at once; relies on init having set gamePath and on the
	 * sound table being able to supply the bell sound.
	 */
	public static void konami() {
		isHardcore = !isHardcore;
		writeConfigFile();
		Sound feedback = SoundTable.get("ui/clock_bell");
		feedback.play(2, false, 1f, 1f);
	}
	
	public static boolean shouldFullscreen() {
		// Fullscreen needs both the user's choice and canFullscreen.
		return isFullscreen && canFullscreen;
	}
	
	/**
	 * Calcule le temps d'une frame en millisecondes
	 * @param frequency
	 */
	public static void initFrequency(int frequency) {
		// Integer division: 60 gives 16 ms, not 16.67, and a frequency of 0 throws
		// ArithmeticException.
		screenPeriod = 1000 / frequency;
	}

	/**
	 * Charge les variables de configuration à partir du fichier de configuration
	 */
	public static void init(String[] args) {
		gamePath = computeGamePath();
		gamePathControllers = gamePath + "controllers" + File.separatorChar;
		gamePathFonts = gamePath + "fonts" + File.separatorChar;
		gamePathLanguages = gamePath + "languages" + File.separatorChar;
		gamePathMaps = gamePath + "maps" + File.separatorChar;
		gamePathScreenshots = gamePath + "screenshots" + File.separatorChar;
		gamePathShaders = gamePath + "shaders" + File.separatorChar;
		gamePathSounds = gamePath + "sounds" + File.separatorChar;
		gamePathSoundscapes = gamePath + "soundscapes" + File.separatorChar;
		gamePathTextures = gamePath + "textures" + File.separatorChar;
		// The system property, when set, replaces the built-in download server.
		downloadServer = System.getProperty("pinkpoint.downloadServer", "http://files.example/download/");

		// Defaults go in first, so keys that are missing or unreadable in the file keep them.
		loadDefaultConfig();

		try {
			File configFile = new File(gamePath + CONFIG_NAME);
			File configDir = configFile.getParentFile();
			// mkdirs creates the pinkpoint folder on a first run before the empty file is created.
			if (!configFile.exists()) {
				System.out.println("Configuration file cannot be found, creating a new one.");
				configDir.mkdirs();
				configFile.createNewFile();
			}

			loadConfigFile();
			System.out.println("Loaded configuration file.");

		} catch (IOException e) {
			System.err.println("An error occured while loading configuration file. " + e.getMessage());
		}

		// Turns the saved request into a flag for this launch only and clears the saved one, so
		// the rewrite below stores false and the next launch does not download again.
		if (reDownload) {
			launchReDownload = true;
			reDownload = false;
		}

		// Always rewrites the file, which fills in every key and records LAUNCH as the new
		// lastLaunch.
		writeConfigFile();

	}
	
	public static ContextCapabilities getSupport() {
		return GLContext.getCapabilities();
	}

	private static void loadDefaultConfig() {
		lastLaunch = -1;
		version = 0;
		locale = Locale.getDefault();
		isLowFXEnabled = false;
		soundEffectVolume = 1;
		isBloodEnabled = true;
		reDownload = false;
		isFullscreen = true;
		isHardcore = false;
		debugMode = 0;
	}

	/**
	 * Each entry is read as key then value; the try sits inside the loop, so an unknown key, a bad
	 * number or a missing element only skips that entry.
	 */
	private static void loadConfigFile() throws IOException {
		SExpDecoder decoder = new SExpDecoder(gamePath + CONFIG_NAME);
		String key;
		String value;
		for (List<String> entry : decoder.parse()) {
			try {
				key = entry.get(0);
				value = entry.get(1);
				// The value must equal a Locale's toString form exactly, for example "fr_FR"; with
				// no match the exception keeps the previous locale.
				if (key.equals("locale")) {
					Locale currentBest = null;
					for (Locale newLocale : Locale.getAvailableLocales()) {
						if (newLocale.toString().equals(value)) {
							currentBest = newLocale;
							break;
						}
					}
					if (currentBest == null) throw new IOException("Couldn't find a match for : " + value);
					locale = currentBest;
				} else if (key.equals("lastLaunch")) {
					lastLaunch = Long.parseLong(value);
				} else if (key.equals("version")) {
					version = Integer.parseInt(value);
				} else if (key.equals("isLowFXEnabled")) {
					// parseBoolean never throws: any value other than "true", in any case, reads
					// as false.
					isLowFXEnabled = Boolean.parseBoolean(value);
				} else if (key.equals("soundEffectVolume")) {
					soundEffectVolume = Float.parseFloat(value);
				} else if (key.equals("isBloodEnabled")) {
					isBloodEnabled = Boolean.parseBoolean(value);
				} else if (key.equals("reDownload")) {
					reDownload = Boolean.parseBoolean(value);
				} else if (key.equals("isFullscreen")) {
					isFullscreen = Boolean.parseBoolean(value);
				} else if (key.equals("isHardcore")) {
					isHardcore = Boolean.parseBoolean(value);
				} else if (key.equals("debugMode")) {
					debugMode = Integer.parseInt(value);
				} else {
					throw new IOException("Illegal token: " + key);
				}
			} catch (Exception e) {
				System.err.println("An error occured while reading configuration file. " + e.getMessage());
			}
		}
	}

	/**
	 * Réécrit le fichier de configuration
	 */
	public static void writeConfigFile() {
		try {
			File configFile = new File(gamePath + CONFIG_NAME);
			// Opened without append, so the whole file is replaced; entries are CRLF-separated and
			// the last one has no line break.
			OutputStreamWriter writer = new FileWriter(configFile, false);
			String NEWLINE = "\r\n";

			writer.write("(lastLaunch ");
			// LAUNCH is written, not lastLaunch, so the file records the start time of the current
			// run.
			writer.write(Long.toString(LAUNCH));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(version ");
			writer.write(Integer.toString(version));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(locale ");
			writer.write(locale.toString());
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(isLowFXEnabled ");
			writer.write(Boolean.toString(isLowFXEnabled));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(soundEffectVolume ");
			writer.write(Float.toString(soundEffectVolume));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(isBloodEnabled ");
			writer.write(Boolean.toString(isBloodEnabled));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(reDownload ");
			writer.write(Boolean.toString(reDownload));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(isFullscreen ");
			writer.write(Boolean.toString(isFullscreen));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(isHardcore ");
			writer.write(Boolean.toString(isHardcore));
			writer.write(")");
			writer.write(NEWLINE);

			writer.write("(debugMode ");
			writer.write(Integer.toString(debugMode));
			writer.write(")");

			writer.close();

			System.out.println("Rewrited configuration file.");
		} catch (IOException e) {
			System.err.println("An error occured while rewriting configuration file. " + e.getMessage());
		}
	}

	private static String computeGamePath() {
		// For a home directory "/home/u" the result is "/home/u/pinkpoint/"; the separator is
		// added only when the home path lacks a trailing one.
		String path = System.getProperty("user.home");
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		path = path + FOLDER_NAME + File.separatorChar;
		return path;
	}

	/**
	 * Private constructor: the class only holds static members.
	 */
	private Configuration() {}
}
