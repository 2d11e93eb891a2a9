/*
 * Builds a GameMap and an entity list from an S-expression map file in one pass. The constructor
 * names the map, has SExpDecoder read the file, and then calls parseMap, which sorts each entry.
 * "tile" entries overwrite the wall tiles the GameMap constructor placed, and "entity" entries go
 * through readFromEntry into the entity list. Both results are ready once the constructor returns.
 * A malformed entry is reported to standard error and skipped, so the rest of the file still
 * loads.
 */
package game.map;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.BlockBullets;
import game.entities.BlockObjects;
import game.entities.DecalPermanent;
import game.entities.Hierarchy;
import game.entities.SpawnerBossVersus;
import game.entities.SpawnerMana;
import game.entities.SpawnerPlayer;
import game.utils.Orientation4;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.util.Color;

import utils.SExpDecoder;

public class MapParser {

   /**
    * Expects entry.get(1) to name the entity kind and later elements to hold its arguments in
    * order. A decal needs x, y, angle, size, a texture name and a Priority constant name; every
    * other kind takes two integer cell coordinates.
    */
   private static Hierarchy.Entity readFromEntry(List<String> entry){
      String entity = entry.get(1);

      if (entity.equals("block-bullets")){
         int x = Integer.parseInt(entry.get(2));
         int y = Integer.parseInt(entry.get(3));
         return new BlockBullets(x, y);
      }

      if (entity.equals("block-objects")){
         int x = Integer.parseInt(entry.get(2));
         int y = Integer.parseInt(entry.get(3));
         return new BlockObjects(x, y);
      }

      if (entity.equals("decal")){
         float x = Float.parseFloat(entry.get(2));
         float y = Float.parseFloat(entry.get(3));
         float angle = Float.parseFloat(entry.get(4));
         float size = Float.parseFloat(entry.get(5));
         Texture texture = TextureTable.get(entry.get(6));
         Hierarchy.Drawable.Priority priority = Hierarchy.Drawable.Priority.valueOf(entry.get(7));
         // The last argument is a new random value for each decal, so loading the same file twice
         // does not give identical decals.
         return new DecalPermanent(x, y, angle, size, texture, Color.WHITE, priority, (float) Math.random());
      }

      if (entity.equals("spawner-boss")){
         int x = Integer.parseInt(entry.get(2));
         int y = Integer.parseInt(entry.get(3));
         return new SpawnerBossVersus(x, y);
      }

      if (entity.equals("spawner-player")){
         int x = Integer.parseInt(entry.get(2));
         int y = Integer.parseInt(entry.get(3));
         return new SpawnerPlayer(x, y);
      }

      if (entity.equals("spawner-mana")){
         int x = Integer.parseInt(entry.get(2));
         int y = Integer.parseInt(entry.get(3));
         return new SpawnerMana(x, y);
      }


      // parseMap catches this and only logs the message, so an unknown kind drops just that one
      // entry.
      throw new IllegalArgumentException("Illegal token : " + entity);
   }

   private GameMap MAP = null;
   private List<Hierarchy.Entity> ENTITIES = null;

   public MapParser(String path) throws Exception{
      // The name is the text after the last separator minus the final four characters; for
      // example, "maps/arena.map" with '/' as separator gives "arena". With no separator,
      // lastIndexOf returns -1 and the name starts at index 0.
      MAP = new GameMap(path.substring(
         path.lastIndexOf(File.separator)+1, path.length() -4));
      ENTITIES = new LinkedList<Hierarchy.Entity>();
      SExpDecoder decoder = new SExpDecoder(path);
      parseMap(decoder);
   }

   public GameMap getMap(){
      return MAP;
   }

   public List<Hierarchy.Entity> getEntities(){
      return ENTITIES;
   }

   private void parseMap(SExpDecoder decoder) throws IOException{
      for (List<String> entry: decoder.parse()){
         try {
            String token = entry.get(0);
            if (token.equals("tile")){
               // Byte.parseByte rejects values outside -128..127, so a tile placed off the map
               // fails here and the catch below skips it.
               byte x = Byte.parseByte(entry.get(1));
               byte y = Byte.parseByte(entry.get(2));
               String texture = entry.get(3);
               Orientation4 orientation = Orientation4.intToAngle(Integer.parseInt(entry.get(4)));
               // A five-element tile entry has no soundscape field and falls back to "default";
               // any longer entry uses element 5.
               if (entry.size() == 5)
                  MAP.putMapTile(new MapTile(texture, x, y, orientation, "default"));
               else
                  MAP.putMapTile(new MapTile(texture, x, y, orientation, entry.get(5)));
            }
            else if (token.equals("entity")){
               ENTITIES.add(readFromEntry(entry));
            }
            else
               throw new IOException("Illegal token: " + token);
         }
         catch(Exception e){
            // Parse errors, missing elements and unknown tokens all end up here, and the loop
            // continues with the next entry.
            System.err.println("Error while reading " + MAP.getName()
               + ": " + e.getMessage());
         }
      }

   }
}
