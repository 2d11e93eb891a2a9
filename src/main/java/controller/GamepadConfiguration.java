/*
 * Holds a gamepad's bindings as text and moves them between an s-expression file and memory. read
 * fills the six bindings from (key value) entries; write rewrites the whole file in the same form,
 * starting with "(type gamepad)", the entry ControllerConfiguration uses to pick this subclass
 * when loading. createController wraps this object in a GamepadController, which reads the
 * bindings on its polling thread and takes its on-screen text from getDescription.
 */
package controller;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import utils.LocalisedText;
import utils.SExpDecoder;

/**
 * Represents a gamepad configuration
 *
 */
public class GamepadConfiguration extends ControllerConfiguration{
	/**
	 * Turns a zero-based button index into one-based text for display: "0" gives "1" and "7" gives
	 * "8". Text that is not an integer, such as "x", comes back unchanged.
	 */
	public static String getDisplayName(String index){
		try{
			int i = Integer.parseInt(index);
			i = i + 1;
			return Integer.toString(i);
		}catch(NumberFormatException e){
			return index;
		}
	}
	
	/**
	 * Bindings are kept exactly as they appear in the file and stay null until read or a setter
	 * fills them.
	 */
	private String attackButton;
	private String spellButton;
	
	private String spellUpButton;
	private String spellDownButton;
	private String spellLeftButton;
	private String spellRightButton;
	
	
	public GamepadConfiguration(String path) {
		super(path);
	}


	@Override
	public PlayerController createController() {
		return new GamepadController(this);
	}

	@Override
	public void read() throws IOException {
		SExpDecoder decoder = new SExpDecoder(getPath());
		// Each entry is expected to hold a key then a value. An entry with fewer than two items
		// throws inside the try, is reported, and the loop moves on to the next entry. Unknown
		// keys are ignored, and if a key appears twice the later value wins.
		for(List<String> entry : decoder.parse()){
			try{
				String key = entry.get(0);
				String value = entry.get(1);
				if(key.equals("attack")){
					this.attackButton = value;
				}else if(key.equals("spell")){
					this.spellButton = value;
				}else if(key.equals("spellUp")){
					this.spellUpButton = value;
				}else if(key.equals("spellDown")){
					this.spellDownButton = value;
				}else if(key.equals("spellLeft")){
					this.spellLeftButton = value;
				}else if(key.equals("spellRight")){
					this.spellRightButton = value;
				}
			}catch(Exception e){
				System.err.println("Error while reading " + getPath() + ": " + e.getMessage());
			}
		}
	}


	@Override
	public void write() throws IOException {
		File configFile = new File(getPath());
		configFile.createNewFile();
		// Passing false truncates the file, so every binding is written again on each save.
		// createNewFile does nothing when the file already exists.
		OutputStreamWriter writer = new FileWriter(configFile, false);
		// Line order does not matter to read, which matches entries by key rather than by
		// position.
		final String NEWLINE = "\r\n";
		writer.write("(type gamepad)");
		writer.write(NEWLINE);
		writer.write("(attack ");
		writer.write(attackButton);
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spell ");
		writer.write(spellButton);
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spellUp ");
		writer.write(spellUpButton);
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spellDown ");
		writer.write(spellDownButton);
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spellLeft ");
		writer.write(spellLeftButton);
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spellRight ");
		writer.write(spellRightButton);
		writer.write(")");
		writer.close();
	}
	
	public String getIndexAttack(){
		return attackButton;
	}
	public void setIndexAttack(String index){
		attackButton = index;
	}
	private String getAttackDescription(){
		return getDisplayName(attackButton);
	}
	public String getIndexSpell(){
		return spellButton;
	}
	public void setIndexSpell(String index){
		spellButton = index;
	}
	public String getSpellDescription(){
		return getDisplayName(spellButton);
	}
	public String getIndexSpellUp(){
		return spellUpButton;
	}
	public void setIndexSpellUp(String index){
		this.spellUpButton = index;
	}
	public String getIndexSpellDown(){
		return spellDownButton;
	}
	public void setIndexSpellDown(String index){
		this.spellDownButton = index;
	}
	public String getIndexSpellLeft(){
		return spellLeftButton;
	}
	public void setIndexSpellLeft(String index){
		spellLeftButton = index;
	}
	public String getIndexSpellRight(){
		return spellRightButton;
	}
	public void setIndexSpellRight(String index){
		spellRightButton = index;
	}

	/**
	 * Returns false for any other configuration, so a gamepad setup is never reported as clashing.
	 */
	@Override
	public boolean collision(ControllerConfiguration otherConfig) {
		// there is no reason for many players to have the same controller.
		return false;
	}
	
	/**
	 * GamepadController picks these strings by position, so the order must stay: 0 move, 1 attack,
	 * 2 spell, 3 ready.
	 */
	public String[] getDescription(){
		return new String[]{
			LocalisedText.getStringFor("controlPadMove"),
			LocalisedText.getStringFor("controlAttack", this.getAttackDescription()),
			LocalisedText.getStringFor("controlSpell", this.getSpellDescription()),
			LocalisedText.getStringFor("controlReady", this.getAttackDescription(), this.getSpellDescription()),
		};
	}

}
