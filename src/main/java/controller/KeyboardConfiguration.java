/*
 * Stores six keyboard bindings as LWJGL key codes and converts them to key names and back when
 * using the s-expression file. read maps each known entry through Keyboard.getKeyIndex; write maps
 * each code back through Keyboard.getKeyName and starts with "(type keyboard)", which
 * ControllerConfiguration's loader uses to choose this class. collision reports whether any code
 * here equals any code in another keyboard configuration. getDescription and toString turn the
 * codes into readable text, and createController hands this object to a KeyboardController.
 */
package controller;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.lwjgl.input.Keyboard;

import utils.LocalisedText;
import utils.SExpDecoder;

/**
 * Describes the keyboard configuration.
 *
 */
public class KeyboardConfiguration extends ControllerConfiguration{
	/**
	 * Codes are ints and start at 0, so a key missing from the file leaves its binding at 0.
	 */
	private int upIndex;
	private int downIndex;
	private int leftIndex;
	private int rightIndex;
	private int attackIndex;
	private int spellIndex;

	
	public KeyboardConfiguration(String path) {
		super(path);
	}


	@Override
	public PlayerController createController() {
		return new KeyboardController(this);
	}

	@Override
	public void read() throws IOException {
		SExpDecoder decoder = new SExpDecoder(getPath());
		// Entries shorter than two items throw inside the try, are reported, and are skipped. Keys
		// other than the six moves and actions are ignored, and a repeated key keeps the last
		// value read.
		for(List<String> entry : decoder.parse()){
			try{
				String key = entry.get(0);
				String value = entry.get(1);
				if(key.equals("moveUp")){
					this.upIndex = Keyboard.getKeyIndex(value);
				}else if(key.equals("moveDown")){
					this.downIndex = Keyboard.getKeyIndex(value);
				}else if(key.equals("moveLeft")){
					this.leftIndex = Keyboard.getKeyIndex(value);
				}else if(key.equals("moveRight")){
					this.rightIndex = Keyboard.getKeyIndex(value);
				}else if(key.equals("attack")){
					this.attackIndex = Keyboard.getKeyIndex(value);
				}else if(key.equals("spell")){
					this.spellIndex = Keyboard.getKeyIndex(value);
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
		// Opening with false truncates the file, so each save rewrites all six bindings.
		OutputStreamWriter writer = new FileWriter(configFile, false);
		// read matches entries by key, so the line order written here is only for readability.
		final String NEWLINE = "\r\n";
		writer.write("(type keyboard)");
		writer.write(NEWLINE);
		writer.write("(moveUp ");
		writer.write(Keyboard.getKeyName(this.upIndex));
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(moveDown ");
		writer.write(Keyboard.getKeyName(this.downIndex));
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(moveLeft ");
		writer.write(Keyboard.getKeyName(this.leftIndex));
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(moveRight ");
		writer.write(Keyboard.getKeyName(this.rightIndex));
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(attack ");
		writer.write(Keyboard.getKeyName(this.attackIndex));
		writer.write(")");
		writer.write(NEWLINE);
		writer.write("(spell ");
		writer.write(Keyboard.getKeyName(this.spellIndex));
		writer.write(")");
		writer.close();
	}
	
	public int getIndexUp(){
		return upIndex;
	}
	public void setIndexUp(int index){
		this.upIndex = index;
	}
	public int getIndexDown(){
		return downIndex;
	}
	public void setIndexDown(int index){
		this.downIndex = index;
	}
	
	public int getIndexLeft(){
		return leftIndex;
	}
	public void setIndexLeft(int index){
		this.leftIndex = index;
	}
	public int getIndexRight(){
		return rightIndex;
	}
	public void setIndexRight(int index){
		this.rightIndex = index;
	}
	public int getIndexAttack(){
		return attackIndex;
	}
	public void setIndexAttack(int index){
		this.attackIndex = index;
	}
	public int getIndexSpell(){
		return spellIndex;
	}
	public void setIndexSpell(int index){
		this.spellIndex = index;
	}


	@Override
	public String toString(){
		// Names are joined in the order up, down, left, right, attack, spell, separated by ", ".
		String result = 	  Keyboard.getKeyName(this.upIndex)
							+", "+Keyboard.getKeyName(this.downIndex)
							+", "+Keyboard.getKeyName(this.leftIndex)
							+", "+Keyboard.getKeyName(this.rightIndex)
							+", "+Keyboard.getKeyName(this.attackIndex)
							+", "+Keyboard.getKeyName(this.spellIndex);
		return result;
	}


	/**
	 * Compares every code here with every code in the other keyboard configuration, 36 pairs in
	 * all, and returns on the first match. If this attack key and the other's moveUp key share
	 * code 57, the result is true even though the actions differ. Two configurations that were
	 * never read both hold 0 and therefore collide. A configuration of any other type gives false.
	 */
	@Override
	public boolean collision(ControllerConfiguration otherConfig) {
		// brute force comparison of every key pair
		if(otherConfig instanceof KeyboardConfiguration){
			KeyboardConfiguration otherConfigKeyboard = (KeyboardConfiguration)otherConfig;
			int[] thisArray = this.getConfig();
			int[] otherArray = otherConfigKeyboard.getConfig();
			for(int thisIndex : thisArray){
				for(int otherIndex : otherArray){
					if(thisIndex == otherIndex){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gets the configuration as an array of integer.
	 * @return a new array of configuration.
	 */
	private int[] getConfig(){
		// Returns a new array on each call, so callers cannot change the fields through it.
		return new int[]{upIndex, downIndex, leftIndex, rightIndex, attackIndex, spellIndex};
	}
	
	public String[] getDescription(){
		// The move template gets its keys in the order up, left, down, right, which differs from
		// the field order. Positions 0 to 3 of the result hold move, attack, spell and ready, the
		// same layout GamepadConfiguration uses.
		return new String[]{
			LocalisedText.getStringFor("controlKeyMove",
					Keyboard.getKeyName(this.upIndex),
					Keyboard.getKeyName(this.leftIndex),
					Keyboard.getKeyName(this.downIndex),
					Keyboard.getKeyName(this.rightIndex)),
			LocalisedText.getStringFor("controlAttack",Keyboard.getKeyName(this.attackIndex)),
			LocalisedText.getStringFor("controlSpell", Keyboard.getKeyName(this.spellIndex)),
			LocalisedText.getStringFor("controlReady", Keyboard.getKeyName(this.attackIndex), Keyboard.getKeyName(this.spellIndex)),
		};
	}

}
