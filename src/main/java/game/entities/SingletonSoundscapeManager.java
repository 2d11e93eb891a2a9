/*
 * Drives two independent ambient soundscape slots on fixed sound channels. Each slot plays a
 * looping sound plus random one-shots scheduled by a countdown. set1 and set2 switch a slot by
 * handing the old loop to a fade channel, where it fades down, while the new loop fades in from 0
 * at TIME_COEFF_FADE per unit of deltaTime. update advances timers, fires random sounds, scales
 * pitch by World.timeScale, applies the ramps and enforces mute. kill stops every channel.
 */
package game.entities;

import engine.sounds.Sound;

import game.world.Soundscape;
import game.world.World;

public class SingletonSoundscapeManager extends Hierarchy.Logical implements Hierarchy.Updatable {

	private static final float TIME_COEFF_FADE;
	/**
	 * Each role gets its own channel, so loops, random sounds and fading loops of the two slots
	 * never cut one another off.
	 */
	private static final int LOOP_1_CHANNEL, RANDOM_1_CHANNEL, LOOP_2_CHANNEL,
			RANDOM_2_CHANNEL, LOOP_1_FADE_CHANNEL, LOOP_2_FADE_CHANNEL;
	static {
		// Gain change per unit of deltaTime; reaching a loop gain of 0.5 from silence takes 5.
		TIME_COEFF_FADE = 0.1f;
		LOOP_1_CHANNEL = 4;
		RANDOM_1_CHANNEL = 5;
		LOOP_2_CHANNEL = 6;
		RANDOM_2_CHANNEL = 7;
		LOOP_1_FADE_CHANNEL = 8;
		LOOP_2_FADE_CHANNEL = 9;
	}

	/**
	 * Running total of time passed as the last argument to every loop's play call.
	 */
	private float loopTimer = 0;
	private Soundscape current1 = null;
	/**
	 * Infinity means nothing is scheduled: subtracting deltaTime leaves it infinite, so the
	 * random-sound check below never fires.
	 */
	private float timer1 = Float.POSITIVE_INFINITY;
	private float fadeIn1 = 0f;
	private Soundscape current2 = null;
	private float timer2 = Float.POSITIVE_INFINITY;
	private float fadeIn2 = 0f;
	private float fadeOut1 = 0f;
	private float fadeOut2 = 0f;
	private boolean isMuted = false;

	@Override
	public void update(float deltaTime) {
		this.loopTimer += deltaTime;
		this.timer1 -= deltaTime;
		this.timer2 -= deltaTime;

		// Only fires while a soundscape with random sounds is set, since unset1 restores infinity;
		// the timer is reset to a full interval rather than carrying the overshoot.
		if (this.timer1 < 0) {
			this.timer1 = this.current1.getRandomSoundsInterval();
			this.current1.getARandomSound()
					.play(
							SingletonSoundscapeManager.RANDOM_1_CHANNEL,
							false,
							this.current1.getRandomSoundsGain(),
							this.current1.getRandomSoundsPitch());
		}

		if (this.timer2 < 0) {
			this.timer2 = this.current2.getRandomSoundsInterval();
			this.current2.getARandomSound()
					.play(
							SingletonSoundscapeManager.RANDOM_2_CHANNEL,
							false,
							this.current2.getRandomSoundsGain(),
							this.current2.getRandomSoundsPitch());
		}

		if (this.current1 != null) {
			Sound.updatePitch(
					SingletonSoundscapeManager.LOOP_1_CHANNEL,
					this.current1.getLoopPitch() * World.timeScale);
			Sound.updatePitch(
					SingletonSoundscapeManager.RANDOM_1_CHANNEL,
					this.current1.getRandomSoundsPitch() * World.timeScale);

			// Ramps up and caps at the loop gain; with a loop gain of 0.3 it reaches the cap after
			// 3.
			this.fadeIn1 = Math.min(
					this.current1.getLoopGain(),
					this.fadeIn1
							+ deltaTime * SingletonSoundscapeManager.TIME_COEFF_FADE);
			// Mute sends 0 each frame without touching fadeIn1, so unmuting resumes at the current
			// ramp level.
			Sound.updateGain(
					SingletonSoundscapeManager.LOOP_1_CHANNEL,
					this.isMuted ? 0f : this.fadeIn1);
			Sound.updateGain(
					SingletonSoundscapeManager.RANDOM_1_CHANNEL,
					this.isMuted ? 0f : this.current1.getRandomSoundsGain());
		}

		if (this.current2 != null) {
			Sound.updatePitch(
					SingletonSoundscapeManager.LOOP_2_CHANNEL,
					this.current2.getLoopPitch() * World.timeScale);
			Sound.updatePitch(
					SingletonSoundscapeManager.RANDOM_2_CHANNEL,
					this.current2.getRandomSoundsPitch() * World.timeScale);

			this.fadeIn2 = Math.min(
					this.current2.getLoopGain(),
					this.fadeIn2
							+ deltaTime * SingletonSoundscapeManager.TIME_COEFF_FADE);
			Sound.updateGain(
					SingletonSoundscapeManager.LOOP_2_CHANNEL,
					this.isMuted ? 0f : this.fadeIn2);
			Sound.updateGain(
					SingletonSoundscapeManager.RANDOM_2_CHANNEL,
					this.isMuted ? 0f : this.current2.getRandomSoundsGain());
		}

		// Fade-out gains drop to 0 and stay there; the fade channels keep playing silently until
		// replaced or stopped in kill.
		this.fadeOut1 = Math.max(
				0f,
				this.fadeOut1
						- deltaTime * SingletonSoundscapeManager.TIME_COEFF_FADE);
		this.fadeOut2 = Math.max(
				0f,
				this.fadeOut2
						- deltaTime * SingletonSoundscapeManager.TIME_COEFF_FADE);

		Sound.updateGain(
				SingletonSoundscapeManager.LOOP_1_FADE_CHANNEL,
				this.isMuted ? 0f : this.fadeOut1);
		Sound.updateGain(
				SingletonSoundscapeManager.LOOP_2_FADE_CHANNEL,
				this.isMuted ? 0f : this.fadeOut2);
	}

	public void set1(Soundscape soundscape) {
		// A soundscape already in slot 2 is never duplicated in slot 1; slot 1 is cleared instead.
		// Setting the soundscape a slot already holds changes nothing and does not restart it.
		if (this.current2 == soundscape) {
			this.unset1();
		} else if (this.current1 != soundscape) {
			this.unset1();
			this.current1 = soundscape;
			if (soundscape.hasRandomSounds()) {
				this.timer1 = soundscape.getRandomSoundsInterval();
			}
			// The new loop starts silent; update raises its gain.
			this.fadeIn1 = 0;
			soundscape.getLoop().play(
					SingletonSoundscapeManager.LOOP_1_CHANNEL,
					true,
					this.fadeIn1,
					soundscape.getLoopPitch(),
					this.loopTimer);
		}
	}

	public void set2(Soundscape soundscape) {
		if (this.current1 == soundscape) {
			this.unset2();
		} else if (this.current2 != soundscape) {
			this.unset2();
			this.current2 = soundscape;
			if (soundscape.hasRandomSounds()) {
				this.timer2 = soundscape.getRandomSoundsInterval();
			}
			this.fadeIn2 = 0;
			soundscape.getLoop().play(
					SingletonSoundscapeManager.LOOP_2_CHANNEL,
					true,
					this.fadeIn2,
					soundscape.getLoopPitch(),
					this.loopTimer);
		}
	}

	public void setMute(boolean muted) {
		this.isMuted = muted;
	}

	private void unset1() {
		if (this.current1 != null) {
			// The outgoing loop restarts on the fade channel at whatever gain it had reached, so
			// it fades down from there instead of jumping.
			this.fadeOut1 = this.fadeIn1;
			this.current1.getLoop().play(
					SingletonSoundscapeManager.LOOP_1_FADE_CHANNEL,
					true,
					this.fadeOut1,
					this.current1.getLoopPitch(),
					this.loopTimer);
		}

		Sound.stop(SingletonSoundscapeManager.LOOP_1_CHANNEL);
		Sound.stop(SingletonSoundscapeManager.RANDOM_1_CHANNEL);
		this.current1 = null;
		this.timer1 = Float.POSITIVE_INFINITY;
		this.fadeIn1 = 0;
	}

	private void unset2() {
		if (this.current2 != null) {
			this.fadeOut2 = this.fadeIn2;
			this.current2.getLoop().play(
					SingletonSoundscapeManager.LOOP_2_FADE_CHANNEL,
					true,
					this.fadeOut2,
					this.current2.getLoopPitch(),
					this.loopTimer);
		}

		Sound.stop(SingletonSoundscapeManager.LOOP_2_CHANNEL);
		Sound.stop(SingletonSoundscapeManager.RANDOM_2_CHANNEL);
		this.current2 = null;
		this.timer2 = Float.POSITIVE_INFINITY;
		this.fadeIn2 = 0;
	}

	@Override
	public void kill() {
		// Besides clearing both slots, kill also stops the fade channels, which the unset methods
		// leave playing.
		super.kill();

		this.unset1();
		this.unset2();

		Sound.stop(SingletonSoundscapeManager.LOOP_1_FADE_CHANNEL);
		Sound.stop(SingletonSoundscapeManager.LOOP_2_FADE_CHANNEL);
	}
}
