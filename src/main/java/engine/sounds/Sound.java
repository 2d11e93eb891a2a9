package engine.sounds;

import java.nio.ByteBuffer;

import org.lwjgl.openal.AL10;

/**
 * Use a {@link Sound} to wrap a sound buffer.
 * <p>
 * This class also provides static methods which interact in a convenient way
 * with a {@link SourceAllocator}.
 */
public class Sound {

	/**
	 * AL_GAIN can be set for listener, source, and buffers
	 */
	public static void setVolume(float gain) {
		AL10.alListenerf(AL10.AL_GAIN, gain);
	}

	/**
	 * Stops the playing sound
	 */
	public static void stop(int channel) {
		SourceAllocator.stopSound(channel);
	}

	/**
	 * @see {@link SourceAllocator#updateGain(int, float)}
	 */
	public static void updateGain(int channel, float gain) {
		SourceAllocator.updateGain(channel, gain);
	}

	/**
	 * @see {@link SourceAllocator#updatePitch(int, float)}
	 */
	public static void updatePitch(int channel, float pitch) {
		SourceAllocator.updatePitch(channel, pitch);
	}

	/**
	 * The field initializer runs before the constructor body, so the buffer exists when
	 * alBufferData is called.
	 */
	private final int SOUND_ID = AL10.alGenBuffers();

	protected Sound(int channels, ByteBuffer data, int rate) {
		// Data is always treated as 16-bit PCM. Any count above one channel is treated as stereo.
		int format = (channels > 1) ? AL10.AL_FORMAT_STEREO16 : AL10.AL_FORMAT_MONO16;
		AL10.alBufferData(SOUND_ID, format, data, rate);
	}

	/**
	 * Based on the number of seconds specified an offset is calculated that can
	 * be used with the Source missing from AL10
	 */
	protected int getOffset(float secondsOffset) {
		float duration = getDuration();
		// Offsets wrap around the duration. With a 2 s sound of 352800 bytes, 5 s wraps to 1 s and
		// gives 0.5 × 352800 = 176400 bytes. An empty buffer gives NaN here, and the int cast then
		// yields 0.
		secondsOffset = secondsOffset % duration;

		float SIZE = AL10.alGetBufferi(SOUND_ID, AL10.AL_SIZE);

		return (int) ((secondsOffset / duration) * SIZE);
	}

	/**
	 * @see {@link SourceAllocator#playSound(Sound, int, boolean, float, float, float)}
	 */
	public void play(int channel, boolean loop, float gain, float pitch) {
		SourceAllocator.playSound(this, channel, loop, gain, pitch, 0);
	}

	/**
	 * @see {@link SourceAllocator#playSound(Sound, int, boolean, float, float, float)}
	 */
	public void play(int channel, boolean loop, float gain, float pitch, float offset) {
		SourceAllocator.playSound(this, channel, loop, gain, pitch, offset);
	}

	/**
	 * Returns the sound's ID.
	 */
	public int getSoundID() {
		return SOUND_ID;
	}

	/**
	 * Returns the duration, in seconds.
	 */
	public float getDuration() {
		float SIZE = AL10.alGetBufferi(SOUND_ID, AL10.AL_SIZE);
		float BYTES = AL10.alGetBufferi(SOUND_ID, AL10.AL_BITS) / 8f;
		float CHANNELS = AL10.alGetBufferi(SOUND_ID, AL10.AL_CHANNELS);
		float FREQUENCY = AL10.alGetBufferi(SOUND_ID, AL10.AL_FREQUENCY);
		// Example: 176400 bytes / 2 channels / 2 bytes (16 bits) / 44100 Hz = 1 second.
		return (SIZE / CHANNELS / BYTES / FREQUENCY);
	}

	@Override
	public String toString() {
		return String.format("(%d %.3f sec)", SOUND_ID, getDuration());
	}

	public void destroy() {
		AL10.alDeleteBuffers(SOUND_ID);
	}
}
