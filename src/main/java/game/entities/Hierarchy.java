/*
 * Defines the entity type tree. Entity holds the in-world flag and answers capability questions by
 * instanceof checks. birth and kill register and unregister an entity with World at most once
 * each. Spatial, Tiled and Logical are abstract classes, so an entity is at most one of them.
 * Drawable and Updatable are interfaces mixed into any of them. The private constructor keeps the
 * holder class from being instantiated.
 */
package game.entities;

import engine.renderer.Renderer;

import game.map.MapTile;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.Set;

public final class Hierarchy {
	private interface EntityInterface {
		public boolean isDrawable();

		public boolean isUpdatable();

		public boolean isSpatial();

		public boolean isSpatialVisible();
		
		public boolean isTiled();

		public boolean isLogical();
	}
	
	public static abstract class Entity implements EntityInterface {
		/**
		 * This flag makes repeated birth or kill calls no-ops, so World never sees a double add or
		 * remove.
		 */
		private boolean inWorld = false;
		

		
		@Override
		public final boolean isDrawable() {
			return this instanceof Drawable;
		}
		
		@Override
		public final boolean isUpdatable() {
			return this instanceof Updatable;
		}
		
		@Override
		public final boolean isSpatial() {
			return this instanceof Spatial;
		}
		
		@Override
		public final boolean isSpatialVisible() {
			// Implementing Visible is not enough on its own: the entity must also extend Spatial.
			return isSpatial() && this instanceof Spatial.Visible;
		}
		
		@Override
		public final boolean isTiled() {
			return this instanceof Tiled;
		}
		
		@Override
		public final boolean isLogical() {
			return this instanceof Logical;
		}
		
		/**
		 * The flag is cleared only after World.removeEntity has been called.
		 */
		public void kill() {
			if (inWorld) {
				World.removeEntity(this);
				inWorld = false;
			}
		}
		
		public void birth() {
			if (!inWorld) {
				World.addEntity(this);
				inWorld = true;
			}
		}
		
		public boolean inWorld() {
			return inWorld;
		}

		@Override
		public String toString() {
			// The identity hash tells apart entities of the same class at the same position.
			String pointer = '@' + Integer.toHexString(System.identityHashCode(this));
			String state = inWorld ? "active" : "inactive";
			// Spatial is tested before Tiled, though no class can extend both.
			if (isSpatial()) {
				String pos = ((Spatial) this).POS.toString();
				return getClass().getSimpleName() + ' ' + pos + ' ' + state + ' ' + pointer;
			} else if (isTiled()) {
				Tiled asTiled = (Tiled) this;
				String pos = asTiled.X + " " + asTiled.Y;
				return getClass().getSimpleName() + ' ' + pos + ' ' + state + ' ' + pointer;
			} else {
				return getClass().getSimpleName() + ' ' + state + ' ' + pointer;
			}
		}
	}
	
	/**
	 * An object that has an inner map position.
	 */
	public static abstract class Spatial extends Entity implements EntityInterface {
		protected final PositionReal POS;
		
		public Spatial(PositionReal pos) {
			POS = pos;
		}

		public Spatial(float x, float y) {
			POS = new PositionReal(x, y);
		}
		
		/**
		 * This returns the live position object, not a copy, exposed only through its read-only
		 * type.
		 */
		public final ReadablePositionReal getPos()  {
			return POS;
		}

		public final MapTile getMapTile() {
			return World.getMapTile(getPos());
		}
		
		/**
		 * Lets an interface type expose the same getters that Spatial provides.
		 */
		public interface Visible extends EntityInterface {
			public ReadablePositionReal getPos();
			public MapTile getMapTile();
		}
	}
	
	/**
	 * An object that is bound to a tile coordinate.
	 */
	public static abstract class Tiled extends Entity implements EntityInterface {
		protected final byte X;
		protected final byte Y;
		
		/**
		 * The cast keeps only the low 8 bits, so 200 becomes -56. Coordinates must lie in
		 * -128..127 to read back unchanged through getTileX and getTileY.
		 */
		public Tiled(int x, int y) {
			X = (byte) x;
			Y = (byte) y;
		}
		
		public abstract boolean isBlockingPhysicalObject();

		public abstract boolean isBlockingBullet();
		
		public final int getTileX() {
			return X;
		}

		public final int getTileY() {
			return Y;
		}
		
		public final MapTile getMapTile() {
			return World.getMapTile(X, Y);
		}


	}
	
	/**
	 * An object without position, size or visual aspect.
	 */
	public abstract static class Logical extends Entity implements EntityInterface {
	}
	
	/**
	 * An object that can be drawn on the map.
	 */
	public static interface Drawable extends EntityInterface {
		/**
		 * Constants are declared in ordinal order. Only the three editor constants get readable
		 * labels in toString; the rest print their own names.
		 */
		public static enum Priority {
			editorDecal,
			priority8,
			priority7,
			priority6,
			priority5,
			priority4,
			priorityMetaball,
			priority3,
			editorObject,
			priority2,
			priority1,
			editorEffect,
			priorityRefraction,
			notOccluded;

			@Override
			public String toString() {
				switch (this) {
				case editorDecal: return "Ground level";
				case editorObject: return "Over characters";
				case editorEffect: return "Always rendered";
				default: return super.toString();
				}
			}
		};
		
		public Priority getPriority();
		
		public Renderer getRenderer();
		
		public Set<MapTile> getMapTiles();
	}
	
	/**
	 * An object that can be updated.
	 */
	public static interface Updatable extends EntityInterface {
		/**
		 * deltaTime is the elapsed time passed by the caller for this step.
		 */
		public void update(float deltaTime);
	}
	
	/**
	 * Private constructor.
	 */
	private Hierarchy() {}
}
