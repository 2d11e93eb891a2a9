/*
 * One cell of the map at a fixed byte coordinate, either a wall with no renderer or a textured
 * floor whose quad covers the unit square of that cell. Entities register on the tile through the
 * add/remove and set/unset methods. The blocking queries combine the wall flag with the single
 * tiled entity. The entity lists are created on first add and, like the renderer and world data,
 * are transient, so a serialized tile keeps only its coordinates; equality and hash depend only on
 * X and Y.
 */
package game.map;

import engine.renderer.RendererQuad;
import engine.texture.TextureTable;

import game.entities.AbstractPhysicalObject;
import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Spatial.Visible;
import game.entities.Hierarchy.Tiled;
import game.utils.Orientation4;
import game.world.Material;
import game.world.Soundscape;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.Color;

public class MapTile implements Serializable{

   private static final long serialVersionUID = 1L;
   private final byte X;
   private final byte Y;

   /**
    * This class acts as a container, and therefore is instanciated one time
    * (lazy instanciation) by another object
    */
   private transient LinkedList<Visible> visibleList = null;
   /**
    * EnumMap keyed by priority; a priority gets its list only when its first drawable is added, so
    * a missing key means an empty list.
    */
   private transient Map<Drawable.Priority, LinkedList<Drawable>> listByPriority = null;
   /**
    * Holds at most one tiled entity per tile; setTiled replaces any earlier one.
    */
   private transient Tiled entityTiled = null;

   private final transient boolean IS_WALL;
   private final transient Material MATERIAL;
   private final transient Soundscape SOUNDSCAPE;
   private final transient RendererQuad RENDERER;

   protected MapTile(String textureName, byte x, byte y, Orientation4 orient, String soundscape){
      X = x;
      Y = y;
      IS_WALL = false;
      MATERIAL = Material.computeMaterial(textureName);
      SOUNDSCAPE = Soundscape.get(soundscape);

      // The quad is centered mid-cell with half-extent 0.5, so the tile at (3, -2) is drawn over x
      // 3..4 and y -2..-1.
      float centerX = X + 0.5f;
      float centerY = Y + 0.5f;
      RENDERER = RendererQuad.getRenderer(centerX, centerY,
         orient.getDegree(),
         0.5f, -0.5f, 0.5f, -0.5f,
         TextureTable.get(textureName), Color.WHITE);
   }

   /**
    * Wall constructor, which GameMap uses to fill every cell before floor tiles overwrite them;
    * with a null renderer, render and destroy do nothing.
    */
   protected MapTile(byte x, byte y){
      X = x;
      Y = y;
      IS_WALL = true;
      MATERIAL = Material.generic;
      SOUNDSCAPE = Soundscape.get("default");
      RENDERER = null;
   }

   public void render(){
      if (RENDERER != null)
         RENDERER.render();
   }

   public boolean isBlockingPhysicalObject(){
      if (entityTiled == null)
         return isWall();
      // A tiled entity that blocks bullets also blocks physical objects here, even when its own
      // object check is false.
      return isWall() || entityTiled.isBlockingBullet()
         || entityTiled.isBlockingPhysicalObject();
   }

   public boolean isBlockingBullet(){
      if (entityTiled == null)
         return isWall();
      return isWall() || entityTiled.isBlockingBullet();
   }

   public boolean isWall(){
      return IS_WALL;
   }

   public Tiled getTiled(){
      return entityTiled;
   }

   /**
    * Returns a read-only view of the live list, so later adds and removes show through, but
    * callers cannot change it.
    */
   public List<Visible> getVisibleList(){
      if (visibleList != null)
         return Collections.unmodifiableList(visibleList);
      return Collections.emptyList();
   }

   public List<Drawable> getDrawableList(Drawable.Priority priority){
      if (listByPriority != null && listByPriority.containsKey(priority))
         return Collections.unmodifiableList(listByPriority.get(priority));
      return Collections.emptyList();
   }

   /**
    * Appends to the caller's list without clearing it, and keeps only visible entities that are
    * AbstractPhysicalObject.
    */
   public void fillWithPhysicalObject(List<AbstractPhysicalObject> listToFill){
      if (visibleList != null)
         for (Visible entity: visibleList)
            if (entity instanceof AbstractPhysicalObject)
               listToFill.add((AbstractPhysicalObject) entity);
   }

   public void setTiled(Tiled entity){
      entityTiled = entity;
   }

   public void unsetTiled(){
      entityTiled = null;
   }

   public void addVisible(Visible entity){
      if (visibleList == null)
         visibleList = new LinkedList<Visible>();
      // Newest entities come first; if the same entity was added twice, removeFirstOccurrence
      // drops only one copy.
      visibleList.addFirst(entity);
   }

   public void removeVisible(Visible entity){
      visibleList.removeFirstOccurrence(entity);
   }

   public void addDrawable(Drawable entity){
      if (listByPriority == null)
         listByPriority = new EnumMap<Drawable.Priority, LinkedList<Drawable>>(Drawable.Priority.class);
      if (!listByPriority.containsKey(entity.getPriority())){
         listByPriority.put(entity.getPriority(), new LinkedList<Drawable>());
      }
      listByPriority.get(entity.getPriority()).addFirst(entity);
   }

   public void removeDrawable(Drawable entity){
      listByPriority.get(entity.getPriority()).removeFirstOccurrence(entity);
   }

   public int getX(){
      return X;
   }

   public int getY(){
      return Y;
   }

   public Material getMaterial(){
      return MATERIAL;
   }

   public Soundscape getSoundscape(){
      return SOUNDSCAPE;
   }

   /**
    * Compact form used for the gameplay hash: a wall gives a single space, a floor at (3, -12)
    * gives "3-12", and a tiled entity appends its class name.
    */
   public String getSimpleString(){
      if (IS_WALL)
         return " ";
      if (entityTiled == null)
         return String.format("%d%d", X, Y);
      return String.format("%d%d%s", X, Y, entityTiled.getClass().toString());
   }

   @Override
   public boolean equals(Object other){
      if (other instanceof MapTile){
         MapTile asMapTile = (MapTile) other;
         return X == asMapTile.X && Y == asMapTile.Y;
      }
      return false;
   }

   @Override
   public int hashCode(){
      // X shifted by 8 bits plus signed Y, so (1, -1) gives 256 - 1 = 255. Since Y stays within
      // -128..127, distinct coordinates never share a value.
      return (X << 8) + Y;
   }

   /**
    * Release up all the resources currently used by this object, including
    * textures and display lists
    */
   public void destroy(){
      if (RENDERER != null)
         this.RENDERER.destroy();
   }

   public RendererQuad getRenderer(){
      return RENDERER;
   }

}
