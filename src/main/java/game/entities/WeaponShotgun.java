package game.entities;

import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;

import game.utils.OrientationReal;
import game.utils.PositionReal;

import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

/** L'arme "shotgun" (fusil à pompe). */
public class WeaponShotgun extends AbstractWeapon implements Hierarchy.Updatable {
	
	private static final Random RANDOM = new Random();
	
	/**
	 * Each pellet pair deviates by the same angle on either side of the aim. The angle is a
	 * uniform 0 to 6 degrees plus a Gaussian term with a 0.5 degree deviation, so it can go
	 * slightly past 6.
	 */
	private static final float DEGREE_IMPRECISION = 6;
	private static final float DEGREE_IMPRECISION_GAUSS = 0.5f;
	
	/** Cadence de tir en s. */
	private static final float FIRE_RATE = 0.0684242f;
	/** Nombre de plombs par tir. */
	private static final int NB_PELLETS = 6;
	/** Capacité du chargeur. */
	private static final int NB_MAGAZINE = 4;
	/** Dégat de base avant aléatoire. */
	private static final int DAMAGE_BASE = 5;
	/** Dégat aléatoire maximal (ajouté aux dégats de base). */
	private static final int DAMAGE_RAND = 4;
	/** Pénétration des projectiles. */
	private static final int PENETRATION = 2;
	/** Temps de rechargement d'une cartouche en s. */
	protected static final float RELOADING_PERIOD = 0.5f;
	/** Son d'échec de tir (sans munition). */
	private static final Sound MISSFIRE_SOUND = SoundTable.get("weapons/empty");
	/** Nombre de particules de fumée à émettre lors du tir. */
	private static final int NB_SMOKE_TO_EMIT = 3;
	
	/** Taille du flingo (pour tir). */
	private static final float SIZE_GUN = 0.4f;
	/** Décalage latéral du canon. */
	private static final float GUN_OFFSET = 0.26f;
	
	/** Le temps pour le dernier tir en s, représente le timespan depuis le dernier tir. */
	private float lastFire = Float.POSITIVE_INFINITY;
	
	/** Le nombre de cartouches actuellement dans le chargeur. */
	private int magazine = NB_MAGAZINE;
	
	/**
	 * Un buffer pour le rechargement du chargeur:
	 * le temps accumulé depuis le dernier tir ou la dernière cartouche rechargée.
	 */
	private float reloadingDtBuffer = 0f;
	
	protected WeaponShotgun(Player holder){
		super(holder);
	}
	
	@Override
	public void update(float deltaTime){
		
		// Starts at infinity so the first shot is never held back by FIRE_RATE.
		lastFire += deltaTime;
		
		if (magazine < NB_MAGAZINE){
			// The first shell needs 1.2 s without firing. Subtracting only 0.5 leaves 0.7 in the
			// buffer, so each later shell follows 0.5 s after the previous one (1.2 s, 1.7 s, 2.2
			// s...).
			reloadingDtBuffer += deltaTime;
			
			// temps de rechargement du chargeur.
			if (reloadingDtBuffer > RELOADING_PERIOD + RELOAD_COOLDOWN){
				reloadingDtBuffer -= RELOADING_PERIOD;
				magazine++;
				
				// reload sound.
				float pitch = 0.8f + 0.4f * RANDOM.nextFloat();
				Sound reload = RandomSoundGenerator.weaponsShotgunReload.getASound();
				EffectSound son = new EffectSound(
				    HOLDER.getPos().getX(),
				    HOLDER.getPos().getY(),
				    reload,
				    0.8f,
				    pitch,
				    1,
				    8f
				);
				son.birth();
				
			}
		}else{
			// Kept at zero while the magazine is full, so the next reload waits the full 1.2 s.
			reloadingDtBuffer = 0;
		}
	}
	
	@Override
	protected void startFire(){
		
		// An empty magazine plays the dry-fire sound on every call, with no FIRE_RATE wait.
		if (magazine > 0){
			
			// fire only if it's time to fire.
			if (lastFire > FIRE_RATE){
				lastFire = 0;
				magazine--;
				// Any shot restarts the 1.2 s delay before the next shell.
				reloadingDtBuffer = 0f;
				fire();
				
			}
			
		}else{ // magazine empty
			EffectSound son = new EffectSound(
			    HOLDER.getPos().getX(),
			    HOLDER.getPos().getY(),
			    MISSFIRE_SOUND,
			    0.7f,
			    1f,
			    1f,
			    8f
			);
			son.birth();
		}
	}
	
	@Override
	protected void stopFire(){
		// no triggerlock
	}
	
	@Override
	protected float getCurrentReloadingTime(){
		// A shell is due when this reaches 1. After a shot it starts at -1.4 and stays negative
		// until 0.7 s. After a shell it restarts at 0.
		return (reloadingDtBuffer-RELOAD_COOLDOWN)/RELOADING_PERIOD;
	}
	
	@Override
	protected float getLastFireTime(){
		return lastFire;
	}
	
	/** Le flow normal qui intervient lors d'un tir:
	 * <ol>
	 * 	<li>son de tir
	 * 	<li>éjection de la douille
	 * 	<li>emit les particules
	 * 	<li>le(s) projectile(s) recréé(s)
	 * </ol>
	 */
	private void fire(){
		
		// fire sound.
		
		final float x = HOLDER.getPos().getX();
		final float y = HOLDER.getPos().getY();
		
		final float pitch = 0.8f + 0.4f * RANDOM.nextFloat();
		Sound fire = RandomSoundGenerator.weaponsShotgunFire.getASound();
		EffectSound son = new EffectSound(
		    x,
		    y,
		    fire,
		    0.6f,
		    pitch,
		    10,
		    40f
		);
		son.birth();
		
		// fire bullet.
		
		final OrientationReal orientation = new OrientationReal(HOLDER.getOrientation());
		
		
		// la douille part depuis le côté droit du joueur.
		Vector2f offset = OrientationReal.getVectorFromDegree(orientation.degree() - 90);
		// The case appears 0.26 units to the right of the aim and 0.4 units ahead.
		offset.scale(GUN_OFFSET);
		Vector2f direction = orientation.toVector();
		direction.scale(SIZE_GUN);
		PositionReal tempPos = new PositionReal(x, y);
		tempPos.translate(offset);
		tempPos.translate(direction);
		new WeaponCase(
		    tempPos.getX(),
		    tempPos.getY(),
		    WeaponCase.Type.shotgun_12,
		    orientation
		).birth();
		
		
		// petit flash devant le mec.
		{	
			// This second step forward puts the flash, the smoke and every pellet 0.8 units ahead,
			// beside the case.
			tempPos.translate(direction);
			new EffectMuzzleflash(
				tempPos.getX(),
				tempPos.getY(),
				orientation
			).birth();
			
			int nb = NB_SMOKE_TO_EMIT;
			while (nb > 0){
				new EffectParticuleSmoke(
				    tempPos.getX(),
				    tempPos.getY(),
				    0.5f,
				    1f
				).birth();
				nb--;
			}
		}
		
		// create the bullets.
		OrientationReal tir = new OrientationReal();
		// This is integer division: 6 pellets make 3 pairs, and an odd NB_PELLETS would lose one.
		for (int i = 0; i < NB_PELLETS / 2; i++){
			// pellets are generated in pairs.
			float imprecisionAngle = RANDOM.nextFloat() * DEGREE_IMPRECISION + (float) RANDOM.nextGaussian() * DEGREE_IMPRECISION_GAUSS;
			float velocity = 25f + 10f * RANDOM.nextFloat();
			
			// Reset to the aim before each addDegree, because addDegree adds to the current value
			// of tir.
			tir.setDegree(orientation.degree());
			tir.addDegree(imprecisionAngle);
			new WeaponBullet(
			    tempPos.getX(),
			    tempPos.getY(),
			    tir.toVector(),
			    HOLDER,
			    DAMAGE_BASE,
			    DAMAGE_RAND,
			    PENETRATION,
			    SIZE_GUN,
			    velocity
			).birth();
			
			tir.setDegree(orientation.degree());
			tir.addDegree(-imprecisionAngle);
			new WeaponBullet(
			    tempPos.getX(),
			    tempPos.getY(),
			    tir.toVector(),
			    HOLDER,
			    DAMAGE_BASE,
			    DAMAGE_RAND,
			    PENETRATION,
			    SIZE_GUN,
			    velocity
			).birth();
		}
		tir = null;
	}
	
}
