/*
 * Throws a spinning blade that casted() spawns at the caster, moving at SHURIKEN_VELOCITY along
 * the torso orientation until SHURIKEN_LIFETIME. Each frame it damages enemies it overlaps, with a
 * per-target repeat delay, and moves slower while inside one. It reflects its velocity on
 * collisions and leaves a beam trail plus periodic sound and spiral shockwaves. Enemies are
 * AbstractNPCs and, in versus, players other than the caster.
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
import game.utils.PositionReal;
import game.world.World;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

public class SpellShuriken extends AbstractSpell implements Hierarchy.Updatable{

	private static final Random RANDOM = new Random();

	private static final Texture RENDER_SHURIKEN_TEXTURE		= TextureTable.get("effects/shuriken");
	private static final float	RENDER_SHURIKEN_SIZE 	= 0.5f;

	private static final Texture RENDER_TRACE_TEXTURE 	= TextureTable.get("effects/shuriken_beam");
	private static final ReadableColor RENDER_TRACE_COLOR = new Color(255,255,255,50);
	private static final float	RENDER_TRACE_SIZE 	= 0.7f;

	private static final Color SPARK_START_COLOR = new Color(255,255,0,255);
	private static final Color SPARK_END_COLOR = new Color(255,0,0,0);

	private static final Sound SOUND_CAST 		= SoundTable.get("spells/shuriken_cast");
	private static final Sound SOUND_OUT 		= SoundTable.get("spells/shuriken_out");
	private static final Sound SOUND_PERIODIC 	= SoundTable.get("spells/shuriken_periodic");
	private static final float SOUND_PERIOD = 0.1f;

	private static final ReadableColor SPARK_DESTROY_START	= new Color(220,200,255,230);
	private static final ReadableColor SPARK_DESTROY_END	= new Color(220,200,255,0);

	private static final float SHURIKEN_DIAMETER 		= 0.5f;
	private static final float SHURIKEN_VELOCITY		= 11;
	private static final float SHURIKEN_LIFETIME 		= 9;
	private static final float SHURIKEN_DAMAGE_RADIUS 	= 0.4f;
	private static final float SHURIKEN_DAMAGE_PERIOD 	= 0.1f;
	private static final int	SHURIKEN_DAMAGE_BASE	= 7;
	private static final int	SHURIKEN_DAMAGE_RAND	= 4;

	private static class Shuriken extends AbstractPhysicalObject implements Hierarchy.Updatable, Hierarchy.Drawable, Renderer{

		private final Player CASTER;

		private float life = 0;
		/**
		 * Maps each damaged entity to its last hit time in the blade's own life seconds. Entries
		 * stay for the blade's lifetime, so each target keeps its own repeat delay.
		 */
		private final Map<AbstractDamageable, Float> DAMAGED = new HashMap<>();
		private float soundDtBuffer	= 0;
		/**
		 * Position at the end of the previous frame, used as the tail of the trail beam.
		 */
		private final PositionReal LAST_POS = new PositionReal();


		public Shuriken(Player caster) {
			super(caster.getPos().getX(), caster.getPos().getY(),
				  SHURIKEN_DIAMETER,1,0, SHURIKEN_VELOCITY);
			CASTER = caster;
			// Speed starts at SHURIKEN_VELOCITY along the torso direction, written straight into
			// VELOCITY.
			Vector2f velocity = CASTER.ORIENTATION_TORSO.toVector();
			velocity.scale(SHURIKEN_VELOCITY);
			VELOCITY.set(velocity);

			LAST_POS.setPosition(getPos());
		}


		@Override
		public void update(float deltaTime){
			life += deltaTime;

			// Expiry plays the out sound, throws six sparks and kills the blade, with no damage or
			// movement that frame.
			if(life > SHURIKEN_LIFETIME){
				new EffectSound(
						getPos().getX(),
						getPos().getY(),
						SpellShuriken.SOUND_OUT,
						0.9f, 1,
						5, 15
						).birth();

				for(int i=0; i<6; ++i)
					new EffectParticuleSpark(
							getPos().getX(),
							getPos().getY(),
							0.7f,
							SPARK_DESTROY_START,
							SPARK_DESTROY_END
							).birth();
				kill();
			}else{

				boolean inside = false;

				for(AbstractPhysicalObject object : World.getPhysicalObjectAround(getPos(),SHURIKEN_DAMAGE_RADIUS))
					if((object instanceof Player && World.getWorldspawn().isVersus() && (object != CASTER))
					   || (object instanceof AbstractNPC)){
						AbstractDamageable entity = (AbstractDamageable)object;
						// Any qualifying overlap this frame makes the blade advance with only 40%
						// of deltaTime below.
						inside = true;

						// A target is hit if it was never hit or more than SHURIKEN_DAMAGE_PERIOD
						// of life has passed since its last hit, so a blade lingering in one NPC
						// hits it about ten times a second.
						if(!DAMAGED.containsKey(entity) || DAMAGED.get(entity)+SHURIKEN_DAMAGE_PERIOD < life){
							DAMAGED.put(entity,life);
							Vector2f normal = new Vector2f(VELOCITY);
							normal.normalise();
							// nextInt(4) yields 0..3, so each hit deals 7 to 10.
							int damage = SHURIKEN_DAMAGE_BASE + RANDOM.nextInt(SHURIKEN_DAMAGE_RAND);
							entity.subHealthPoint(damage, normal);
							new EffectSound(
									getPos().getX(),
									getPos().getY(),
									RandomSoundGenerator.spellsShuriken_hit_flesh.getASound(),
									0.8f,
									0.8f+(RANDOM.nextFloat()*0.4f),
									5, 15
									).birth();

						}
					}

				// Ralenti à l'intérieur d'une cible :
				if(inside)
					super.update(deltaTime * 0.4f);
				else
					super.update(deltaTime);

				// Sound :
				soundDtBuffer += deltaTime;
				// Timed on the unslowed deltaTime, so the sound and spiral shockwave keep their
				// rate even while the blade is slowed inside a target.
				if(soundDtBuffer > SOUND_PERIOD){
					soundDtBuffer -= SOUND_PERIOD;
					new EffectSound(this, SOUND_PERIODIC, 0.5f, 1, 0,10).birth();
					new EffectParticuleShockwave(
						getPos().getX(), getPos().getY(),
						0.07f, 1.3f,
						2,
						EffectParticuleShockwave.Type.spiral,
						false
						).birth();
				}

				// Effect :
				new EffectBeam(getPos(), LAST_POS, RENDER_TRACE_SIZE, 0, RENDER_TRACE_SIZE+0.1f, 1, true, RENDER_TRACE_TEXTURE, RENDER_TRACE_COLOR, Hierarchy.Drawable.Priority.priority5).birth();
				// Advanced after the trail beam, which spans from last frame's end to the current
				// position, so consecutive beams join.
				LAST_POS.setPosition(getPos());


			}


		}


		/**
		 * Reflects the velocity: the part along the tangent (ny, -nx) is kept and the part along
		 * the normal is negated. Example: normal (1,0) and velocity (-3,4) give tangent (0,-1) and
		 * kept part (0,4), while the normal part (-3,0) flips to (3,0), so the new velocity is
		 * (3,4). Speed is preserved when the normal has unit length.
		 */
		@Override
		public void collision(Vector2f normal, Vector2f velocity) {
			Vector2f wallProj = new Vector2f(normal.getY(),-normal.getX());
			wallProj.scale(Vector2f.dot(wallProj, velocity));
			Vector2f normalProj = new Vector2f(normal);
			normalProj.scale(Vector2f.dot(normalProj, velocity));
			normalProj.negate();
			Vector2f.add(wallProj, normalProj, VELOCITY);

			new EffectSound(
					getPos().getX(),
					getPos().getY(),
					RandomSoundGenerator.spellsShuriken_hit_hard.getASound(),
					0.3f, 0.95f + (RANDOM.nextFloat()*0.1f),
					0,10
					).birth();

			new EffectParticuleSmoke(
					POS.getX(), POS.getY(),
					0.5f,
					1
					).birth();

			for(int i=0; i<3; ++i){
				new EffectParticuleSpark(
						POS.getX(), POS.getY(),
						0.3f,
						SPARK_START_COLOR,
						SPARK_END_COLOR
						).birth();
			}

		}

		@Override
		public void render() {
			// The spin angle grows by 700 per second of life, independent of speed.
			float angle = life* 700;
			RendererQuad.renderOnMap(
					getPos().getX(), getPos().getY(),
					angle,
					RENDER_SHURIKEN_SIZE, -RENDER_SHURIKEN_SIZE,
					RENDER_SHURIKEN_SIZE, -RENDER_SHURIKEN_SIZE,
					RENDER_SHURIKEN_TEXTURE, Color.WHITE);
		}


		@Override
		public boolean shouldRenderShadow() {
			return false;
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
			return new VicinitySet(getPos(),1);
		}


	}


	private static final float	COOLDOWN	= 1;
	private static final int	MANA_COST	= 15;



	public SpellShuriken(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}


	@Override
	protected void casted() {
		new Shuriken(CASTER).birth();
		new EffectSound(
				CASTER.getPos().getX(),
				CASTER.getPos().getY(),
				SOUND_CAST,
				0.8f, 1f,
				5,15
				).birth();
	}


	@Override
	protected void updateWhileCooldown(float deltaTime) { }
	@Override
	protected void cooldownOver() { }



	@Override
	public String getName() {
		return "Shuriken";
	}

}
