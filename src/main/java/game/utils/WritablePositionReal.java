/*
 * Changes a real position: sets it whole, per axis or from another position, or translates it by
 * offsets or by a vector.
 */
package game.utils;

import org.lwjgl.util.vector.ReadableVector2f;

public interface WritablePositionReal
{
	public abstract void setPosition(float x, float y);
	public abstract void setPosition(ReadablePositionReal pos);
	public abstract void setX(float x);
	public abstract void setY(float y);
	public abstract void translate(float x, float y);
	public abstract void translate(ReadableVector2f vector);
}
