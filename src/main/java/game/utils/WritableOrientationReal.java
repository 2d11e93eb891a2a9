/*
 * Changes an orientation: sets or adds an angle in degrees or radians, or turns toward dest by at
 * most angle per call, optionally with limit choosing the direction.
 */
package game.utils;

public interface WritableOrientationReal
{
	public abstract void set(ReadableOrientationReal angle);

	public abstract void setDegree(float angle);
	
	public abstract void setRadian(float angle);
	
	public abstract void addDegree(float angle);
	
	public abstract void addRadian(float angle);

	public abstract void addTowardDegree(float angle, float dest);

	public abstract void addTowardRadian(float angle, float dest);

	public abstract void addTowardDegree(float angle, float dest, float limit);

	public abstract void addTowardRadian(float angle, float dest, float limit);
}
