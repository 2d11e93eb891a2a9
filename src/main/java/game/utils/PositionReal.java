package game.utils;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

import utils.Distance;

public class PositionReal implements ReadablePositionReal, WritablePositionReal
{
	/**
	 * Every write clamps coordinates to [MIN, MAX]. These statics are not final, and changing them
	 * does not re-clamp positions that already exist.
	 */
	public static float			MAX				= 128f;
	public static float			MIN				= -128f;
	
	/**
	 * Renvoie le vecteur (start->end).
	 * @param start
	 * @param end
	 * @return
	 */
	public static Vector2f vector(ReadablePositionReal start, ReadablePositionReal end)
	{
		return new Vector2f(end.getX()-start.getX(), end.getY()-start.getY());
	}

	/**
	 * Renvoie la distance entre les 2 positions
	 * @param end
	 * @param start
	 * @return
	 */
	public static float distance(ReadablePositionReal start, ReadablePositionReal end)
	{
		return (float)Math.hypot((end.getX()-start.getX()), (end.getY()-start.getY()));
	}
	
	/**
	 * Renvoie une approximation grossière de la distance entre les 2 positions
	 * (somme des écarts absolus sur chaque axe).
	 * @param end
	 * @param start
	 * @return
	 */
	public static float approxDistanceCrude(ReadablePositionReal start, ReadablePositionReal end)
	{
		// Manhattan distance. It is never below the true distance and is at most √2 times it; for
		// example, offsets (3, 4) give 7 instead of 5.
		return Math.abs(end.getX()-start.getX()) + Math.abs(end.getY()-start.getY());
	}
	
	/**
	 * Renvoie une approximation fine de la distance entre les 2 positions
	 * @param end
	 * @param start
	 * @return
	 */
	public static float approxDistanceFine(ReadablePositionReal start, ReadablePositionReal end)
	{
		float dx = Math.abs(end.getX()-start.getX());
		float dy = Math.abs(end.getY()-start.getY());
		
		return Distance.approxDist(dx, dy);
	}
	
	public static float approxLengthFine(ReadableVector2f vector)
	{
		float dx = Math.abs(vector.getX());
		float dy = Math.abs(vector.getY());
		
		return Distance.approxDist(dx, dy);
	}
	
	/**
	 * Renvoie la distance au carré entre les 2 positions
	 * @param end
	 * @param start
	 * @return
	 */
	public static float squaredDistance(ReadablePositionReal start,ReadablePositionReal end)
	{
		float	distx	= end.getX()-start.getX();
		float	disty	= end.getY()-start.getY();
		// Skips the square root, which is enough when only comparing distances.
		return	distx*distx + disty*disty;
	}
	
	/**
	 * Floors to a tile index and clamps it to [-128, 127]. For example, -0.5 gives -1 and 2.7
	 * gives 2.
	 */
	public static int floatToTile(float f)
	{
		int value	=(int)f;
		// la conversion tronque vers zéro : on arrondit vers le bas pour les négatifs non entiers
		if (f<value)
		{
			value--;
		}
		// The upper bound is 127, so a coordinate at MAX (128) falls on tile 127.
		value	=Math.min(Byte.MAX_VALUE, value);
		value	=Math.max(Byte.MIN_VALUE, value);
		return value;
	}
	
	private float	x, y;
		
	/**
	 * Renvoie une position dont les coordonnées sont (x,y).
	 * @param x
	 * @param y
	 */
	public PositionReal(float x, float y)
	{
		this.x	=x;
		this.y	=y;
		clamp();
	}
	
	/**
	 * Renvoie une position dont les coordonnées sont celles de pos.
	 * @param pos
	 */
	public PositionReal(ReadablePositionReal pos)
	{
		this(pos.getX(), pos.getY());
	}
	
	/**
	 * Renvoie une position en (0,0).
	 */
	public PositionReal()
	{
		this(0,0);
	}

	private void clamp()
	{
		clampX();
		clampY();
	}
	
	private void clampX()
	{
		x	=Math.max(MIN, x);
		x	=Math.min(MAX, x);
	}

	private void clampY()
	{
		y	=Math.max(MIN, y);
		y	=Math.min(MAX, y);
	}

	// SET
	
	@Override
	public void setPosition(float x, float y)
	{
		this.x	=x;
		this.y	=y;
		clamp();
	}
	
	@Override
	public void setPosition(ReadablePositionReal pos)
	{
		setPosition(pos.getX(), pos.getY());
	}
	
	@Override
	public void setX(float x)
	{
		this.x	=x;
		clampX();
	}

	@Override
	public void setY(float y)
	{
		this.y	=y;
		clampY();
	}
	
	// CHANGE
	@Override
	public void translate(float x, float y)
	{
		// Goes through setPosition, so movement past the border is clamped, not wrapped.
		setPosition(this.x+x, this.y+y);
	}

	/**
	 * Translate 
	 * @param vector
	 */
	@Override
	public void translate(ReadableVector2f vector)
	{
		translate(vector.getX(), vector.getY());
	}

	// GETTERS
	
	/**
	 * Renvoie la coordonnée entière de la position réelle.
	 * @return
	 */
	@Override
	public int getTileX()
	{
		return floatToTile(x);
	}

	/**
	 * Renvoie la coordonnée entière de la position réelle.
	 * @return
	 */
	@Override
	public int getTileY()
	{
		return floatToTile(y);
	}

	@Override
	public float getX()
	{
		return x;
	}

	@Override
	public float getY()
	{
		return y;
	}

	/**
	 * Renvoie la position relative sur la tuile.
	 * @return
	 */
	@Override
	public float getXRelative()
	{
		// Normally in [0, 1). At x = 128 the tile is 127, so the result is 1.
		return getX()-getTileX();
	}
	
	/**
	 * Renvoie la position relative sur la tuile.
	 * @return
	 */
	@Override
	public float getYRelative()
	{
		return getY()-getTileY();
	}

	
	@Override
	public String toString()
	{
		return	"(" + getX() + " " + getY() + ")";
	}
}
