/*
 * A berserker monster that walks toward players and, once it faces one, fires a burst of rockets.
 * Each update counts down the idle shout and drops a finished attack. It then sets speed and turn
 * rate according to whether an attack is running, runs the base NPC update, and advances the walk
 * animation by the distance moved. While attacking, a decision timer gives a 40% chance every 1.5
 * s to spawn an Attack, which launches rockets on a 0.4 s rhythm between 0.8 s and 2.2 s. The
 * nested renderer reads the attack, mobility and frame fields that update writes.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.FootstepGenerator;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.World;

import java.util.Random;
import java.util.Set;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class NPCBerserker extends AbstractNPC implements Hierarchy.Drawable, Hierarchy.Updatable, Hierarchy.Spatial.Visible{

	// Temps avant de faire crier le berserker
	private static final Random RANDOM = new Random();
	/**
	 * Uniform delay in [2, 6) seconds: nextFloat in [0, 1) is scaled by 4 and shifted by 2, so 0.5
	 * gives 4 s.
	 */
	private static float getRandomAutovocalTime(){
		return RANDOM.nextFloat() * (MAX_TIME_AUTOVOCAL - MIN_TIME_AUTOVOCAL) + MIN_TIME_AUTOVOCAL;
	}
	
	private static class RendererNPCBerserker implements Renderer{
		private final NPCBerserker ENTITY;

		private RendererNPCBerserker(NPCBerserker entity){
			ENTITY = entity;
		}

		@Override
		public void render() {
			Texture texture;
			// An attack in progress takes precedence over walking, and idle is used only when the
			// monster is neither attacking nor moving.
			if ( ENTITY.currentAttack != null )
				texture = ENTITY.currentAttack.getFrame();
			else if ( ENTITY.isMobile )
				texture = TEXTURES_WALK[ENTITY.currentFrame];
			else
				texture = TEXTURE_IDLE;
			
			RendererQuad.renderOnMap(ENTITY.POS, ENTITY.ANGLE, GRAPH_RADIUS, -GRAPH_RADIUS, GRAPH_RADIUS, -GRAPH_RADIUS, texture, ENTITY.CURRENT_COLOR);
		}
	}

	// Textures
	private static final Texture[] TEXTURES_ATTACK = TextureTable.computeTextures("characters/monsters/berserker/attack_tileset");
	private static final Texture TEXTURE_DEAD = TextureTable.get("characters/monsters/berserker/dead");
	private static final Texture TEXTURE_IDLE = TextureTable.get("characters/monsters/berserker/idle");
	private static final Texture[] TEXTURES_WALK = TextureTable.computeTextures("characters/monsters/berserker/walk_tileset");

	// Dimension graphique et physique
	private static final float GRAPH_RADIUS = 1.6f;
	private static final float PHYS_DIAMETER = 0.95f;

	// Période d'animation de la marche
	private static final float WALK_FRAME_PERIOD = 0.25f;

	// Vitesse quand le monstre est presque immobile
	private static final float NULL_VELOCITY = 1.0f;

	// Temps entre les cris
	private static final float MAX_TIME_AUTOVOCAL = 6.0f;
	private static final float MIN_TIME_AUTOVOCAL = 2.0f;

	// Cadence et tableau de bord
	private static final float TENDENCY_AFRAID = 0.4f;
	private static final int HP = 110;
	private static final float WALK_VELOCITY = 3.5f;
	private static final float WALK_ANG_VELOCITY = 9.0f;
	/**
	 * While attacking, speed is capped at the same value that update uses as its stillness
	 * threshold, so the walk animation does not advance during an attack.
	 */
	private static final float ATTACK_VELOCITY = NULL_VELOCITY;
	private static final float ATTACK_ANG_VELOCITY = 2.5f;
	private static final float ABILITY_DECISION_PERIOD = 1.5f;
	/**
	 * Compared with Vector2f.angle, which is in radians, so this allows about 57 degrees either
	 * side of the facing direction.
	 */
	private static final float ABILITY_MAXIMUM_ANGLE = 1.0f;
	private static final float ATTACK_PROBABILITY = 0.4f;
	private static final float ATTACK_ACTIVATION_TIME = 0.8f; // Temps en seconde avant l'activation de l'effet
	private static final float ATTACK_DEACTIVATION_TIME = 2.2f; // Temps de fin d'action
	private static final float ATTACK_ROCKET_RATE = 0.4f; // En seconde

	// Dégâts des roquettes
	private static final int ROCKET_DAMAGE_BASE = 14;
	/**
	 * nextInt(4) yields 0 to 3, so each detonation deals 14 to 17 damage.
	 */
	private static final int ROCKET_DAMAGE_RAND = 4;
	
	// Gestion de l'attaque
	private float attackDtBuffer = 0.0f;

	// Gestion de l'attaque
	private static class Attack extends Hierarchy.Logical implements Hierarchy.Updatable{
		private final NPCBerserker SOURCE;
		private float life = 0.0f;
		/**
		 * Starting at the full rate delays the first rocket by 0.4 s after activation. With small
		 * frames rockets leave at about 1.2, 1.6 and 2.0 s, and the attack ends at 2.2 s before a
		 * fourth.
		 */
		private float rocketDtBuffer = ATTACK_ROCKET_RATE;

		private Attack(NPCBerserker source){
			SOURCE = source;
		}
		
		@Override
		public void update(float deltaTime) {
			life += deltaTime;
			
			// The attack also ends when its berserker dies, so no rockets come from a corpse.
			if ( life > ATTACK_DEACTIVATION_TIME || SOURCE.isDead() ){
				kill();
				return;
			}
			
			if ( life > ATTACK_ACTIVATION_TIME ){
				
				rocketDtBuffer -= deltaTime;
				if ( rocketDtBuffer < 0 ){
					// Adding the rate back keeps the leftover time so the rhythm does not drift. A
					// single frame fires at most one rocket.
					rocketDtBuffer += ATTACK_ROCKET_RATE;
					
					new EffectSound(SOURCE.POS.getX(), SOURCE.POS.getY(), ROCKET_SOUND_CAST, 0.8f, 1.0f, 5.0f, 15.0f).birth();
					
					Vector2f normal = SOURCE.ANGLE.toVector();
					normal.scale(Rocket.ROCKET_VELOCITY);
					Rocket projectile = new Rocket(SOURCE.getPos().getX(), SOURCE.getPos().getY(), normal);
					projectile.birth();
				}
			}
			
		}
		
		private Texture getFrame(){
			if ( life < ATTACK_ACTIVATION_TIME ){
				float ratio = life / ATTACK_ACTIVATION_TIME;
				// Spreads the wind-up across the tileset. With 8 textures and life 0.4, the ratio
				// is 0.5 and round(3.5) gives frame 4. After activation the last frame is held.
				int frame = Math.round(ratio * (TEXTURES_ATTACK.length-1));
				return TEXTURES_ATTACK[frame];
			}else{
				return TEXTURES_ATTACK[TEXTURES_ATTACK.length-1];
			}
		}
	}
	private Attack currentAttack = null;

	// Temps avant le prochain cri
	private float idleDtBuffer = getRandomAutovocalTime();

	// Sons
	private static final Sound ROCKET_SOUND_CAST = SoundTable.get("monsters/berserker/rocket_cast");

	// Projectile lancé par le berserker
	static class Rocket extends AbstractPhysicalObject implements Hierarchy.Drawable, Hierarchy.Updatable, Renderer{

		// Texture
		private static final Texture ROCKET_TEXTURE = TextureTable.get("effects/berserker_rocket");

		// Tir de la roquette
		private static final float ROCKET_VELOCITY = 10.0f;

		// Rendu
		private static final float ROCKET_RADIUS = 0.7f;

		// Durée de vie en seconde
		private static final float ROCKET_LIFETIME = 3.0f;
		private float life = 0.0f;

		// Effet sonore
		private static final Sound ROCKET_SOUND_DETONATION = SoundTable.get("monsters/berserker/rocket_detonation");
		private static final float ROCKET_PARTICULES_DELAY = 0.3f;
		private static final float ROCKET_PARTICULES_PERIOD = 0.02f;
		private float loopDtBuffer = 0.0f;
		/**
		 * Starting negative delays the particle trail by 0.3 s after launch.
		 */
		private float particulesDtBuffer = - ROCKET_PARTICULES_DELAY;

		// Angle d'orientation en degrés
		private final float ANGLE;

		public Rocket(float x, float y, ReadableVector2f velocity){
			// Same argument order as the other physical objects: radius 0.2, mass 1, coefficient 0
			// and a velocity limit equal to the launch speed.
			super(x, y, 0.2f, 1.0f, 0.0f, ROCKET_VELOCITY);
			// The heading is computed once from the launch velocity and used for every draw.
			ANGLE = OrientationReal.computeAngleInDegree(velocity);
			applyVelocity(velocity);
		}

		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);
			// A collision in the physics step may already have detonated the rocket.
			if ( !inWorld() )
				return;
			
			life += deltaTime;
			if ( life > ROCKET_LIFETIME ){
				detonate();
				return;
			}
			
			loopDtBuffer -= deltaTime;
			if ( loopDtBuffer < 0.0f ){
				
				Sound loop = RandomSoundGenerator.spellsRocket_loop.getASound();
				EffectSound son = new EffectSound(this, loop, 0.8f, 1.0f, 0.0f, 8.0f);
				son.birth();
				// The next loop starts at 80% of the sample's length so consecutive loops overlap.
				// If the sound did not enter the world, the buffer is reset to zero and the next
				// frame tries again.
				if ( son.inWorld() )
					loopDtBuffer += loop.getDuration()*0.8f;
				else
					loopDtBuffer = 0.0f;
			}
			
			particulesDtBuffer += deltaTime;
			// A long frame can emit several particles. In low FX mode the buffer is still drained,
			// so particles do not pile up once effects return.
			while ( particulesDtBuffer > ROCKET_PARTICULES_PERIOD  ){
				particulesDtBuffer -= ROCKET_PARTICULES_PERIOD;
				
				if ( !Configuration.isLowFXEnabled ){
					EffectParticuleRocket glow = new EffectParticuleRocket(POS.getX(), POS.getY(), 1.0f, 1.5f);
					glow.birth();
				}
			}
			
			// Contact with any player within the rocket's own radius detonates it before it
			// touches a wall.
			for (AbstractPhysicalObject object : World.getPhysicalObjectAround(getPos(), RADIUS)){
				if ( object instanceof Player ){
					detonate();
					break;
				}
			}
		}
		
		private void detonate(){
			
			final float IMPACT_RADIUS = 1.5f;
			for(AbstractPhysicalObject object : World.getPhysicalObjectAroundLOS(getPos(), IMPACT_RADIUS, false, true)){
				if ( object instanceof Player ){
					Player player = (Player)object;
					
					// Pushes the player away from the blast point.
					Vector2f normal = PositionReal.vector(getPos(), player.getPos());
					normal.normalise();
					player.subHealthPoint(ROCKET_DAMAGE_BASE + RANDOM.nextInt(ROCKET_DAMAGE_RAND), normal);
				}
			}
			
			EffectSound son = new EffectSound(POS.getX(), POS.getY(), ROCKET_SOUND_DETONATION, 0.5f, 1.0f, 5.0f, 15.0f);
			son.birth();
			
			EffectParticuleRocket shock = new EffectParticuleRocket(POS.getX(), POS.getY(), IMPACT_RADIUS);
			shock.birth();
			
			EffectParticuleRocket glow = new EffectParticuleRocket(POS.getX(), POS.getY());
			glow.birth();
			
			// Killed last, so the sound and particles spawn at the rocket's final position.
			kill();
		}

		@Override
		public void collision(Vector2f normal, Vector2f velocity) {
			// Any physical collision detonates the rocket, whatever it hit.
			detonate();
		}

		@Override
		public void render() {
			RendererQuad.renderOnMap(POS.getX(), POS.getY(), ANGLE, ROCKET_RADIUS, -ROCKET_RADIUS, ROCKET_RADIUS, -ROCKET_RADIUS, ROCKET_TEXTURE, Color.WHITE);
		}

		@Override
		public Hierarchy.Drawable.Priority getPriority() {
			return Priority.priority4;
		}

		@Override
		public Renderer getRenderer() {
			// The rocket draws itself instead of using a separate renderer object.
			return this;
		}

		@Override
		public Set<MapTile> getMapTiles() {
			return new VicinitySet(getPos(), 1);
		}

	}

	// Objet fondamental
	private final RendererNPCBerserker RENDERER = new RendererNPCBerserker(this);

	public NPCBerserker(float x, float y) {
		super(x, y, PHYS_DIAMETER, 90.0f, 4.0f, WALK_VELOCITY, HP, TENDENCY_AFRAID, WALK_ANG_VELOCITY, 6000.0f, true, 2, 5);
	}

	@Override
	public void update(float deltaTime) {

		idleDtBuffer -= deltaTime;
		if ( idleDtBuffer < 0.0f ){
			// The new random delay is added to the leftover negative time, so shouts stay 2 to 6 s
			// apart on average.
			idleDtBuffer += getRandomAutovocalTime();
			
			shout(RandomSoundGenerator.monstersBerserkerIdle.getASound(), 0.8f, false, 0.8f, 0.0f);
		}
		
		// Drops a reference to an attack that has left the world, which happens on timeout or on
		// the berserker's death.
		if ( currentAttack != null && !currentAttack.inWorld() ) // Si l'attaque est interrompue, par kill ou autre
			currentAttack = null;
		
		// Gestion de l'attaque (ralentissement et rotation limité, apparitions des roquettes)
		if ( currentAttack == null ){
			setVelocityLimit(WALK_VELOCITY);
			setAngularVelocity(WALK_ANG_VELOCITY);
		}else{
			setVelocityLimit(ATTACK_VELOCITY);
			setAngularVelocity(ATTACK_ANG_VELOCITY);
		}
		
		// The limits are set before the base update so they apply to this frame's movement.
		super.update(deltaTime);

		// Effet quand le monstre bouge
		float velocity = VELOCITY.length();
		isMobile = velocity > NULL_VELOCITY;
		if ( isMobile ){
			// The animation advances with distance rather than time. At 3.5 units per second, 0.25
			// per frame gives 14 frames per second.
			dtBuffer += deltaTime * velocity;
			if ( dtBuffer > WALK_FRAME_PERIOD ){
				dtBuffer -= WALK_FRAME_PERIOD;

				currentFrame++;
				currentFrame %= TEXTURES_WALK.length;

				// Footsteps are emitted on two fixed frames of the walk cycle.
				if ( currentFrame == 3 || currentFrame == 10 )
					FootstepGenerator.genFootstep(this);
			}else
				currentFrame %= TEXTURES_WALK.length;
		}
	}

	// Animation continue de la marche
	private float dtBuffer = 0.0f;
	private int currentFrame = 0;
	private boolean isMobile = false;

	@Override
	protected void updateWhileAttacking(float deltaTime, Player playerToAttack) {
		if ( currentAttack != null ){ // Déjà en phase d'attaque
			
			// During an attack the decision timer drains toward zero, so a new attempt needs a
			// full 1.5 s after the attack ends.
			attackDtBuffer = Math.max(0.0f, attackDtBuffer - deltaTime);
			
		}else{ // Peut lancer une attaque
			
			attackDtBuffer += deltaTime;
			if ( attackDtBuffer > ABILITY_DECISION_PERIOD ){
				attackDtBuffer -= ABILITY_DECISION_PERIOD;
				if ( RANDOM.nextFloat() < ATTACK_PROBABILITY ){
					
					// hasLos only checks the facing angle, not obstacles between the monster and
					// the player.
					if ( hasLos(playerToAttack) ){
						// Près à l'attaque
						currentAttack = new Attack(this);
						currentAttack.birth();
						
						shout(RandomSoundGenerator.monstersBerserkerAttack.getASound(), 0.8f, true, 1.0f, 0.0f);
					}
				}
			}
		}
		// The monster keeps closing in on the target whether or not an attack is running.
		goTo(deltaTime, playerToAttack.getPos());
	}

	@Override
	protected void updateWhileGrouping(float deltaTime) {
		super.updateWhileGrouping(deltaTime);
		// Outside combat the decision timer also drains, so re-engaging starts a fresh 1.5 s wait.
		attackDtBuffer = Math.max(0.0f, attackDtBuffer - deltaTime);
	}

	@Override
	protected void updateWhileSearching(float deltaTime) {
		super.updateWhileSearching(deltaTime);
		attackDtBuffer = Math.max(0.0f, attackDtBuffer - deltaTime);
	}

	// Retourne vrai si le monstre à une ligne d'attaque sur sa cible
	private boolean hasLos(Player playerToAttack) {
		// Teste si le monstre vise le joueur
		Vector2f vectorToPlayer = PositionReal.vector(getPos(), playerToAttack.getPos());
		Vector2f vectorOrientation = ANGLE.toVector();
		// The angle lies between 0 and pi regardless of which side the player is on.
		float diff = Vector2f.angle(vectorToPlayer, vectorOrientation);

		// Tir des roquettes si le joueur est effectivement dans l'angle de tir
		if(diff > ABILITY_MAXIMUM_ANGLE)
			return false;
		else
			return true;
	}

	@Override
	protected void eventSpottedPlayer(Player player) {
		shout(RandomSoundGenerator.monstersBerserkerAlert.getASound(), 0.8f, true, 1.0f, 0.0f);
	}

	@Override
	protected void eventDamaged(int quantity, ReadableVector2f normal) {
		shout(RandomSoundGenerator.monstersBerserkerPain.getASound(), 0.8f, false, 1.0f, 0.0f);
	}

	// Cri de mort et corps
	@Override
	protected void onBloodlessDeath(ReadableVector2f normal) {
		// The corpse carries the death cry, so the sound plays through the decal.
		DecalCorpse corpse = new DecalCorpse(POS.getX(), POS.getY(), normal, TEXTURE_DEAD, RandomSoundGenerator.monstersBerserkerDie.getASound(), GRAPH_RADIUS);
		corpse.birth();
	}

	// Une mort non violente laisse aussi un corps
	@Override
	protected void onNonViolentDeath(ReadableVector2f normal) {
		super.onNonViolentDeath(normal);
		// Runs the base handling first, then leaves the same corpse as a bloodless death.
		onBloodlessDeath(normal);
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
