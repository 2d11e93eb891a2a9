package controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.FileExplorator;
import utils.SExpDecoder;

/**
 * Represents a controller configuration.
 * This class will read and write controls configuration.
 * It suggests to subclasses that they can be converted to {@link PlayerController}.
 *
 */
public abstract class ControllerConfiguration {
	/**
	 * Filled only by loadConfigurations, which appends without clearing, so each further call adds
	 * every readable file again.
	 */
	private static List<ControllerConfiguration> CONFIGURATIONS = new ArrayList<ControllerConfiguration>();
	/**
	 * Loads and read all configurations.
	 */
	public static void loadConfigurations(){
		// read all controllers
		List<String> paths = FileExplorator.listAllControllers();
		for(String path : paths){
			ControllerConfiguration config = read(path);
			if(config != null){
				CONFIGURATIONS.add(config);
			}
		}
		System.out.println("Loaded controllers, found " + CONFIGURATIONS.size() + " controllers.");
	}
	/**
	 * Gets the list of available configurations.
	 * @return an unmodifiable view of the loaded configurations.
	 */
	public static List<ControllerConfiguration> getAvailableConfigurations(){
		return Collections.unmodifiableList(CONFIGURATIONS);
	}
	
	/**
	 * Linear search in load order; the first configuration whose name equals the given one wins,
	 * and null means no match.
	 */
	public static ControllerConfiguration getConfiguration(String name){
		for(ControllerConfiguration config : getAvailableConfigurations()){
			if(config.getName().equals(name)){
				return config;
			}
		}
		return null;
	}
	
	/**
	 * Reading a controller, automatically select the kind of controller. 
	 * The SExp will be read only if no error occur in first phase of reading type.
	 * @param path path of sexp to read.
	 * @return an imported controller configuration, or null if an error occurs.
	 */
	private static ControllerConfiguration read(String path){
		// Each file is parsed twice: once here to find its type, then again by the chosen subclass
		// in read().
		try{
			SExpDecoder decoder = new SExpDecoder(path);
			ControllerConfiguration result = null;
			// Every entry is scanned, so if several type entries appear the last recognised one
			// decides the class; other values are ignored.
			for(List<String> entry : decoder.parse()){
				try{
					// Entries with fewer than two elements throw here and are skipped silently.
					String key = entry.get(0);
					String value = entry.get(1);
					if(key.equals("type")){
						// read just this to find what kind of controller it is.
						if(value.equals("keyboard")){
							result = new KeyboardConfiguration(path);
						}else if(value.equals("gamepad")){
							result = new GamepadConfiguration(path);
						}
					}
				}catch(Exception e){
					// malformed entries are ignored
				}
			}
			// With no recognised type entry, result is still null; the exception this raises is
			// caught below, so the file is logged and skipped.
			result.read();
			return result;
		}catch(Exception e){
			System.err.println("Error while reading " + path + " : " + e.getMessage());
			return null;
		}
	}
	private final String PATH;
	/**
	 * Creates a new ControllerConfiguration associated with file path.
	 * @param path may be null to create a controller with no file set.
	 */
	public ControllerConfiguration(String path){
		PATH = path;
	}
	
	/**
	 * Convert this configuration to a usable controller.
	 * @return a player controller, which may be a new instance.
	 */
	public abstract PlayerController createController();
	/**
	 * Reads the configuration file.
	 * @throws IOException
	 */
	public abstract void read() throws IOException;
	/**
	 * Writes the configuration file.
	 * @throws IOException
	 */
	public abstract void write() throws IOException;
	/**
	 * Gets the name of configuration
	 * @return the name of configuration
	 */
	public String getName(){
		return FileExplorator.getRessourceNameController(PATH);
	}
	/**
	 * Checks whether the other controller collide with this controller configuration.
	 * @param otherConfig
	 * @return whether there is a collision
	 */
	public abstract boolean collision(ControllerConfiguration otherConfig);
	/**
	 * Gets the path of this configuration
	 * @return the path to this configuration.
	 * @see FileExplorator
	 * @see ControllerConfiguration#ControllerConfiguration(String)
	 */
	public String getPath(){
		return PATH;
	}
}
