package editor;

import java.awt.Image;

/**
 * An entity which lies on the grid such as spawners and blocks
 */
public abstract class EntityTiled extends EntityEditor implements Comparable<EntityTiled> {
	
	public final byte X;
	public final byte Y;
	
	public EntityTiled(final int x, final int y) {
		// The byte cast keeps the low 8 bits, so 200 becomes -56.
		X = (byte)x;
		Y = (byte)y;
	}
	
	/**
	 * Orders by X, then Y, comparing signed byte values.
	 */
	@Override
	public int compareTo(final EntityTiled other) {
		if(X == other.X) {
			return Byte.valueOf(Y).compareTo(other.Y);
		} else {
			return Byte.valueOf(X).compareTo(other.X);
		}
	}
	
	public abstract Image getRepresentation();
	
}
