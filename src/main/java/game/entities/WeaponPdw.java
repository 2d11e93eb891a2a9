package game.entities;

import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;

import game.entities.Hierarchy.Updatable;
import game.utils.OrientationReal;
import game.utils.PositionReal;

import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

/**
 * Automatic weapon. It fires while the trigger is held and reloads by itself once the magazine is
 * not full and no shot has been fired for a while.
 */
public class WeaponPdw extends AbstractWeapon implements Updatable {
	// Variable pour l'aléatoire
	private static final Random RANDOM = new Random();

	// Degré d'écart pour le tir
	private static final float DEGREE_IMPRECISION = 6;

	// Temps entre deux tirs
	private static final float FIRE_RATE = 0.0659f;

	// Damage de base (ainsi que l'ajout random)
	private static final int DAMAGE_BASE = 8;
	private static final int DAMAGE_RAND = 2;

	// Nombre de perçage
	private static final int PENETRATION = 3;

	// Délai fix jusqu'à l'enclenchement de l'animation et du son
	private static final float RELOAD_DELAY = 1.0f;

	// Taille du chargeur
	private static final int MAGAZINE_SIZE = 17;

	// Position de la munition et de la douille par rapport au joueur
	private static final float SIZE_GUN = 0.4f;
	private static final float GUN_OFFSET = 0.21f;

	// Son vide
	private static final Sound SOUND_EMPTY = SoundTable.get("weapons/empty");

	// Son pour le rechargement
	private static final Sound SOUND_RELOAD_IN = SoundTable.get("weapons/pdw/reload_in");
	private static final Sound SOUND_RELOAD_OUT = SoundTable.get("weapons/pdw/reload_out");

	// Est-ce que l'arme tire
	private boolean isFiring = false;

	// Temps depuis le dernier tir
	private float attackDtBuffer = Float.POSITIVE_INFINITY;

	// Chargeur actuel
	private int magazine = MAGAZINE_SIZE;

	// Est-ce qu'on recharge
	private boolean isReloading = false;

	// Delay pour la recharge
	private float reloadingDtBuffer = 0f;

	protected WeaponPdw(Player holder) {
		super(holder);
	}

	@Override
	public void update(float deltaTime) {
		// Si le chargeur est plein
		if (magazine == MAGAZINE_SIZE) {
			isReloading = false;
			reloadingDtBuffer = 0;
		}

		// Si le chargeur n'est pas plein
		else {
			// On augmente les dt du rechargement
			reloadingDtBuffer += deltaTime;

			// On lance le son si y'a les délais
			if (!isReloading && reloadingDtBuffer > RELOAD_DELAY * 0.7f) {
				isReloading = true;
				EffectSound son = new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), SOUND_RELOAD_IN, 0.6f, 1.0f, 1.0f, 8.0f);
				son.birth();
			}
		}

		// On finit le rechargement
		if (reloadingDtBuffer > RELOAD_DELAY + RELOAD_DELAY * 0.7f) {
			isReloading = false;
			reloadingDtBuffer = 0;
			magazine = MAGAZINE_SIZE;
			EffectSound son = new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), SOUND_RELOAD_OUT, 0.6f, 1.0f, 1.0f, 8.0f);
			son.birth();
			// After a refill, the trigger has to be pressed again before firing resumes.
			stopFire();
		}

		// On augmente les dt des tirs
		attackDtBuffer += deltaTime;

		// Si l'on tire et que l'on a assez de munitions
		if (isFiring && magazine > 0 && attackDtBuffer > FIRE_RATE) {
			// Restarting at 0 to 0.01 instead of 0 makes the gap between shots vary between about
			// 0.056 and 0.066 s. Only one shot fires per update, so a long frame never fires more
			// than one.
			attackDtBuffer = RANDOM.nextFloat() * 0.01f;
			magazine--;

			isReloading = false;
			reloadingDtBuffer = 0f;

			shootBullet();
		}
	}

	private void shootBullet() {
		// Position du joueur
		float x = HOLDER.getPos().getX();
		float y = HOLDER.getPos().getY();

		// On lance le son d'un tir
		float pitch = 0.9f + RANDOM.nextFloat() * 0.2f;
		Sound fire = RandomSoundGenerator.weaponsPdwFire.getASound();
		new EffectSound(x, y, fire, 0.8f, pitch, 10.0f, 40.0f).birth();

		// On calcul l'orientation du tir et de la douille
		OrientationReal orientation = new OrientationReal(HOLDER.getOrientation());

		// On calcule la position de la douille
		Vector2f offset = OrientationReal.getVectorFromDegree(orientation.degree() - 90);
		// The case spawns 0.21 to the side and 0.4 forward. The muzzle is a further 0.4 forward,
		// 0.8 in all.
		offset.scale(GUN_OFFSET);
		Vector2f direction = orientation.toVector();
		direction.scale(SIZE_GUN);
		PositionReal tempPos = new PositionReal(x, y);
		tempPos.translate(offset);
		tempPos.translate(direction);

		// On crée la douille
		new WeaponCase(tempPos.getX(), tempPos.getY(), WeaponCase.Type.metal_45acp, orientation).birth();

		// On déplace la position pour le bout du canon
		tempPos.translate(direction);

		// On crée l'effet pour simuler la bouffée de gaz
		new EffectMuzzleflash(tempPos.getX(), tempPos.getY(), orientation).birth();

		// On crée l'effet des particules
		new EffectParticuleSmoke(tempPos.getX(), tempPos.getY(), 0.5f, 1f).birth();

		// On modifie l'angle de tir pour simuler l'imprécision
		float angle = orientation.degree();
		// Gaussian spread with a 6 degree standard deviation. Bullet speed is uniform between 30
		// and 40.
		angle += (float) RANDOM.nextGaussian() * DEGREE_IMPRECISION;
		float velocity = RANDOM.nextFloat() * 10.0f + 30;
		Vector2f vector = OrientationReal.getVectorFromDegree(angle);

		// On crée la bullet
		new WeaponBullet(tempPos.getX(), tempPos.getY(), vector, HOLDER, DAMAGE_BASE, DAMAGE_RAND, PENETRATION, 0.5f, velocity).birth();
	}

	@Override
	protected void startFire() {
		isFiring = true;

		if (magazine == 0) {
			new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), SOUND_EMPTY, 0.7f, 1.0f, 1.0f, 8.0f).birth();
		}
	}

	@Override
	protected void stopFire() {
		isFiring = false;
	}

	@Override
	protected float getCurrentReloadingTime() {
		// Refill progress: 0 when the reload sound starts at 0.7 s and 1 at the refill at 1.7 s.
		// For example, 1.2 s gives 0.5. Below 0.7 s the value is negative.
		return (reloadingDtBuffer - RELOAD_DELAY * 0.7f) / RELOAD_DELAY;
	}

	@Override
	protected float getLastFireTime() {
		return attackDtBuffer;
	}
}
