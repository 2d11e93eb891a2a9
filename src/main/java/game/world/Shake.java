package game.world;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Random;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

import utils.Hasher;

/**
 * Shake events.
 * 
 */
public class Shake {
	
	/** Cubic interpolation of the 4 R values. */
	private static float cuberp(float y0, float y1, float y2, float y3, float x) {
		// Passes through y1 at x = 0 and y2 at x = 1, using y0 and y3 to shape the curve between
		// them.
		float a = y3 - y2 - y0 + y1;
		float b = y0 - y1 - a;
		float c = y2 - y0;
		float d = y1;
		
		return a*x*x*x + b*x*x + c*x + d;
	}
	
	/* Cosine interpolation between a and b. */
	private static float coserp(float a, float b, float x) {
		// Goes from 0 to 1 as x goes from 0 to 1, with zero slope at both ends.
		float temp = (1f - (float) Math.cos(x * Math.PI) ) * .5f;
		return a * (1f - temp) + b * temp;
	}

	/**
	 * Shared generator, reseeded on every noise call, so each value depends only on index and
	 * seed.
	 */
	private static final Random RANDOM = new Random();
	
	// If the distance factor is lower than this value, it will not be considered as part of the shake.
	private static final float NULL_THRESHOLD = .05f;
	
	private final ReadablePositionReal EPICENTER;
	private final double ROLLOFF_DISTANCE;
	private final double ROLLOFF_TIME;
	private final float AMPLITUDE;
	private final float AMPLITUDE_RADIAN;
	private final float PERIOD;
	private final float LIFE;
	
	private float life = 0f;
	

	protected Shake(
			ReadablePositionReal epicenter,
			float amplitude,
			float amplitudeRadian,
			float rolloffDistance, 
			float rolloffTime,
			float life,
			float period) {
		
		EPICENTER = epicenter;
		ROLLOFF_DISTANCE = rolloffDistance;
		ROLLOFF_TIME = rolloffTime;
		AMPLITUDE = amplitude;
		AMPLITUDE_RADIAN = amplitudeRadian;
		PERIOD = period;
		LIFE = life;
	}
	
	/**
	 * Returns the offset in m for this shake, relative to the target position and current shake state.
	 * @param target Target position of the last frame.
	 */
	protected ReadableVector2f getOffset(ReadablePositionReal target) {
		float time = life;
		float length = PositionReal.distance(EPICENTER, target);
		
		// The seed is tied to this shake and target. The x offset, y offset and roll use seed,
		// seed + 1 and seed + 2, so they move independently.
		int seed = Hasher.orderSensitiveHash(target, this);
		
		return new Vector2f(
				getOffset(length, time, seed	) * AMPLITUDE,
				getOffset(length, time, seed + 1) * AMPLITUDE
				);
		
	}
	
	/**
	 * Returns the camera roll in radian for this shake, relative to the target position and current shake state.
	 * @param target Target position of the last frame.
	 */
	protected float getAngle(ReadablePositionReal target) {
		float time = life;
		float length = PositionReal.distance(EPICENTER, target);
		
		int seed = Hasher.orderSensitiveHash(target, this);
		
		return getOffset(length, time, seed + 2) * AMPLITUDE_RADIAN;
	}
	
	/** Update the animation.
	 * @param deltaTime Time lapsed, in second. */
	protected void update(float deltaTime) {
		life += deltaTime;
	}
	
	protected boolean shouldDelete() {
		if (life > LIFE) {
			return true;
		} else {
			return false;
		}
	}
	
	private float getOffset(float distance, float time, int seed) {
		float noise = getNoise(time, seed);
		float distanceFactor = distanceClampFunction(distanceFunction(distance));
		float timeFactor = timeFunction(time) * timeClampFunction(time);
		
		return noise * distanceFactor * timeFactor;
	}
	
	private float distanceFunction(float distance) {
		// ROLLOFF_DISTANCE^-distance. With rolloff 2 and distance 3 this gives 0.125. Past about
		// 4.3 m it falls under NULL_THRESHOLD and is cut to 0.
		return (float) Math.pow(ROLLOFF_DISTANCE, -distance);
	}
	
	private float distanceClampFunction(float value) {
		return (value < NULL_THRESHOLD) ? 0 : value;
	}
	
	private float timeFunction(float time) {
		return (float) Math.pow(ROLLOFF_TIME, -time);
	}
	
	private float timeClampFunction(float time) {
		if (time < 0 || time > LIFE) {
			return 0;
		} else {
			// The last PERIOD seconds of LIFE fade out from 1 to 0.
			float prelife = LIFE - PERIOD;
			
			if (time > prelife) {
				return coserp(1, 0, (time - prelife)/PERIOD);
				
			} else {
				return 1;
			}
			
		}
	}
	
	private float getNoise(float time, int seed) {
		// Noise keys sit one PERIOD apart. With PERIOD .5 and time 1.25, min is 2 and x is .5,
		// halfway between keys 2 and 3.
		time = time/PERIOD;
		
		float x = time%1f;
		int min = (int) time;
		
		return cuberp(
				noise(min-1, seed),
				noise(min, seed),
				noise(min+1, seed),
				noise(min+2, seed),
				x);
	}

	private float noise(int index, int seed) {
		// Keys at or below 0 are 0, so the shake starts from no offset.
		if (index <= 0) {
			return 0;
		} else {
			RANDOM.setSeed(Hasher.orderSensitiveHash(index, seed));
			RANDOM.nextInt();
			
			// Range is [-1, 1).
			return RANDOM.nextFloat() * 2 - 1;
		}
	}
}
