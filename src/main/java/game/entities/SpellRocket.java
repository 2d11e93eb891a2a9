/*
 * Fires a homing rocket that casted() launches from the caster along the torso angle and that then
 * runs its own update loop until it explodes. For its first TIME_BEFORE_ACTIVATION seconds the
 * ball only drifts from its launch push and spins. After that it ignites, picks a target every
 * BALL_ACQUISITION_PERIOD and steers toward it through force fields. It detonates on touching an
 * enemy, on a collision callback once active, or when BALL_LIFETIME runs out, and the blast
 * damages enemies by distance; the world's versus flag decides whether players or NPCs count as
 * enemies.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.World;

import java.util.List;
import java.util.Random;
import java.util.Set;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class SpellRocket extends AbstractSpell implements Hierarchy.Updatable{

	private static final Random RANDOM = new Random();

	private	static final float TARGET_DETECTION_RADIUS	= 15;
	private static final float BALL_LIFETIME			= 7;
	private static final float BALL_VELOCITY			= 10;
	private static final float BALL_FORCE				= 200;
	private static final float BALL_FORCE_ADD			= 30;
	private static final float BALL_INITIAL_VELOCITY	= 7;
	private static final float BALL_DETONATION_RADIUS	= 4;
	/**
	 * Returns an integer in 0..max-1 spread around max/2. A Gaussian sample scaled by
	 * max/deviation is wrapped with %, which keeps its sign so it lies between -max/2 and max/2,
	 * then shifted up by max/2 and clamped. A small deviation makes the scaled value huge, so the
	 * wrap spreads results almost evenly. Example: max=20, deviation=6 and a sample of 1.0 give
	 * 3.33, plus 10 is 13.33, truncated to 13.
	 */
	private static int getHP(int max, float deviation){
		float value = (float)RANDOM.nextGaussian()*max/deviation;
		float demiMax = max*0.5f;
		int result = (int)(value % demiMax + demiMax);
		result = Math.max(result,0);
		result = Math.min(result,max-1);
		return result;
	}

	/**
	 * Both bounds decay toward 25 and 40 as distance grows, and the deviation 6*5^-distance
	 * shrinks, so far targets get a near-even roll. Example: at distance 0, min is round(62.54)=63
	 * and max is round(113.52)=114, giving 63..113 centred near 88. At distance 4, min is 25 and
	 * max is 40, giving 25..39.
	 */
	private static int getDamage(float distance){
		int min = Math.round(25 + (float)Math.pow(3,3.30F - distance));
		int max = Math.round(40 + (float)Math.pow(4,3.10F - distance));
		float deviation = 6*(float)Math.pow(5,-distance);
		return min + getHP(max - min, deviation);
	}


	/**
	 * Separate keys so the main thrust (first the straight ignition push, then the homing pull)
	 * and the extra push along ANGLE are set independently.
	 */
	private	static final Object BALL_FORCE_KEY		= new Object();
	private	static final Object BALL_FORCE_KEY_ADD	= new Object();

	private	static final float BALL_ACQUISITION_PERIOD	= 0.1f;


	private static final Sound BALL_SOUND_CAST = SoundTable.get("spells/rocket_cast");
	private static final Sound BALL_SOUND_IGNITION = SoundTable.get("spells/rocket_ignition");
	private static final Sound BALL_SOUND_DETONATION = SoundTable.get("spells/rocket_detonation");
	private static final Sound BALL_SOUND_DETECTION = SoundTable.get("spells/rocket_detection");
	private static final float BALL_SMOKE_PERIOD = 0.02f;
	private static final Texture BALL_TEXTURE_ACTIVE	= TextureTable.get("effects/rocket_active");
	private static final Texture BALL_TEXTURE_INACTIVE	= TextureTable.get("effects/rocket_inactive");
	private static final float	BALL_GRAPHIC_RADIUS	= 0.5f;
	private static final float TIME_BEFORE_ACTIVATION = 0.8f;

	private static class RocketBall extends AbstractPhysicalObject implements Hierarchy.Drawable, Hierarchy.Updatable, Renderer{

		@Override
		public void render() {
			RendererQuad.renderOnMap(
					POS,
					ANGLE,
					BALL_GRAPHIC_RADIUS, -BALL_GRAPHIC_RADIUS, BALL_GRAPHIC_RADIUS, -BALL_GRAPHIC_RADIUS,
					(started ? BALL_TEXTURE_ACTIVE : BALL_TEXTURE_INACTIVE),
					Color.WHITE
					);
		}


		private final SpellRocket ORIGIN;
		private AbstractDamageable currentTarget = null;
		private final OrientationReal ANGLE	= new OrientationReal(true);// coordonnée d'après l'orientation du tir

		private float life = 0;
		private float	loopDtBuffer	= 0;
		private float	smokeDtBuffer	= 0;
		/**
		 * Starts at a full period, so the first active frame already runs a target search.
		 */
		private float	targetDtBuffer	= BALL_ACQUISITION_PERIOD;
		private final float INITIAL_ANGLE;
		private boolean started = false;

		public RocketBall(float x, float y, SpellRocket origin, float direction) {
			super(x, y, 0.3f, 5, 2, BALL_VELOCITY);
			ORIGIN			= origin;
			INITIAL_ANGLE	= direction;

			Vector2f force = OrientationReal.getVectorFromRadian(INITIAL_ANGLE);
			force.scale(BALL_INITIAL_VELOCITY);
			applyVelocity(force);
		}


		@Override
		public void update(float deltaTime) {
			life += deltaTime;

			// Detonation if to old :
			if(life > BALL_LIFETIME){
				detonate(new Vector2f());
				return;
			}else if(life > TIME_BEFORE_ACTIVATION){

				// Décuplage du missille :
				if(!started){
					started = true;
					Vector2f force = OrientationReal.getVectorFromRadian(INITIAL_ANGLE);
					force.scale(BALL_FORCE);
					setForceField(BALL_FORCE_KEY, force);
					EffectSound son = new EffectSound(
							getPos().getX(),
							getPos().getY(),
							BALL_SOUND_IGNITION,
							0.8f,1,
							0,
							10);
					son.birth();
				}

				// On tire des effects particule et sons
				loopDtBuffer -= deltaTime;
				// The next loop clip is scheduled at 80% of the current one's duration so clips
				// overlap. If the sound did not enter the world, the buffer resets to 0 so another
				// is tried next frame.
				if(loopDtBuffer < 0){
					Sound loop = RandomSoundGenerator.spellsRocket_loop.getASound();
					EffectSound son = new EffectSound(
							this,
							loop,
							0.7f, 1,
							0,
							8);
					son.birth();
					if(son.inWorld())
						loopDtBuffer += loop.getDuration()*0.8f;
					else
						loopDtBuffer = 0;
				}

				smokeDtBuffer += deltaTime;
				// Loops so a long frame still spawns every owed smoke step. The glow is skipped in
				// low-FX mode, and a spark flying against the velocity appears on about one step
				// in eight.
				while(smokeDtBuffer > BALL_SMOKE_PERIOD){
					smokeDtBuffer -= BALL_SMOKE_PERIOD;
					if(!Configuration.isLowFXEnabled){
						EffectParticuleRocket glow = new EffectParticuleRocket(
								POS.getX(), POS.getY(),
								2, 3
								);
						glow.birth();
					}
					if(RANDOM.nextInt(8) == 0){
						Vector2f normal = new Vector2f(VELOCITY);
						normal.negate();
						EffectParticuleRocket spark = new EffectParticuleRocket(
								POS.getX(), POS.getY(),
								normal,
								true
								);
						spark.birth();
					}
				}

				// Acquisition de la cible :
				if((currentTarget != null) && currentTarget.isDead())
					currentTarget = null;
				// Kept so the detection sound plays only when the target changes to a new non-null
				// one.
				AbstractDamageable previousTarget = currentTarget;
				targetDtBuffer += deltaTime;
				if(targetDtBuffer > BALL_ACQUISITION_PERIOD){
					targetDtBuffer -= BALL_ACQUISITION_PERIOD;
					AbstractDamageable nearest = getBestTarget();
					// A search result of null drops the target. A non-null result replaces the
					// target only when there was none or it has more max health, so an equal or
					// weaker candidate never displaces a live target.
					if((nearest == null) || (currentTarget == null) || (nearest.getMaxHealthPoint() > currentTarget.getMaxHealthPoint()))
						currentTarget = nearest;
				}
				if((previousTarget != currentTarget) && (currentTarget != null)){
					EffectSound son = new EffectSound(
							POS.getX(),
							POS.getY(),
							BALL_SOUND_DETECTION,
							0.4f, 1,
							0,
							10
							);
					son.birth();
				}

				// Centrage de la cible :
				if(currentTarget != null){
					Vector2f force = PositionReal.vector(getPos(), currentTarget.getPos());
					float distance = force.length();
					// The homing pull is applied only while the target is within
					// TARGET_DETECTION_RADIUS and not exactly on top; otherwise the thrust set
					// earlier stays in place.
					if((distance > 0) && (distance < TARGET_DETECTION_RADIUS)){
						force.scale(1f/distance);
						force.scale(BALL_FORCE);
						setForceField(BALL_FORCE_KEY, force);
					}
				}

				// Redréssage prolongée de l'orientation :
				Vector2f force = ANGLE.toVector();
				force.scale(BALL_FORCE_ADD);
				setForceField(BALL_FORCE_KEY_ADD, force);
				ANGLE.addTowardRadian(2.5f * deltaTime, OrientationReal.computeAngleInRadian(VELOCITY));

			}else{
				// Rotation de l'image selon la vitesse :
				ANGLE.addRadian(2 * deltaTime * VELOCITY.length());
			}

			// Détonation au contact d'une cible :
			List<AbstractPhysicalObject> around = World.getPhysicalObjectAround(getPos(), RADIUS);
			for(AbstractPhysicalObject object : around){
				boolean versus = World.getWorldspawn().isVersus();
				if(    (object != ORIGIN.CASTER)
						&&
						( (versus && (object instanceof Player))
								||
								( (!versus) && (object instanceof AbstractNPC))
								)
						){
					Vector2f normal = new Vector2f(VELOCITY);
					if(normal.lengthSquared() > 0)
						normal.normalise();
					detonate(normal);
					break;
				}
			}

			super.update(deltaTime);
		}

		/**
		 * Every in-sight object within BALL_DETONATION_RADIUS that is an AbstractNPC, or in versus
		 * a Player other than the caster, loses getDamage(distance) health and is pushed away from
		 * the ball. Then the sound, shake, particles and shockwave spawn at the ball, and the ball
		 * is killed.
		 */
		private void detonate(ReadableVector2f normal){
			// Dégats aux cibles :
			List<AbstractPhysicalObject> objects = World.getPhysicalObjectAroundLOS(getPos(),BALL_DETONATION_RADIUS, false, true);
			for(AbstractPhysicalObject object : objects){
				AbstractDamageable target = null;
				if(World.getWorldspawn().isVersus() && (object instanceof Player) && (object != ORIGIN.CASTER))
					target = (Player)object;
				else if(object instanceof AbstractNPC)
					target = (AbstractNPC)object;
				if(target != null){
					Vector2f vector = PositionReal.vector(getPos(), target.getPos());
					float length = vector.length();
					int damage = getDamage(length);
					// A target exactly at the blast centre keeps a zero push vector instead of
					// dividing by zero.
					if(length > 0)
						vector.scale(1f/length);
					target.subHealthPoint(damage, vector);
				}
			}

			// Son :
			new EffectSound(
					POS.getX(),
					POS.getY(),
					BALL_SOUND_DETONATION,
					0.8f,
					1,
					5, 20)
			.birth();
			// Shake :
			World.shake(POS.getX(), POS.getY(), 0.8f, 0.2f, 1.2f, 4, 2, 0.1f);

			// Particules :
			new EffectParticuleRocket(POS.getX(), POS.getY(), 4).birth();
			new EffectParticuleRocket(POS.getX(), POS.getY()).birth();
			for(int i=0; i<8; ++i)
				new EffectParticuleRocket(POS.getX(), POS.getY(), normal,false).birth();

			// Shockwave :
			new EffectParticuleShockwave(
					POS.getX(), POS.getY(),
					0.8f, 0.7f,
					BALL_DETONATION_RADIUS + 9,
					EffectParticuleShockwave.Type.sphere, false
				).birth();

			// Destruction :
			kill();
		}


		/**
		 * Renvoie la meilleur cible à portée.
		 */
		private AbstractDamageable getBestTarget(){
			// Searches in-sight objects within TARGET_DETECTION_RADIUS. Outside versus, the
			// AbstractNPC with the highest max health wins, and ties go to the nearer one by
			// squared distance; for example, NPCs with max health 50 at distance 3 and 80 at
			// distance 10 yield the 80 one. In versus, the first non-caster Player found is
			// returned at once.
			AbstractDamageable result = null;

			List<AbstractPhysicalObject> objects = World.getPhysicalObjectAroundLOS(getPos(), TARGET_DETECTION_RADIUS, false, true);
			for(AbstractPhysicalObject object : objects)
				if(!World.getWorldspawn().isVersus()){
					if(object instanceof AbstractNPC){
						AbstractNPC asNPC = (AbstractNPC) object;
						if(result == null)
							result = asNPC;
						else if(result.getMaxHealthPoint() < asNPC.getMaxHealthPoint())
							result = asNPC;
						else if(result.getMaxHealthPoint() == asNPC.getMaxHealthPoint()){
							float distanceResult = PositionReal.squaredDistance(getPos(), result.getPos());
							float distanceAsNPC = PositionReal.squaredDistance(getPos(), asNPC.getPos());
							if(distanceResult > distanceAsNPC)
								result = asNPC;
						}

					}
				}else
					if((object instanceof Player) && (object != ORIGIN.CASTER)){
						result =(Player)object;
						break;
					}

			return result;
		}

		@Override
		public Hierarchy.Drawable.Priority getPriority() {
			return Hierarchy.Drawable.Priority.priority4;
		}
		@Override
		public Renderer getRenderer() {
			return this;
		}

		@Override
		public Set<MapTile> getMapTiles() {
			return new VicinitySet(getPos(), 1);
		}

		/**
		 * Collisions before activation are ignored here; after it, they detonate with the given
		 * normal.
		 */
		@Override
		public void collision(Vector2f normal, Vector2f velocity) {
			if(life > TIME_BEFORE_ACTIVATION)
				detonate(normal);
		}

	}


	private static final float	COOLDOWN	= 3;
	private static final int	MANA_COST	= 20;


	public SpellRocket(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}


	@Override
	protected void updateWhileCooldown(float deltaTime) { }
	@Override
	protected void cooldownOver() { }



	@Override
	protected void casted() {
		RocketBall ball = new RocketBall(
				CASTER.getPos().getX(),
				CASTER.getPos().getY(),
				this,
				CASTER.ORIENTATION_TORSO.radian()
				);
		ball.birth();
		EffectSound son = new EffectSound(
				CASTER.getPos().getX(),
				CASTER.getPos().getY(),
				BALL_SOUND_CAST,
				0.8f,
				1,
				5,
				15);
		son.birth();
	}


	@Override
	public String getName() {
		return "Rocket";
	}

}
