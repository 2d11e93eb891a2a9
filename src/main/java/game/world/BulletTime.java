/*
 * Scales game time over a window that opens at a millisecond timestamp: the factor eases linearly
 * from 1 to the target over the fade-in, holds through the period, then eases back to 1 over the
 * fade-out. Outside the window the factor is 1, and it never drops below 0.
 */
package game.world;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

/** Bullet Time effect, to slow down time.
 * 
 */
public class BulletTime {
	
	protected static float MINIMUM_BULLET_TIME_FOR_PLAYER = .5f;
	
	protected static final Sound ACTIVATION_SOUND = SoundTable.get("ui/bullet_time");
	
	private final float TIME_FACTOR;
	private final float FADE_IN;
	private final float PERIOD;
	private final float FADE_OUT;
	
	private final long START;
	private final long END;

	/** Linear interpolation between a and b. */
	private static float lerp(float a, float b, float x) {
		return a*(1-x) + b*x;
	}
	
	protected BulletTime(
			long start,
			float timeFactor, 
			float fadeIn, 
			float period, 
			float fadeOut) {
		
		TIME_FACTOR = timeFactor;
		FADE_IN = fadeIn;
		PERIOD = period;
		FADE_OUT = fadeOut;
		
		START = start;
		// Spans are in seconds and timestamps in milliseconds, so fadeIn .5, period 2 and fadeOut
		// .5 give END = START + 3000.
		END = START + (long) ((FADE_IN + PERIOD + FADE_OUT) * 1000);
	}

	protected boolean isFinished(long time) {
		if (time > END) {
			return true;
		} else {
			return false;
		}
	}
	
	protected float getTimeFactor(long time) {
		float result;
		
		if (time < START || time > END) {
			result = 1;
			
		} else {
			float x = (time - START)/1000f;
			
			if (x < FADE_IN) {
				result = lerp(1, TIME_FACTOR, x/FADE_IN);
				
			} else if (x < FADE_IN + PERIOD) {
				result = TIME_FACTOR;
				
			} else {
				// With those spans, a factor of .2 and x = 2.75, the fade-out fraction is .25/.5 =
				// .5, so the factor is .6.
				result = lerp(TIME_FACTOR, 1, (x - FADE_IN - PERIOD)/FADE_OUT);
				
			}
		}
		
		return Math.max(result, 0);
	}

}
