/*
 * Four quarter-turn orientations. Each converts to radians or degrees, and intToAngle turns an
 * exact degree value back into its constant.
 */
package game.utils;

public enum Orientation4
{
	o0,
	o90,
	o180,
	o270;
	
	public static final float	DEMI_PI			= (float)(Math.PI/2.0);
	public static final float	THREE_DEMI_PI	= (float)(3.0*Math.PI/2.0);
	
	/**
	 * Only exactly 0, 90, 180 or 270 is accepted; any other value, such as 45, 360 or -90, throws
	 * IllegalArgumentException.
	 */
	public static Orientation4 intToAngle(int angle)
	{
		switch (angle)
		{
			case 0:
				return Orientation4.o0;
				
			case 90:
				return Orientation4.o90;
				
			case 180:
				return Orientation4.o180;
				
			case 270:
				return Orientation4.o270;

			default:
				throw new IllegalArgumentException(angle+" is not a legal value.");
		}
	}
	
	public float getRadian()
	{
		switch (this)
		{
			case o0:
				return 0;
	
			case o90:
				return DEMI_PI;
				
			case o180:
				return (float)Math.PI;
				
			case o270:
				return THREE_DEMI_PI;
				
			default:
				return 0;
		}
	}
	
	public int getDegree()
	{
		switch (this)
		{
			case o0:
				return 0;
	
			case o90:
				return 90;
				
			case o180:
				return 180;

			case o270:
				return 270;
				
			default:
				return 0;
		}
	}
}
