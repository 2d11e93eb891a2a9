/*
 * Read access to a real position, its tile coordinates and its offset within the tile.
 */
package game.utils;

public interface ReadablePositionReal
{
	public abstract int getTileX();

	public abstract int getTileY();

	public abstract float getX();

	public abstract float getY();

	public abstract float getXRelative();

	public abstract float getYRelative();
}
