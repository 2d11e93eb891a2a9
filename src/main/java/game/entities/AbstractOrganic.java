package game.entities;

import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;

import game.world.Material;
import game.world.World;

import java.util.Random;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Objet abstrait organique, qui gère les explosions de sang et les morceaux de corps éparpillés.
 */
public abstract class AbstractOrganic extends AbstractDamageable implements Hierarchy.Updatable {

	/**Couleur de sang.*/
	public static enum BloodColor {
		/**Sang rouge humain.*/
		humanRed,
		/**Sang rose de monstre.*/
		monsterPink;

		/**
		 * Returns null only for a constant added without a matching case here and in
		 * getColorTrans.
		 */
		public ReadableColor getColor() {
			switch (this) {
				case humanRed : return RED;
				case monsterPink : return PINK;
				default : return null;
			}
		}

		public ReadableColor getColorTrans() {
			switch (this) {
				case humanRed : return RED_TRANS;
				case monsterPink : return PINK_TRANS;
				default : return null;
			}
		}
	}

	/**Générateur aléatoire pour les gibs.*/
	private static final Random RANDOM_GORE = new Random();

	/**Générateur aléatoire pour les glapissements.*/
	private static final Random RANDOM_SHOUT = new Random();

	/**
	 * Each transparent variant keeps the opaque RGB with alpha 0, so fading from one to the other
	 * changes only opacity.
	 */
	private static final ReadableColor RED = new Color(100, 0, 0, 255);
	private static final ReadableColor RED_TRANS = new Color(100, 0, 0, 0);

	private static final ReadableColor PINK = new Color(147, 0, 91, 255);
	private static final ReadableColor PINK_TRANS = new Color(147, 0, 91, 0);

	private final BloodColor BLOOD_COLOR;

	private final boolean CONTAIN_BONES;

	//Gestion glapissement //////////////////////////////////////////////////////////////////////////

	private Sound shoutSound = null;

	/**
	 * Set once the pending shout has been played, so each request plays at most once.
	 */
	private boolean shoutShouted = false;

	/**
	 * Seconds since the shout request, starting at minus the delay; NaN while no shout is pending.
	 */
	private float shoutDtBuffer = Float.NaN;

	private float shoutGain = Float.NaN;

	/**
	 * Nouvel objet générant du sang et des gibs.
	 * @param x Position horizontale du centre.
	 * @param y Position verticale du centre.
	 * @param diameter Diamètre de la bounding box.
	 * @param mass Masse.
	 * @param coeff Facteur de répulsion de l'objet 0 ne se repousse pas, 1 se repousse
	 * complétement.
	 * @param velocityLimit Limite de vitesse en mètre/seconde.
	 * @param healthPoint Points de vie maximum.
	 * @param bloodColor Type de sang.
	 * @param containBones Le corps contient des os.
	 */
	public AbstractOrganic(float x, float y, float diameter, float mass, float coeff,
			float velocityLimit, int healthPoint, BloodColor bloodColor,
			boolean containBones) {
		super(x, y, diameter, mass, coeff, velocityLimit, healthPoint, Material.flesh);
		this.BLOOD_COLOR = bloodColor;
		this.CONTAIN_BONES = containBones;
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Gère la fin du son de glapissement, et générer l'effet sonore.
		if (shoutSound != null) {
			// The shout slot stays busy for the delay plus the sound's duration. Then every field
			// resets, so a new non-forced shout can start.
			shoutDtBuffer += deltaTime;
			if (shoutDtBuffer > shoutSound.getDuration()) {
				shoutSound = null;
				shoutShouted = false;
				shoutDtBuffer = Float.NaN;
				shoutGain = Float.NaN;
			} else if (shoutDtBuffer > 0 && !shoutShouted) {
				// The buffer passing 0 ends the delay; the flag keeps this to a single play.
				shoutShouted = true;
				// Pitch varies between 0.9 and 1.1.
				float pitch = RANDOM_GORE.nextFloat() * 0.2f + 0.9f;
				new EffectSound(this, shoutSound, shoutGain, pitch, 0, 17).birth();
			}
		}
	}

	@Override
	protected void onDamaged(int quantity, ReadableVector2f normal) {
		// Integer division: 12 damage gives 3 droplets, and even 0 damage gives 1.
		int quantityFX = 1 + quantity / 5;

		//Milieu saignant///////////////////////////////////////////////////////////////////////////

		if (Configuration.isBloodEnabled) {

			//Ajoute du sang au sol/////////////////////////////////////////////////////////////////

			float bloodVolume = quantity / 30f;
			// Splits the blood volume (one unit per 30 damage) into stains of 0.1 to 0.8, and the
			// last stain takes the remainder. Each pass removes at least 0.1, so the loop ends.
			boolean end = false;
			while (!end) {
				float stainVolume = RANDOM_GORE.nextFloat() * 0.7f + 0.1f;
				if (stainVolume > bloodVolume) {
					stainVolume = bloodVolume;
					end = true;
				} else bloodVolume -= stainVolume;

				// Square root so the stain area follows the volume: 0.25 gives size 0.5.
				float size = (float) Math.sqrt(stainVolume);
				// Offsets stay within ±0.75 of the centre; stains live 2 to 7 seconds.
				float aleaX = ((2f * RANDOM_GORE.nextFloat()) - 1f) * 0.75f;
				float aleaY = ((2f * RANDOM_GORE.nextFloat()) - 1f) * 0.75f;
				float life = RANDOM_GORE.nextFloat() * 5f + 2f;
				GoreBloodstain stain = new GoreBloodstain(POS.getX() + aleaX, POS.getY() + aleaY,
						life, size, 0, 0, this.BLOOD_COLOR);
				stain.birth();
			}

			// Ajoute des gouttelettes de sang en l'air///////////////////////////////////////////////

			for (int i = 0; i < quantityFX; i++) {
				GoreDroplet droplet = new GoreDroplet(POS.getX(), POS.getY(), normal,
						this.BLOOD_COLOR);
				droplet.birth();
			}

		}
	}

	/**
	 * Fait saigner la créature et la fait gibber selon l'importance des dégâts.
	 *
	 * @param quantity Quantité de dégâts.
	 * @param normal Normal à la mort.
	 */
	@Override
	protected void onDeath(int quantity, ReadableVector2f normal) {

		if (Configuration.isBloodEnabled) {

			// The overkill ratio is raised to the 8th power by three squarings. With max health
			// 100, health -50 gives 0.5^8 ≈ 0.004 chance of a violent death; health -100 or lower
			// always gives one.
			float gib = (float) Math.max(1, -this.getHealthPoint()) / this.getMaxHealthPoint();
			gib *= gib;
			gib *= gib;
			gib *= gib;
			if (gib > RANDOM_GORE.nextFloat()) {
				// Damage relative to half the max health, halved as an integer: max 100 and 40
				// damage give 0.8, then ±0.2 jitter, clamped to 0..1.
				float intensity = ((float) quantity) / (this.getMaxHealthPoint() / 2);
				intensity += RANDOM_GORE.nextFloat() * 0.4f - 0.2f;
				intensity = Math.max(0, intensity);
				intensity = Math.min(1, intensity);
				onViolentDeath(intensity, normal);
			} else onNonViolentDeath(normal);

		} else onBloodlessDeath(normal);
	}

	/**
	 * Gestion d'une mort sans sang. Ne fait rien par défaut.
	 *
	 * @param normal Normal à la mort.
	 */
	protected void onBloodlessDeath(ReadableVector2f normal) {}

	/**
	 * Ajoute une mare de sang.
	 *
	 * @param normal Normal à la mort.
	 */
	protected void onNonViolentDeath(ReadableVector2f normal) {
		// Heavier bodies grow the pool faster: mass 80 gives growth 0.16 and deceleration 0.016,
		// over 15 seconds from size 0.1.
		float growth = MASS / 500f;
		float deccel = growth / 10f;
		GoreBloodstain stain = new GoreBloodstain(POS.getX(), POS.getY(), 15f, 0.1f, growth, deccel,
				this.BLOOD_COLOR);
		stain.birth();
	}

	/**
	 * Ajoute des morceaux de corps un peu partout.
	 *
	 * @param intensity Intensité de l'explosion, entre 0 et 1.
	 * @param normal Normal à la mort.
	 */
	protected void onViolentDeath(float intensity, ReadableVector2f normal) {

		// One giblet per 15 mass, plus one: mass 80 gives 6 giblets and 3 bone decals.
		int nbGib = (int) (MASS / 15) + 1;
		for (int i = 0; i < nbGib; i++) {
			GoreGiblet gib = new GoreGiblet(POS.getX(), POS.getY(), this.BLOOD_COLOR);
			gib.birth();
			// Copies the normal, so scaling leaves the caller's vector unchanged.
			Vector2f vect = new Vector2f(normal);
			// Speed along the normal runs from 5 to 5 + 5·intensity, then up to ±2 is added on
			// each axis.
			float force = 5 + RANDOM_GORE.nextFloat() * 5 * intensity;
			vect.scale(force);
			float x = ((RANDOM_GORE.nextFloat() * 2) - 1) * 2;
			float y = ((RANDOM_GORE.nextFloat() * 2) - 1) * 2;
			vect.translate(x, y);
			gib.applyVelocity(vect);
		}

		for (int i = 0; i < nbGib; i++) {
			float aleaX = ((RANDOM_GORE.nextFloat() * 2) - 1) * 1.2f;
			float aleaY = ((RANDOM_GORE.nextFloat() * 2) - 1) * 1.2f;
			GoreGibDecal decal = new GoreGibDecal(POS.getX() + aleaX, POS.getY() + aleaY,
					this.BLOOD_COLOR, true);
			decal.birth();
		}

		// Mass 80 gives a splatter of size 1.3.
		float size = (MASS / 100) + 0.5f;
		GoreBloodSplatter splatter = new GoreBloodSplatter(POS.getX(), POS.getY(), size,
				this.BLOOD_COLOR);
		splatter.birth();

		if (this.CONTAIN_BONES) {
			for (int i = 0; i < nbGib / 2; i++) {
				float aleaX = ((RANDOM_GORE.nextFloat() * 2) - 1) * 1.2f;
				float aleaY = ((RANDOM_GORE.nextFloat() * 2) - 1) * 1.2f;
				GoreGibDecal decal = new GoreGibDecal(POS.getX() + aleaX, POS.getY() + aleaY,
						this.BLOOD_COLOR, false);
				decal.birth();
			}
		}

		// Ajoute un son et un tressaillement de terre.
		EffectSound son = new EffectSound(POS.getX(), POS.getY(),
				RandomSoundGenerator.physicsFleshExplode.getASound(), .8f, 1, 5, 15);
		son.birth();
		World.shake(POS.getX(), POS.getY(), 0.2f, 0.3f, 2f, 15f, 1.5f, 0.15f);
	}

	/**
	 * Fait glapir la créature!
	 *
	 * @param vocal Son de glapissement.
	 * @param gain Gain.
	 * @param force Forcer l'exécution.
	 * @param probability Probabilité pour glapir si pas de glapissement en cours.
	 * @param delay Délai avant le glapissement.
	 */
	protected void shout(Sound vocal, float gain, boolean force, float probability, float delay) {
		// A forced shout replaces any pending one; otherwise it starts only when idle, with the
		// given chance.
		if (force || (this.shoutSound == null && RANDOM_SHOUT.nextFloat() < probability)) {
			this.shoutSound = vocal;
			this.shoutShouted = false;
			// Negative start so update waits delay seconds before playing.
			this.shoutDtBuffer = -delay;
			this.shoutGain = gain;
		}
	}
}
