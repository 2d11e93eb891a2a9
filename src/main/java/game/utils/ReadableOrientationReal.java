package game.utils;

import org.lwjgl.util.vector.Vector2f;

public interface ReadableOrientationReal
{
	/**
	 * Renvoie l'angle en radian sous la forme d'un réel compris dans [0..2pi].
	 * @return
	 */
	public float radian();
	/**
	 * Renvoie l'angle en degree sous la forme d'un réel compris dans [0..360].
	 * @return
	 */
	public float degree();

	/**
	 * Renvoie le radian + PI, CLAMPE
	 * @return
	 */
	public abstract float radianPlusPi();

	/**
	 * Renvoie le degree + 180, CLAMPE
	 * @return
	 */
	public abstract float degreePlus180();

	/**
	 * Returns the unit direction (cos, sin). OrientationReal allocates a new Vector2f on each
	 * call, so callers may modify it.
	 */
	public Vector2f toVector();
}
