package game.map;

import game.entities.Hierarchy;
import game.utils.Orientation4;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import utils.Hasher;

/**
 * This class represents the game map. Its size is 256 x 256 cells.
 */
public class GameMap implements Iterable<MapTile> {

   /**
    * Creates a fake map with random terrain depending on the given frequency.
    * @param frequency : 0.5 means 50% of the terrain
    * @return a gibberish map
    */
   public static GameMap dummy(float frequency){
      GameMap map = new GameMap("Dummy");
      Random rand = new Random();
      // Each cell independently becomes a floor tile with probability frequency and otherwise
      // stays a wall, so 0 gives all walls and 1 gives all floor. The texture suffix is 0 to 3.
      for (int x = -128; x <= 127; x++){
         for (int y = -128; y <= 127; y++){
            if (Math.random() < frequency){
               MapTile tile = new MapTile(
                  "tech/ground_metaltile_tileset001_" + rand.nextInt(4),
                  (byte)x, (byte)y, Orientation4.o0, "default");
               map.putMapTile(tile);
            }
         }
      }
      return map;
   }

   /**
    * Converts a byte coordinate into a array index.
    * @param number
    * @return 0 for -128, 255 for 127.
    */
   protected static int byteToCoord(byte number){
      // Shifts the signed byte range onto array indices, e.g. -1 gives 127 and 0 gives 128.
      return number - Byte.MIN_VALUE;
   }

   private final MapTile[][] MAP;
   private final String NAME;

   protected GameMap(String name){
      MAP = new MapTile[256][256]; // empty map filled with walls
      NAME = name;

      // Every cell starts as a wall, so getMapTile never returns null inside the bounds. Tiles put
      // later replace these walls.
      for (int x = -128; x <= 127; x++)
         for (int y = -128; y <= 127; y++)
            putMapTile(new MapTile( (byte) x, (byte) y));
   }
   
   /**
    * Maps coordinates are integer (int), but MapTiles are unique on a certain
    * range byte coordinates. Once cast, the int become out of bound for the
    * byte coordinates.
    */

   public MapTile getMapTile(int x, int y){
      // Values outside -128..127 return null here because the byte cast would wrap them onto
      // another cell, e.g. 128 onto -128.
      if (isOutOfBound(x, y))
         return null;
      return MAP[byteToCoord( (byte) x)][byteToCoord( (byte) y)];
   }

   private boolean isOutOfBound(int x, int y){
      return x < Byte.MIN_VALUE || x > Byte.MAX_VALUE || y < Byte.MIN_VALUE || y > Byte.MAX_VALUE;
   }

   public boolean isBlockingPhysicalObject(int x, int y){
      // The bound check runs first, so the null from getMapTile is never dereferenced. Cells
      // outside the map count as blocking.
      return isOutOfBound(x, y) || getMapTile(x, y).isBlockingPhysicalObject();
   }

   public boolean isBlockingBullet(int x, int y){
      return isOutOfBound(x, y) || getMapTile(x, y).isBlockingBullet();
   }

   public boolean isWall(int x, int y){
      return isOutOfBound(x, y) || getMapTile(x, y).isWall();
   }

   protected void putMapTile(MapTile mapTile){
      int x = mapTile.getX();
      int y = mapTile.getY();
      // A later tile at the same coordinates replaces the earlier one.
      MAP[byteToCoord( (byte)x)][byteToCoord( (byte)y)] = mapTile;
   }

   public String getName(){
      return NAME;
   }

   /**
    * Iterates through all MapTile generating a lot of GC
    */
   @Override
   public Iterator<MapTile> iterator(){
      // Iterates over a list built here, so the order is x from -128, then y within each x.
      // Changes to the map made during iteration are not seen.
      List<MapTile> tiles = new LinkedList<MapTile>();
      for (MapTile[] column: MAP)
         for (MapTile tile: column)
            tiles.add(tile);
      return tiles.iterator();
   }

   public long hashCodeGameplay(){
      // The result depends on iteration order, and each wall adds a single space.
      StringBuffer buffer = new StringBuffer();
      for (MapTile tile: this){
         buffer.append(tile.getSimpleString());
      }
      return Hasher.sha256(buffer.toString());
   }

   /**
    * Frees up the resources used by the tiles of this map.
    */
   public void destroy(){
      for (MapTile tile: this)
         tile.destroy();

   }

   /**
    * Computes the number of objects in the map.
    * Slow: use for debugging and optimization purposes only.
    * @return size
    */
   public int size(){
      // An entity held both as drawable and as visible is counted twice.
      int result = 0;
      for (MapTile tile: this){
         for (Hierarchy.Drawable.Priority priority: Hierarchy.Drawable.Priority.values())
            result += tile.getDrawableList(priority).size();
         result += tile.getVisibleList().size();
      }
      return result;
   }



}
