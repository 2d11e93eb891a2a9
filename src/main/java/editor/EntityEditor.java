package editor;

import game.entities.Hierarchy;

import java.util.List;

public abstract class EntityEditor {
	
	/*
	 * TOKENS
	 */
	// (entity decal x y angle width texture priority)
	// (entity block-bullets x y)
	// (entity block-objects x y)
	// (entity spawner-boss x y)
	// (entity spawner-player x y)
	// (entity spawner-mana x y)
	public static EntityEditor readFromEntry(final List<String> entry) {
		// Index 1 names the kind and index 0 is not checked. Missing tokens, bad numbers or an
		// unknown priority name throw.
		String entity = entry.get(1);
		if(entity.equals("decal")) {
			float x = Float.parseFloat(entry.get(2));
			float y = Float.parseFloat(entry.get(3));
			// The file stores degrees, while EntityDecal works in radians.
			float angle = (float)Math.toRadians(Float.parseFloat(entry.get(4)));
			float size = Float.parseFloat(entry.get(5));
			String texture = entry.get(6);
			Hierarchy.Drawable.Priority priority = Hierarchy.Drawable.Priority.valueOf(entry.get(7));
			return new EntityDecal(x, y, angle, size, texture, priority, ImageTable.get(texture));
		} else if(EntitySpawner.isSpawner(entity)) {
			EntitySpawner.Type type = EntitySpawner.getType(entity);
			// Tiled coordinates must be integers, so "1.5" throws NumberFormatException.
			int x = Integer.parseInt(entry.get(2));
			int y = Integer.parseInt(entry.get(3));
			return new EntitySpawner(x, y, type);
		} else if(EntityBlock.isBlock(entity)) {
			boolean type = EntityBlock.isBlockBullets(entity);
			int x = Integer.parseInt(entry.get(2));
			int y = Integer.parseInt(entry.get(3));
			return new EntityBlock(x, y, type);
		} else {
			throw new IllegalArgumentException("Illegal token: " + entity);
		}
	}
	
	/*
	 * INSTANCES
	 */
	
	public abstract String toFileString();
	
}
