/*
 * Holds an editable map as a 256-by-256 grid of tiles, a matching grid of single-tile entities and
 * a list of decals, with each grid addressed by signed byte coordinates shifted into array
 * indices. openMap fills a new instance from an S-expression file, and the get, put and blank
 * methods edit single cells. writeMap saves tiles, then decals, then tiled entities, ending the
 * first two sections with an empty line.
 */
package editor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.SExpDecoder;

public class GameMapEditor implements Iterable<GameMapEditor.Tile> {
	
	/**
	 * Each parsed entry is handled on its own. An entry with a bad number, too few elements or an
	 * unknown first token is logged and skipped, so a partly broken file still gives a map with
	 * the rest of its content. Byte.parseByte rejects values outside -128..127 in the same way.
	 */
	public static GameMapEditor openMap(File src) throws IOException {
		GameMapEditor resultat = new GameMapEditor();
		final SExpDecoder decoder = new SExpDecoder(src.getAbsolutePath());
		for(List<String> entry : decoder.parse()) {
			try{
				String token = entry.get(0);
				if(token.equals("tile")) {
					byte x = Byte.parseByte(entry.get(1));
					byte y = Byte.parseByte(entry.get(2));
					String tex = entry.get(3);
					int orientation = Integer.parseInt(entry.get(4));
					// A sixth element is the soundscape. Without it the tile keeps the
					// constructor's default, which matches the five-element form toFileString
					// writes.
					if(entry.size() == 5)
						resultat.putMapTile(new Tile(tex, x, y, orientation));
					else {
						Tile tile = new Tile(tex, x, y, orientation);
						tile.soundscape = entry.get(5);
						resultat.putMapTile(tile);
					}
				} else if(token.equals("entity")) {
					final EntityEditor entity = EntityEditor.readFromEntry(entry);
					// Entities that are neither tiled nor decals are dropped without a message. A
					// tiled entity replaces any one already at its cell.
					if(entity instanceof EntityTiled) {
						EntityTiled tiled = (EntityTiled) entity;
						resultat.ENTITY_MAP[byteToCoord(tiled.X)][byteToCoord(tiled.Y)] = tiled;
					} else if(entity instanceof EntityDecal) {
						resultat.DECAL_LIST.add((EntityDecal) entity);
					}
				} else
					throw new IOException("Illegal token: " + token);
			} catch(Exception e) {
				ConsoleHandler.error("Error while reading a map: " + e.getMessage());
			}
		}
		return resultat;
	}
	
	// Convertit une coordonnee signee (-128..127) en indice de tableau (0..255)
	private static int byteToCoord(byte number) {
		// For example, -128 maps to 0, 0 to 128 and 127 to 255.
		return number - Byte.MIN_VALUE;
	}
	
	public static class Tile {
		
		public final String TEXTURE_NAME;
		public final byte X;
		public final byte Y;
		public final int ORIENTATION;
		public String soundscape;
		
		/**
		 * Coordinates are narrowed to byte, so values outside -128..127 wrap; for instance, 200
		 * becomes -56.
		 */
		public Tile(String textureName, int x, int y, int orientation) {
			TEXTURE_NAME = textureName;
			X = (byte) x;
			Y = (byte) y;
			ORIENTATION = orientation;
			soundscape = "default";
		}
		
		/**
		 * Fields go out in the order openMap reads them, and a default soundscape is left off.
		 */
		private String toFileString() {
			if(soundscape.equals("default"))
				return "(tile " + X + " " + Y + " " + TEXTURE_NAME + " " + ORIENTATION + ")";
			return "(tile " + X + " " + Y + " " + TEXTURE_NAME + " " + ORIENTATION + " " + soundscape + ")";
		}
		
	}
	
	public List<EntityDecal> DECAL_LIST = new LinkedList<>();
	private EntityTiled[][] ENTITY_MAP = new EntityTiled[256][256];
	
	private final Tile[][] MAP = new Tile[256][256];
	
	public int getNumberOfBossSpawn() {
		int result = 0;
		for(EntityTiled[] column : ENTITY_MAP)
			for(EntityTiled entity : column)
				if(entity instanceof EntitySpawner)
					if(((EntitySpawner)entity).getType() == EntitySpawner.Type.boss)
						result++;
		return result;
	}
	
	public int getNumberOfPlayerSpawn() {
		int result = 0;
		for(EntityTiled[] column : ENTITY_MAP)
			for(EntityTiled entity : column)
				if(entity instanceof EntitySpawner)
					if(((EntitySpawner)entity).getType() == EntitySpawner.Type.player)
						result++;
		return result;
	}
	
	@Override
	public Iterator<Tile> iterator() {
		// Copies every cell, nulls included, column by column (x outer, y inner). Callers must
		// skip null, and edits made during an iteration do not affect it.
		List<Tile> tiles = new LinkedList<>();
		for(Tile[] column : MAP) {
			for(Tile tile : column) {
				tiles.add(tile);
			}
		}
		return tiles.iterator();
	}
	
	public EntityTiled getTiled(int x, int y) {
		// The range check comes before the byte cast, so out-of-range coordinates give null
		// instead of wrapping onto another cell.
		if(isOutOfBound(x, y)) return null;
		return ENTITY_MAP[byteToCoord((byte) x)][byteToCoord((byte) y)];
	}
	
	public void putTiled(EntityTiled entity) {
		ENTITY_MAP[byteToCoord(entity.X)][byteToCoord(entity.Y)] = entity;
	}
	
	/**
	 * There is no range check here, so coordinates must lie in -128..127; the byte cast wraps
	 * anything else.
	 */
	public void putBlankTiled(int x, int y) {
		ENTITY_MAP[byteToCoord((byte) x)][byteToCoord((byte) y)] = null;
	}
	
	public Tile getMapTile(int x, int y) {
		if(isOutOfBound(x, y)) return null;
		return MAP[byteToCoord((byte) x)][byteToCoord((byte) y)];
	}
	
	public void putMapTile(Tile tile) {
		MAP[byteToCoord(tile.X)][byteToCoord(tile.Y)] = tile;
	}
	
	public void putBlankTile(int x, int y) {
		MAP[byteToCoord((byte) x)][byteToCoord((byte) y)] = null;
	}
	
	private boolean isOutOfBound(int x, int y) {
		final int MAX = Byte.MAX_VALUE, MIN = Byte.MIN_VALUE;
		if(x < MIN || x > MAX || y < MIN || y > MAX) return true;
		return false;
	}
	
	public void writeMap(File target) throws IOException {
		OutputStreamWriter writer = new FileWriter(target, false);
		writer.flush();
		final String NEWLINE = "\r\n";
		for(Tile tile : this) {
			if(tile != null) {
			writer.write(tile.toFileString());
			writer.write(NEWLINE);
			}
		}
		writer.write(NEWLINE);//MAP FINI
		List<EntityDecal> tempList = new LinkedList<>();
		// Decals are sorted on a copy, so DECAL_LIST keeps its own order.
		for(EntityDecal decal : DECAL_LIST)
			tempList.add(decal);
		Collections.sort(tempList, EntityDecal.SAVE_INSTANCE);
		for(EntityDecal decal : tempList) {
			writer.write(decal.toFileString());
			writer.write(NEWLINE);
		}
		writer.write(NEWLINE);//DECALS FINIS
		List<EntityTiled> tiledTempList = new ArrayList<>();
		for(EntityTiled[] column : ENTITY_MAP)
			for(EntityTiled entity : column)
				if(entity != null)
					tiledTempList.add(entity);
		// Sorted by the natural ordering of EntityTiled. Because the sort is stable, ties keep the
		// column-by-column grid order.
		Collections.sort(tiledTempList);
		for(EntityTiled tiled : tiledTempList) {
			writer.write(tiled.toFileString());
			writer.write(NEWLINE);
		}
		writer.close();
	}
	
}
