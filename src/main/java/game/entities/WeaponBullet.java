/*
 * Implements a projectile moving at a constant velocity. Each update traces the segment it will
 * travel this frame against walls and damageable entities before moving. A wall ends it with
 * sound, smoke and sparks. Each new entity hit takes damage once, and the bullet dies after
 * PENETRATION distinct targets or after its lifetime. A fading beam trail links its previous and
 * current positions, and its renderer draws the tracer quad only after a short delay.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Drawable.Priority;
import game.entities.Hierarchy.Spatial;
import game.entities.Hierarchy.Updatable;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.TraceResult;
import game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class WeaponBullet extends Spatial implements Drawable, Updatable{
	
	public static class RendererBullet implements Renderer{

		private final WeaponBullet ENTITY;
		public RendererBullet(WeaponBullet entity) {
			this.ENTITY = entity;
		}
		@Override
		public void render() {
			// The tracer quad is not drawn during the first 0.1 s of the bullet's life.
			if(ENTITY.life > TIME_BEFORE_RENDER) {
				RendererQuad.renderOnMap(ENTITY.POS.getX(), ENTITY.POS.getY(), ENTITY.ANGLE, XMAX, XMIN, YMAX, YMIN, TEXTURE, Color.WHITE);
			}
		}
		
	}

	
	private static final List<Class<? extends AbstractPhysicalObject>> PLAYERS = new ArrayList<Class<? extends AbstractPhysicalObject>>(1);
	static{
		PLAYERS.add(Player.class);
	}
	
	private static final Texture TEXTURE = TextureTable.get("effects/bullettracer_yellow");
	private static final Texture RENDER_TRACE_TEXTURE = TextureTable.get("effects/bullettracer_beam");
	private static final ReadableColor RENDER_TRACE_COLOR = new Color(255, 255, 100, 70);
	private static final float RENDER_TRACE_SIZE = 0.07f;
	
	private static final Color SPARK_START_COLOR = new Color(255, 255, 0, 255);
	private static final Color SPARK_END_COLOR = new Color(255, 0, 0, 0);
	
	/**
	 * The quad stretches 3 units behind the position and is 0.08 wide.
	 */
	private static final float XMAX = 0f;
	private static final float XMIN = -3f;
	private static final float YMAX = 0.04f;
	private static final float YMIN = -0.04f;
	private static final float TIME_BEFORE_RENDER = 0.1f;
	
	private static final Random RANDOM = new Random();
	
	private final ReadableVector2f VELOCITY;
	private final float ANGLE;
	private final Renderer RENDERER;
	private final float LIFETIME;
	private final Player SHOOTER;
	private final int DAMAGE_BASE;
	private final int DAMAGE_RAND;
	private final int PENETRATION;
	
	private final PositionReal LAST_POS;
	private float life = 0f;
	
	private final Set<AbstractPhysicalObject> TARGETS = new HashSet<AbstractPhysicalObject>();
	
	public WeaponBullet(float x, float y, ReadableVector2f angle, Player shooter, int damageBase, int damageRand, int penetration, float timeBeforeDeletion, float velocity) {
		super(x, y);
		
		Vector2f velocityVect = new Vector2f(angle);
		velocityVect.scale(velocity);
		this.VELOCITY = velocityVect;
		
		this.ANGLE = OrientationReal.computeAngleInDegree(angle);
		this.RENDERER = new RendererBullet(this);
		
		this.SHOOTER = shooter;
		this.DAMAGE_BASE = damageBase;
		this.DAMAGE_RAND = damageRand;
		this.PENETRATION = penetration;
		
		this.LIFETIME = timeBeforeDeletion;

		this.LAST_POS = new PositionReal(x, y);
	}

	@Override
	public void update(float deltaTime) {
		life += deltaTime;
		// kill does not end this update: the bullet still traces, moves and leaves a trail once
		// more in this frame.
		if(life > LIFETIME) kill();
		
		// Collisions sur le trajet de cette frame
		Vector2f velocity = new Vector2f(VELOCITY);
		velocity.scale(deltaTime);
		
		Set<? extends AbstractPhysicalObject> dontBotherWith;
		List<Class<? extends AbstractPhysicalObject>> dontBotherFrom;
		if(World.getWorldspawn().isVersus()){
			dontBotherWith = Collections.singleton(SHOOTER);
			dontBotherFrom = Collections.emptyList();
		}else{
			dontBotherWith = Collections.emptySet();
			dontBotherFrom = PLAYERS;
		}
		// Traces from the position before the move, along this frame's displacement.
		List<TraceResult> resultats = World.trace(POS, velocity, false, true, true, true, false, dontBotherWith, dontBotherFrom);
		
		for(TraceResult resultat : resultats){
			// The first wall in the results ends the loop, so entries listed after it are ignored.
			if(resultat.isWall()){
				float pitch = 0.9f + 0.2f * RANDOM.nextFloat();
				new EffectSound(resultat.POS.getX(), resultat.POS.getY(), RandomSoundGenerator.physicsHit_bullet_hard.getASound(), 0.2f, pitch, 0f, 10f).birth();
				new EffectParticuleSmoke(resultat.POS.getX(), resultat.POS.getY(), 0.5f, 1f).birth();
				for(int i = 0; i < 3; i++){
					new EffectParticuleSpark(resultat.POS.getX(), resultat.POS.getY(), 0.3f, SPARK_START_COLOR, SPARK_END_COLOR).birth();
				}
				kill();
				break;
			}else if(resultat.isEntity() && resultat.ENTITY instanceof AbstractDamageable){
				AbstractDamageable asDamageable = (AbstractDamageable)resultat.ENTITY;
				
				if(!TARGETS.contains(asDamageable)){
					int damage = DAMAGE_BASE;
					// The number of random rolls is PENETRATION minus the targets already hit.
					// With penetration 3, the first target gets three rolls, the second two and
					// the third one. DAMAGE_RAND must be positive whenever a roll happens.
					for(int i = 0; i < PENETRATION - TARGETS.size(); i++) {
						damage += RANDOM.nextInt(DAMAGE_RAND);
					}
					
					// A unit copy, so the frame's movement keeps its length.
					asDamageable.subHealthPoint(damage, velocity.normalise(null));
					
					float pitch = 0.8f + 0.4f * RANDOM.nextFloat();
					new EffectSound(resultat.POS.getX(), resultat.POS.getY(), asDamageable.getMaterial().getABulletHitSound(), 0.7f, pitch, 0f, 10f).birth();
					
					TARGETS.add(asDamageable);
					// Dies once PENETRATION distinct targets have been hit.
					if(TARGETS.size() >= PENETRATION){
						kill();
						break;
					}
				}
			}
		}
		
		// The full displacement is applied even when the bullet was killed this frame.
		POS.translate(velocity);
		
		// Petite trainée
		new EffectBeam(getPos(), LAST_POS, RENDER_TRACE_SIZE, 0f, 0.3f, 1, true, RENDER_TRACE_TEXTURE, RENDER_TRACE_COLOR, Priority.priority5).birth();
		// Updated after the trail is spawned, so each beam covers exactly this frame's movement.
		LAST_POS.setPosition(getPos());
	}

	@Override
	public Priority getPriority() {
		return Priority.priority4;
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return new VicinitySet(getPos(), 1);
	}

}
