/*
 * Corpse decal that plays a death sound when born. One constructor orients it along a given normal
 * with random jitter and lets it fade after LIFETIME; the other copies a Player's position, corpse
 * texture and size, picks a random angle, never expires and draws a male or female death sound.
 */
package game.entities;

import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.texture.Texture;

import game.utils.OrientationReal;

import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;

public class DecalCorpse extends Decal implements Hierarchy.Drawable, Hierarchy.Updatable {
	private static float randomise(float value) {
		// Gaussian jitter with a standard deviation of 0.5 radians around the normal's angle.
		return value + (float) RANDOM.nextGaussian() * 0.5f;
	}
	
	private static final Random RANDOM = new Random();
	/**
	 * Counted down by Decal.update in the same units as deltaTime.
	 */
	private static float LIFETIME = 15;

	private final Sound SOUND;


	public DecalCorpse(float x, float y, ReadableVector2f normal, Texture type, Sound deathSound, float graphRadius) {
		super(x, y, randomise(OrientationReal.computeAngleInRadian(normal)), graphRadius, type, Color.WHITE, Priority.priority6, LIFETIME);
		this.SOUND = deathSound;
	}

	public DecalCorpse(Player player) {
		super(player.getPos().getX(), player.getPos().getY(), OrientationReal.getRandomRadian(), player.getCorpseSize(), player.getCorpseTexture(), Color.WHITE, Priority.priority6, Float.POSITIVE_INFINITY);
		
		this.SOUND = player.IS_MALE ? RandomSoundGenerator.playerMaleDie.getASound() : RandomSoundGenerator.playerFemaleDie.getASound();
	}
	
	@Override
	public void birth() {
		super.birth();
		if (this.SOUND != null) {
			// Pitch varies uniformly between 0.9 and 1.1 so repeated deaths do not sound
			// identical.
			float pitch = (((float) Math.random() * 2 - 1) * 0.1f) + 1;
			EffectSound son = new EffectSound(this.POS.getX(), this.POS.getY(), this.SOUND, 1, pitch, 0, 17);
			son.birth();
		}
	}
	
	
	
}
