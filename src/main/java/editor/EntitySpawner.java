/*
 * A grid spawner of type boss, player or mana. The static checks map a token such as spawner-mana
 * to its Type, and that Type picks both the token written back and the editor image.
 */
package editor;

import editor.ui.RessourcesHandler;

import java.awt.Image;

public class EntitySpawner extends EntityTiled {
	
	private final Type TYPE;
	
	public static boolean isSpawner(final String entity) {
		if(entity.equals("spawner-boss") || entity.equals("spawner-player") || entity.equals("spawner-mana")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Type getType(final String entity) {
		if(entity.equals("spawner-boss")) {
			return Type.boss;
		} else if(entity.equals("spawner-player")) {
			return Type.player;
		} else if(entity.equals("spawner-mana")) {
			return Type.mana;
		}
		// Unmatched strings give null; EntityEditor.readFromEntry calls isSpawner first, so it
		// only passes the three known tokens.
		return null;
	}
	
	public EntitySpawner(final int x, final int y, final Type type) {
		super(x, y);
		TYPE = type;
	}
	
	@Override
	public String toFileString() {
		// The enum constant names double as token suffixes, so Type.mana writes (entity
		// spawner-mana X Y).
		return "(entity spawner-" + TYPE.toString() + " " + X + " " + Y +  ")";
	}
	
	public Type getType() {
		return TYPE;
	}
	
	@Override
	public Image getRepresentation() {
		switch (TYPE) {
		case boss: return RessourcesHandler.entitySpawnerBoss.getImage();
		case player: return RessourcesHandler.entitySpawnerPlayer.getImage();
		case mana: return RessourcesHandler.entitySpawnerMana.getImage();
		default: return null;
		}
	}
	
	public enum Type {
		boss,
		player,
		mana
	}
	
}
