/*
 * Estimates a distance from two deltas by blending scaled sum and maximum terms. For example, with
 * 3 and 4, approxDist gives about 5.03 against an exact 5.
 */
package utils;

public class Distance{

	/**
	 * This is sqrt(2/pi), about 0.798; MULTIPLIER2 is 2/sqrt(pi), about 1.128.
	 */
	private static final float MULTIPLIER1 = (float) (Math.sqrt(2)/Math.sqrt(Math.PI));

	public static float distSquare1(float dx, float dy){
		return (dx+dy)*MULTIPLIER1;
	}

	private static final float MULTIPLIER2 = (float) (1/Math.sqrt(Math.PI/4));

	public static float distSquare2(float dx, float dy){
		return Math.max(dx, dy)*MULTIPLIER2;
	}

	private static final float MULTIPLIER3 = 0.49275f;

	public static float distOcto1(float dx, float dy){
		return (distSquare1(dx, dy)+distSquare2(dx, dy))*MULTIPLIER3;
	}

	private static final float MULTIPLIER4 = 0.91f;

	public static float distOcto2(float dx, float dy){
		return Math.max(distSquare1(dx, dy), distSquare2(dx, dy))*MULTIPLIER4;
	}

	private static final float MULTIPLIER5 = 0.5f;

	public static float approxDist(float dx, float dy){
		return (distOcto1(dx, dy)+distOcto2(dx, dy))*MULTIPLIER5;
	}

}
