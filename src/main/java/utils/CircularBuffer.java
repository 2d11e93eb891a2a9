/*
 * Averages values in back-to-back blocks of the given size, recomputing the mean only when the
 * array fills: with size 3, adding 1, 2 and 3 gives 2. Until the first block fills, the mean is
 * NaN.
 */
package utils;

public class CircularBuffer{

	private final float[] BUFFER;
	private int index = 0;
	private float lastMoyenne = Float.NaN;

	public CircularBuffer(int size){
		BUFFER = new float[size];
	}

	public void add(float value){
		BUFFER[index++] = value;
		if(index == BUFFER.length){
			lastMoyenne = 0;
			for(float sample : BUFFER){
				lastMoyenne += sample;
			}
			lastMoyenne /= BUFFER.length;
			index = 0;
		}
	}

	public float getMoyenne(){
		return lastMoyenne;
	}

}
