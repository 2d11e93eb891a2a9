/*
 * Implements a melee weapon: each fire input spawns sweeping blades in a three-step combo, while
 * the weapon runs down its own duration and aura. startFire picks the step from the combo counter
 * and spawns one to three SpectralBlade entities. Each blade samples a curve around its caster on
 * every update, plays a single wall-hit effect, and damages each damageable entity crossing any of
 * its segments at most once. The weapon's update resets the combo after a pause, lowers the aura
 * level once per second after a delay, and tells the spell when the duration has run out.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererLine;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Drawable.Priority;
import game.entities.Hierarchy.Updatable;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.TraceResult;
import game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

public class WeaponBerserk extends AbstractWeapon implements Updatable, Drawable, Renderer{

	/*
	 * SPECTRAL BLADE
	 */
	
	private static class SpectralBlade extends Hierarchy.Logical implements Updatable, Drawable, Renderer{
		
		private final Player CASTER;
		/**
		 * Snapshot of the caster's position at cast time, while getPosition reads the live torso
		 * orientation, so the curve turns with the caster but does not follow its movement.
		 */
		private final ReadablePositionReal CAST_CENTER;
		
		private final float CENTER_ANGLE;
		private final float CENTER_RADIUS;
		
		private final float ANGLE_START;
		private final float ANGLE_ADD;
		private final float RADIUS_START;
		private final float RADIUS_ADD;
		/**
		 * Exponent on the progress ratio for radius growth: 1 grows the radius linearly, while 10
		 * keeps it near RADIUS_START until the end of the sweep.
		 */
		private final int RADIUS_ORDER;
		
		/**
		 * Keeps counting past LIFETIME, so render and the kill check can measure the fade-out.
		 */
		private float life = 0f;
		private final float LIFETIME;
		private boolean ended = false;
		/**
		 * Sampled curve points: the constructor adds the point at ratio 0, then each update adds
		 * one more until the final sample at ratio 1.
		 */
		private final List<ReadablePositionReal> POSITIONS;
		/**
		 * Sum of the segment lengths, used by render so the trace texture keeps its aspect ratio
		 * along the whole curve.
		 */
		private float totalLength = 0f;
		
		/**
		 * Entities this blade has already damaged, so no entity takes damage twice from the same
		 * blade.
		 */
		private final Set<AbstractDamageable> ENNEMIES = new HashSet<AbstractDamageable>();
		private boolean wallHit = false;
		
		private SpectralBlade(Player caster, float life, float centerAngle, float centerRadius, float angleStart, float angleAdd,
				float radiusStart, float radiusAdd, int radiusOrder) {
			this.CASTER = caster;
			this.CAST_CENTER = new PositionReal(caster.getPos());
			this.CENTER_ANGLE = centerAngle;
			this.CENTER_RADIUS = centerRadius;
			this.ANGLE_START = angleStart;
			this.ANGLE_ADD = angleAdd;
			this.RADIUS_START = radiusStart;
			this.RADIUS_ADD = radiusAdd;
			this.RADIUS_ORDER = radiusOrder;
			
			this.LIFETIME = life;
			
			// Capacity hint that assumes updates about 0.04 s apart, doubled as margin; a 0.2 s
			// blade reserves about 10 slots.
			int size = (int)(life / 0.04f) * 2;
			this.POSITIONS = new ArrayList<ReadablePositionReal>(size);
			this.POSITIONS.add(getPosition(0f));
		}

		@Override
		public void update(float deltaTime) {
			life += deltaTime;
			
			if(!ended){
				float lifeRatio;
				// The first update past LIFETIME adds one last sample at ratio 1 and sets ended.
				// After that, updates only count life until the fade-out kill.
				if(life > LIFETIME){
					ended = true;
					lifeRatio = 1f;
				}else{
					lifeRatio = life / LIFETIME;
				}
				
				// Mise à jour de la courbe
				POSITIONS.add(getPosition(lifeRatio));
				
				// Le rayon qui réfracte (le plus visible)
				ReadablePositionReal newPosition = POSITIONS.get(POSITIONS.size() - 1);
				// There are always at least two points here: one from the constructor and one
				// added just above.
				ReadablePositionReal lastPosition = POSITIONS.get(POSITIONS.size() - 2);
				new RefractBeam(newPosition, lastPosition).birth();
				// The beams run in opposite directions, so getColor gives each of them a different
				// tint.
				new RefractBeam(lastPosition, newPosition).birth();
				
				// Le suivi si rien ne l'a coupé
				if(!wallHit){
					Vector2f vector = PositionReal.vector(lastPosition, newPosition);
					List<TraceResult> results = World.trace(lastPosition, vector, false, true, true, false, false);
					if(!results.isEmpty()){
						wallHit = true;
						
						ReadablePositionReal hitSource = results.get(0).POS;
						new EffectSound(hitSource.getX(), hitSource.getY(), RandomSoundGenerator.spellsBerserk_hit_hard.getASound(), 0.9f, 0.9f + RANDOM.nextFloat() * 0.2f, 0f, 10f).birth();
						
						for(int i = 0; i < 4; i++){
							new EffectParticuleSpark(hitSource.getX(), hitSource.getY(), 0.7f, WALL_SPARK_START_COLOR, WALL_SPARK_END_COLOR).birth();
						}
					}
					// Fait toujours partie de la longueur totale, même en cas de collision
					totalLength += vector.length();
				}else{
					totalLength += PositionReal.distance(newPosition, lastPosition);
				}
				
				// Recherche d'entitées touchées
				for(int i = 1; i < POSITIONS.size(); i++){
					ReadablePositionReal start = POSITIONS.get(i - 1);
					ReadablePositionReal end = POSITIONS.get(i);
					Vector2f vector = PositionReal.vector(start, end);
					float length = vector.length();
					if(length > 0f){
						Set<? extends AbstractPhysicalObject> dontBotherWith;
						List<Class<? extends AbstractPhysicalObject>> dontBotherFrom;
						// In versus mode only the caster is excluded, so other players can be hit.
						// Otherwise every Player is excluded.
						if(World.getWorldspawn().isVersus()){
							dontBotherWith = Collections.singleton(CASTER);
							dontBotherFrom = Collections.emptyList();
						}else{
							dontBotherWith = Collections.emptySet();
							dontBotherFrom = PLAYERS;
						}
						
						List<TraceResult> results = World.trace(start, vector, false, false, false, true, false, dontBotherWith, dontBotherFrom);
						// Becomes the unit direction passed to subHealthPoint; the length check
						// above keeps this from dividing by zero.
						vector.scale(1f / length);
						
						for(TraceResult result : results){
							if(result.isEntity() && result.ENTITY instanceof AbstractDamageable && !ENNEMIES.contains(result.ENTITY)){
								AbstractDamageable asDamageable = (AbstractDamageable)result.ENTITY;
								
								// On endommage!
								int damage = BLADE_DAMAGE_BASE;
								// Damage is 17 plus three draws of 0..4, so from 17 to 29.
								for(int n = 0; n < BLADE_DAMAGE_RAND_NB; n++){
									damage += RANDOM.nextInt(BLADE_DAMAGE_RAND);
								}
								
								asDamageable.subHealthPoint(damage, vector);
								ENNEMIES.add(asDamageable);
								// Son de chair:
								new EffectSound(result.POS.getX(), result.POS.getY(), RandomSoundGenerator.spellsBerserk_hit_flesh.getASound(), 0.9f, 0.8f + RANDOM.nextFloat() * 0.4f, 5f, 15f).birth();
							}
						}
					}
				}
				
			}
			
			// Si toute la lame a été parcourue, on peut la virer avec la petite fade-out:
			if(life > LIFETIME + BLADE_FADEOUT_TIME){
				kill();
			}
		}
		
		/**
		 * Finds a pivot CENTER_RADIUS away from the cast point along torso plus CENTER_ANGLE, then
		 * steps from it by RADIUS_START + ratio^RADIUS_ORDER * RADIUS_ADD along torso +
		 * ANGLE_START + ratio * ANGLE_ADD. For the first combo blade, ratio 0 gives angle torso -
		 * 3.1 at radius 0.1, and ratio 1 gives torso + 1.4 at radius 1.9.
		 */
		private ReadablePositionReal getPosition(float ratio){
			PositionReal center = new PositionReal(CAST_CENTER);
			
			OrientationReal angle = new OrientationReal(CASTER.ORIENTATION_TORSO);
			angle.addRadian(CENTER_ANGLE);
			Vector2f centerVector = angle.toVector();
			centerVector.scale(CENTER_RADIUS);
			center.translate(centerVector);
			
			// The same orientation object is reset to the torso angle so the second offset does
			// not include CENTER_ANGLE.
			angle.setRadian(CASTER.ORIENTATION_TORSO.radian());
			angle.addRadian(ANGLE_START + ratio * ANGLE_ADD);
			float radiusFactor = (float)Math.pow(ratio, RADIUS_ORDER);
			centerVector = angle.toVector();
			centerVector.scale(RADIUS_START + radiusFactor * RADIUS_ADD);
			center.translate(centerVector);
			
			return center;
		}

		@Override
		public void render() {
			// Lame :
			float fade = life - LIFETIME;
			fade = Math.max(0f, fade);
			// Clamped to 0..0.2 s, so alpha stays 255 during the sweep and then falls linearly;
			// 0.1 s into the fade, alpha is (1 - 0.5) * 255, truncated to 127.
			fade = Math.min(BLADE_FADEOUT_TIME, fade);

			int alpha = (int)((1f - fade / BLADE_FADEOUT_TIME) * 255f);
			float width = TEXTURE_TRACER.getHeight() * totalLength / TEXTURE_TRACER.getWidth();
			
			RendererLine.renderCurve(POSITIONS, width, TEXTURE_TRACER, new Color(255, 255, 255, alpha));
			
			// The blade head is drawn only while sweeping, at the newest point and turned from the
			// previous point toward it.
			if(life < LIFETIME && POSITIONS.size() > 1){
				ReadablePositionReal start = POSITIONS.get(POSITIONS.size() - 1);
				ReadablePositionReal end = POSITIONS.get(POSITIONS.size() - 2);
				float angle = OrientationReal.computeAngleInDegree(end, start);
				
				RendererQuad.renderOnMap(start.getX(), start.getY(), angle, SIZE_BLADE, -SIZE_BLADE, SIZE_BLADE, -SIZE_BLADE, TEXTURE_BLADE, Color.WHITE);
			}
		}

		@Override
		public Set<MapTile> getMapTiles() {
			// Reuses the caster's map tiles to decide where the blade is visible.
			return CASTER.getMapTiles();
		}

		@Override
		public Drawable.Priority getPriority() {
			return Priority.priority4;
		}

		@Override
		public Renderer getRenderer() {
			return this;
		}
	}
	
	/*
	 * RAY
	 */
	
	private static class RefractBeam extends EffectBeam{

		public RefractBeam(ReadablePositionReal start, ReadablePositionReal end) {
			super(start, end, REFRACT_WIDTH, 0f, REFRACT_LIFE, 1, true, REFRACT_TEXTURE, getColor(start, end), Priority.priorityRefraction);
		}
		
		@Override
		public boolean shouldBirth(){
			// Refraction beams are skipped when low effects are enabled.
			return !Configuration.isLowFXEnabled;
		}
		
	}
	
	/**
	 * Pour donner une petite teinte de différence aux rayons pour montrer la rotation.
	 */
	private static ReadableColor getColor(ReadablePositionReal start, ReadablePositionReal end){
		// Red follows the cosine and green the sine of the segment's direction, with a fixed alpha
		// of 40; a segment pointing at angle π gives red 0 and green 128.
		float angle = OrientationReal.computeAngleInRadian(start, end);
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		int red = (int)(cos * 128f + 128f);
		int green = (int)(sin * 128f + 128f);
		return new Color(red, green, 0, 40);
	}
	
	
	/*
	 * WEAPON
	 */
	
	private float life = 0f;

	/**
	 * Class filter used by the traces outside versus mode so that no player is damaged.
	 */
	private static final List<Class<? extends AbstractPhysicalObject>> PLAYERS = new ArrayList<Class<? extends AbstractPhysicalObject>>(1);
	static{
		PLAYERS.add(Player.class);
	}
	
	private static final Texture TEXTURE_TRACER = TextureTable.get("effects/berserk_trace");
	private static final Texture TEXTURE_BLADE = TextureTable.get("effects/berserk_blade");
	private static final float SIZE_BLADE = 0.3f;
	private static final Texture TEXTURE_AURA1 = TextureTable.get("effects/berserk_aura1");
	private static final Texture TEXTURE_AURA2 = TextureTable.get("effects/berserk_aura2");
	private static final Texture TEXTURE_AURA3 = TextureTable.get("effects/berserk_aura3");
	private static final Color COLOR_AURA = new Color(180, 80, 255, 150);
	private static final float SIZE_AURA = 1.5f;
	private static final float AURA_DISPARITION = 1f;
	private static final Random RANDOM = new Random();
	private static final Random RANDOM_ANGLE = new Random();

	// Particules d'étincelles lors d'une collision murale
	private static final Color WALL_SPARK_START_COLOR = new Color(240, 20, 255, 255);
	private static final Color WALL_SPARK_END_COLOR = new Color(240, 20, 255, 0);

	private static final Sound SOUND_LOST = SoundTable.get("spells/berserk_out");

	private static final float BLADE_FADEOUT_TIME = 0.2f;

	private static final int BLADE_DAMAGE_BASE = 17;
	private static final int BLADE_DAMAGE_RAND = 5;
	private static final int BLADE_DAMAGE_RAND_NB = 3;
	
	private static final Texture REFRACT_TEXTURE = TextureTable.get("effects/berserk_refract");
	private static final float REFRACT_LIFE = 0.8f;
	private static final float REFRACT_WIDTH = 1f;
	
	/**
	 * Delay between the first and second combo steps, and between the second and third.
	 */
	private static final float WEAPON_REFIRE_TIME = 0.2168f;
	/**
	 * Longer delay after the third step, which also resets the combo to 1.
	 */
	private static final float WEAPON_REFIRE_AFTER_LAST = 1.1468f;
	/**
	 * If more than this time passes since the last accepted fire, the combo goes back to 1.
	 */
	private static final float WEAPON_COMBO_LOSS = 0.7887f;
	private static final float WEAPON_DURATION = 17f;
	
	private final SpellBerserk SPELL;
	
	/**
	 * Counts down in update; startFire only acts once it is below zero, so no fire can happen
	 * before the first update with positive time.
	 */
	private float refireDtBuffer = 0f;
	private int combo = 1;
	private float comboDtBuffer = 0f;
	
	private final OrientationReal AURA_ANGLE1 = new OrientationReal(true);
	private final OrientationReal AURA_ANGLE2 = new OrientationReal(true);

	private int auraLevel = 3;
	/**
	 * Starting at -15 gives 15 s before the first aura drop, then one drop each second after that.
	 */
	private float auraLevelDtBuffer = -15f;

	protected WeaponBerserk(Player holder, SpellBerserk spell) {
		super(holder);
		
		this.SPELL = spell;
	}

	@Override
	public void update(float deltaTime) {
		// Pour le combo d'effets
		refireDtBuffer -= deltaTime;
		comboDtBuffer += deltaTime;
		if(comboDtBuffer > WEAPON_COMBO_LOSS){
			this.combo = 1;
		}
		
		// Mise à jour de l'angle de l'aura
		AURA_ANGLE1.addRadian(getVelocity(life * SIZE_AURA, 0) * deltaTime * 7f);
		AURA_ANGLE2.addRadian(getVelocity(life * SIZE_AURA, 1) * deltaTime * 7f);
		
		life += deltaTime;
		
		auraLevelDtBuffer += deltaTime;
		if(auraLevelDtBuffer > 0f){
			auraLevelDtBuffer -= AURA_DISPARITION;
			// Clamped at 0, and the loss sound still plays on each one-second tick.
			auraLevel = Math.max(0, auraLevel - 1);
			new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), SOUND_LOST, 0.9f, 1f, 1f, 8f).birth();
		}
		
		if(life > WEAPON_DURATION){
			// Called again on every update once life exceeds 17 s.
			SPELL.noMoreTime();
		}
	}

	@Override
	protected void startFire() {
		if(refireDtBuffer < 0f){
			comboDtBuffer = 0f;
			
			// The shake grows with the combo step: 0.10, then 0.13, then 0.16.
			float shakeRadius = 0.07f + 0.03f * (float)combo;
			
			World.shake(HOLDER.getPos().getX(), HOLDER.getPos().getY(), shakeRadius, 0.01f, 1.5f, 7f, 0.9f, 0.1f);
			
			switch(combo){
			case 1:{
				soundFire(1f);
				
				// A single wide sweep from behind the caster to the front.
				new SpectralBlade(HOLDER, 0.2f, -1.6f, 0.2f, -3.1f, 4.5f, 0.1f, 1.8f, 1).birth();
				
				refireDtBuffer = WEAPON_REFIRE_TIME;
				combo = 2;
				break;
			}
			case 2:{
				soundFire(0.9f);
				
				// A mirrored pair of blades. With order 10, the radius stays near 1 for most of
				// the sweep and then stretches out at the end.
				new SpectralBlade(HOLDER, 0.4f, -0.7f, 0.8f, 0f, -12.6f, 1f, 1.5f, 10).birth();
				new SpectralBlade(HOLDER, 0.4f, 0.7f, 0.8f, 0f, 12.6f, 1f, 1.5f, 10).birth();
				
				refireDtBuffer = WEAPON_REFIRE_TIME;
				combo = 3;
				break;
			}
			case 3:{
				// Pousée
				Vector2f velocity = HOLDER.ORIENTATION_TORSO.toVector();
				// Pushes the holder 100 units opposite to the torso facing.
				velocity.scale(-100f);
				HOLDER.applyVelocity(velocity);
				
				soundFire(0.8f);
				
				// Triple lame
				new SpectralBlade(HOLDER, 0.3f, 0f, 0.1f, 0f, 0f, 0f, 5.5f, 1).birth();
				new SpectralBlade(HOLDER, 0.3f, -0.4f, 0.2f, -0.05f, -0.2f, 0f, 5f, 1).birth();
				new SpectralBlade(HOLDER, 0.3f, 0.4f, 0.2f, 0.05f, 0.1f, 0f, 6f, 1).birth();
				
				refireDtBuffer = WEAPON_REFIRE_AFTER_LAST;
				combo = 1;
				break;
			}
			}
		}
	}
	
	private void soundFire(float pitch){
		new EffectSound(HOLDER.getPos().getX(), HOLDER.getPos().getY(), RandomSoundGenerator.spellsBerserk_fire.getASound(), 0.9f, pitch, 5f, 15f).birth();
	}

	@Override
	protected void stopFire() {
		// Ne fait rien
	}

	@Override
	protected float getCurrentReloadingTime() {
		return 0f;
	}

	@Override
	protected float getLastFireTime() {
		// The weapon reports no reload and an infinite time since its last fire.
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public Drawable.Priority getPriority() {
		return Drawable.Priority.priority7;
	}

	@Override
	public Renderer getRenderer() {
		return this;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return HOLDER.getMapTiles();
	}

	@Override
	public void render() {
		// ENTOURAGE
		switch(auraLevel){
		case 3:
			RendererQuad.renderOnMap(HOLDER.getPos(), AURA_ANGLE1, SIZE_AURA, -SIZE_AURA, SIZE_AURA, -SIZE_AURA, TEXTURE_AURA3, COLOR_AURA);
			RendererQuad.renderOnMap(HOLDER.getPos(), AURA_ANGLE2, SIZE_AURA, -SIZE_AURA, SIZE_AURA, -SIZE_AURA, TEXTURE_AURA3, COLOR_AURA);
		case 2:
			RendererQuad.renderOnMap(HOLDER.getPos().getX(), HOLDER.getPos().getY(), 0f, SIZE_AURA, -SIZE_AURA, SIZE_AURA, -SIZE_AURA, TEXTURE_AURA2, COLOR_AURA);
		case 1:
			RendererQuad.renderOnMap(HOLDER.getPos().getX(), HOLDER.getPos().getY(), 0f, SIZE_AURA, -SIZE_AURA, SIZE_AURA, -SIZE_AURA, TEXTURE_AURA1, COLOR_AURA);
		default:
			break;
		}
	}
	
	/**
	 * Sawtooth times noise: the fractional part ramps from 0 to 1 inside each unit interval and is
	 * scaled by a noise value that stays fixed for that interval. For example, 2.25 gives 0.25
	 * times the noise for bound 3.
	 */
	private float getVelocity(float value, int seed){
		float x = value % 1f;
		float noise = getNoise((int)value + 1, seed);
		return x * noise;
	}
	
	private float getNoise(int bound, int seed){
		// Seeding from the bound, this instance's hash and the seed gives the same value for a
		// whole interval, a different one per weapon and per aura layer. The first draw is thrown
		// away before the float is read.
		RANDOM_ANGLE.setSeed(bound + this.hashCode() + seed);
		RANDOM_ANGLE.nextInt();
		return RANDOM_ANGLE.nextFloat() * 2f - 1f;
	}

}
