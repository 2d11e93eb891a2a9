/*
 * Simulates and draws an octopus monster with three long tentacles and five shorter ones around
 * its body. Each long tentacle ends in a spinning saw that damages nearby players. On each update,
 * every tentacle's chain of segments bends a bounded step toward a target point. That point drifts
 * with smooth noise seeded per instance. Then the saws are moved to the tips of the long tentacles
 * and checked for players, with a per-player cooldown. The nested renderer reads the same tentacle
 * angles and saw positions, drawing all outlines first and then all fills.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererLine;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

import utils.Hasher;

public class NPCOctopus extends AbstractNPC implements Hierarchy.Updatable, Hierarchy.Drawable,
	Hierarchy.Spatial.Visible {
	/**
	 * Shared by the autovocal timer, saw phases, damage rolls and the noise lookup; getNoise
	 * reseeds it, so any draw made after a noise lookup follows from that seed.
	 */
	private static final Random RANDOM = new Random();
	private static final float MAX_TIME_AUTOVOCAL = 10f;
	private static final float MIN_TIME_AUTOVOCAL = 15f;
	/**
	 * Rate at which the saw quads' rotation decreases per unit of accumulated life.
	 */
	private static final float RENDER_VELOCITY = 400.f;
	private static final float GRAPH_RADIUS = 1.15f;
	private static final float SAW_RADIUS = .65f;

	/**
	 * Cosine interpolation between a and b: x = 0 gives a, x = 1 gives b, and x = 0.5 gives
	 * cos(π/2) = 0, so temp = 0.5 and the result is their average, with a flat slope at both ends.
	 */
	private static float coserp( float a, float b, float x ) {
		float temp = 1 - (float) Math.cos( x * Math.PI );
		temp *= .5f;
		return a * ( 1 - temp ) + b * temp;
	}

	/**
	 * With the constants as set this is nextFloat() * (10 - 15) + 15, so the delay lands in (10,
	 * 15].
	 */
	private static float getRandomAutovocalTime() {
		return RANDOM.nextFloat() * ( MAX_TIME_AUTOVOCAL - MIN_TIME_AUTOVOCAL ) + MIN_TIME_AUTOVOCAL;
	}

	/**
	 * Draws one octopus in two passes: saws, tentacle outlines and the body outline first, then
	 * tentacle fills and the body fill, so every fill is laid over every outline.
	 */
	private static class RendererNPCOctopus implements Renderer {
		private final NPCOctopus ENTITY;
		/**
		 * Scratch list of joint positions, cleared and refilled for each tentacle.
		 */
		private final List<ReadablePositionReal> POSITIONS = new ArrayList<>();

		private RendererNPCOctopus( NPCOctopus entity ) {
			ENTITY = entity;
		}

		@Override
		public void render() {
			// Scratch cursor and heading, reset to the body's position and angle before each
			// tentacle because addPositions advances them in place.
			PositionReal pos = new PositionReal();
			OrientationReal angle = new OrientationReal();
			for ( int i = 0; i < ENTITY.SAW_POSITION.length; ++i ) {
				// Each saw keeps its own random starting phase from SAW_RAND and turns at the same
				// rate as life grows.
				RendererQuad.renderOnMap( ENTITY.SAW_POSITION[i].getX(), ENTITY.SAW_POSITION[i].getY(),
					ENTITY.SAW_RAND[i] - ENTITY.life * RENDER_VELOCITY, SAW_RADIUS, -SAW_RADIUS, SAW_RADIUS, -SAW_RADIUS,
					TEXTURE_SAW, ENTITY.CURRENT_COLOR );
			}
			for ( int i = 0; i < ENTITY.TENTACLES.length; ++i ) {
				pos.setPosition( ENTITY.POS );
				angle.set( ENTITY.ANGLE );
				// Spreads the tentacles evenly around the body: with three tentacles the offsets
				// are 0, 2π/3 and 4π/3.
				float add = i * 2f * (float) Math.PI / ENTITY.TENTACLES.length;
				angle.addRadian( add );
				POSITIONS.clear();
				ENTITY.TENTACLES[i].addPositions( pos, angle, POSITIONS );
				float radius = TENTACLE_RADIUS;
				// Tapers the tentacle toward its tip: a depth-6 chain yields 8 joints, so sub =
				// 0.2 / 8 = 0.025 and the last joint has radius 0.025.
				float sub = radius / POSITIONS.size();
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererQuad.renderOnMap( joint.getX(), joint.getY(), 0, radius + TENTACLE_OUTLINE_SIZE,
						-radius - TENTACLE_OUTLINE_SIZE, radius + TENTACLE_OUTLINE_SIZE, -radius - TENTACLE_OUTLINE_SIZE,
						TEXTURE_TENTACLE_JOINT_OUT, ENTITY.CURRENT_COLOR );
					radius -= sub;
				}
				radius = TENTACLE_RADIUS;
				sub = radius / POSITIONS.size();
				// Beams link consecutive joints, starting from the body centre; each beam is as
				// wide as the joint at its far end.
				ReadablePositionReal previous = ENTITY.POS;
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererLine.renderLine( previous, joint, radius * 2f + TENTACLE_OUTLINE_SIZE * 2,
						0f, 1f, TEXTURE_TENTACLE_BEAM_OUT, ENTITY.CURRENT_COLOR );
					previous = joint;
					radius -= sub;
				}
			}
			for ( int i = 0; i < ENTITY.TENTACLES_NICE.length; ++i ) {
				pos.setPosition( ENTITY.POS );
				angle.set( ENTITY.ANGLE );
				// The extra π turns the five short tentacles to the side opposite the first long
				// tentacle, with offsets of 2π/5 between them.
				float add = i * 2f * (float) Math.PI / ENTITY.TENTACLES_NICE.length + (float) Math.PI;
				angle.addRadian( add );
				POSITIONS.clear();
				ENTITY.TENTACLES_NICE[i].addPositions( pos, angle, POSITIONS );
				// Short tentacles use a thinner base radius but the same taper rule; 5 segments
				// give 6 joints.
				float radius = .1332f;
				float sub = radius / POSITIONS.size();
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererQuad.renderOnMap( joint.getX(), joint.getY(), 0, radius + TENTACLE_OUTLINE_SIZE,
						-radius - TENTACLE_OUTLINE_SIZE, radius + TENTACLE_OUTLINE_SIZE, -radius - TENTACLE_OUTLINE_SIZE,
						TEXTURE_TENTACLE_JOINT_OUT, ENTITY.CURRENT_COLOR );
					radius -= sub;
				}
				radius = .1332f;
				sub = radius / POSITIONS.size();
				ReadablePositionReal previous = ENTITY.POS;
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererLine.renderLine( previous, joint, radius * 2f + TENTACLE_OUTLINE_SIZE * 2,
						0f, 1f, TEXTURE_TENTACLE_BEAM_OUT, ENTITY.CURRENT_COLOR );
					previous = joint;
					radius -= sub;
				}
			}
			// Body outline is drawn after the tentacle outlines and before any fill.
			RendererQuad.renderOnMap( ENTITY.POS, ENTITY.ANGLE, GRAPH_RADIUS, -GRAPH_RADIUS,
				GRAPH_RADIUS, -GRAPH_RADIUS, TEXTURE_MAIN_OUT, ENTITY.CURRENT_COLOR );
			// Fill pass repeating the outline geometry without the outline margin.
			for ( int i = 0; i < ENTITY.TENTACLES.length; ++i ) {
				pos.setPosition( ENTITY.POS );
				angle.set( ENTITY.ANGLE );
				float add = i * 2f * (float) Math.PI / ENTITY.TENTACLES.length;
				angle.addRadian( add );
				POSITIONS.clear();
				ENTITY.TENTACLES[i].addPositions( pos, angle, POSITIONS );
				float radius = TENTACLE_RADIUS;
				float sub = radius / POSITIONS.size();
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererQuad.renderOnMap( joint.getX(), joint.getY(), 0, radius, -radius, radius,
						-radius, TEXTURE_TENTACLE_JOINT, ENTITY.CURRENT_COLOR );
					radius -= sub;
				}
				radius = TENTACLE_RADIUS;
				sub = radius / POSITIONS.size();
				ReadablePositionReal previous = ENTITY.POS;
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererLine.renderLine( previous, joint, radius * 2f,
						0f, 1f, TEXTURE_TENTACLE_BEAM, ENTITY.CURRENT_COLOR );
					previous = joint;
					radius -= sub;
				}
			}
			for ( int i = 0; i < ENTITY.TENTACLES_NICE.length; ++i ) {
				pos.setPosition( ENTITY.POS );
				angle.set( ENTITY.ANGLE );
				float add = i * 2f * (float) Math.PI / ENTITY.TENTACLES_NICE.length + (float) Math.PI;
				angle.addRadian( add );
				POSITIONS.clear();
				ENTITY.TENTACLES_NICE[i].addPositions( pos, angle, POSITIONS );
				float radius = .1332f;
				float sub = radius / POSITIONS.size();
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererQuad.renderOnMap( joint.getX(), joint.getY(), 0, radius, -radius, radius,
						-radius, TEXTURE_TENTACLE_JOINT, ENTITY.CURRENT_COLOR );
					radius -= sub;
				}
				radius = .1332f;
				sub = radius / POSITIONS.size();
				ReadablePositionReal previous = ENTITY.POS;
				for ( ReadablePositionReal joint : POSITIONS ) {
					RendererLine.renderLine( previous, joint, radius * 2f,
						0f, 1f, TEXTURE_TENTACLE_BEAM, ENTITY.CURRENT_COLOR );
					previous = joint;
					radius -= sub;
				}
			}
			// Body fill is drawn last, on top of every tentacle.
			RendererQuad.renderOnMap( ENTITY.POS, ENTITY.ANGLE, GRAPH_RADIUS, -GRAPH_RADIUS,
				GRAPH_RADIUS, -GRAPH_RADIUS, TEXTURE_MAIN, ENTITY.CURRENT_COLOR );
		}
	}

	/**
	 * One segment of a tentacle, linked to the next segment toward the tip; walks along the chain
	 * carry a shared position and heading forward, segment by segment.
	 */
	private static class TentaclePart {
		/**
		 * Bend relative to the previous segment's heading, kept within ±TENTACLE_MAX_ANGLE
		 * radians.
		 */
		private float currentAngle = 0;
		private final TentaclePart NEXT_PART;

		/**
		 * Builds depth + 1 segments: depth 6 gives a 7-segment, 1.75-long tentacle, and depth 4
		 * gives 5 segments of length 1.25.
		 */
		private TentaclePart( int depth ) {
			if ( 0 == depth ) NEXT_PART = null;
			else NEXT_PART = new TentaclePart( depth - 1 );
		}

		/**
		 * Turns this segment's absolute heading toward target by at most move radians, stores the
		 * change in its relative bend, then advances pos and angle to the segment's end and
		 * recurses. Both pos and angle are changed in place.
		 */
		private void moveToward( PositionReal pos, OrientationReal angle, ReadablePositionReal target, float move ) {
			OrientationReal current = new OrientationReal( angle.radian() + currentAngle );
			float prec = current.radian();
			current.addTowardRadian( move, OrientationReal.computeAngleInRadian( pos, target ) );
			// Actual turn made by addTowardRadian, clamped again to ±move before it is added to
			// the bend.
			float quant = current.radian() - prec;
			if ( quant > 0 ) currentAngle += Math.min( quant, move );
			else currentAngle += Math.max( quant, -move );
			// Bounds each joint separately, so the tip can bend at most 7 × 0.55 radians from the
			// base heading.
			currentAngle = Math.min( currentAngle, TENTACLE_MAX_ANGLE );
			currentAngle = Math.max( currentAngle, -TENTACLE_MAX_ANGLE );
			angle.addRadian( currentAngle );
			Vector2f vector = angle.toVector();
			vector.scale( TENTACLE_LENGTH );
			pos.translate( vector );
			// Each further segment turns 1.2 times faster: the sixth child's step is 1.2^6 ≈ 2.99
			// times the base step.
			if ( NEXT_PART != null ) NEXT_PART.moveToward( pos, angle, target, move * TENTACLE_VELOCITY_ACCEL );
		}

		/**
		 * Follows the chain without changing any bend, leaving pos at the tentacle tip.
		 */
		private void setLastPos( PositionReal pos, OrientationReal angle ) {
			angle.addRadian( currentAngle );
			Vector2f vector = angle.toVector();
			vector.scale( TENTACLE_LENGTH );
			pos.translate( vector );
			if ( NEXT_PART != null ) NEXT_PART.setLastPos( pos, angle );
		}

		/**
		 * Appends the start of every segment and finally the tip, so n segments give n + 1 points.
		 */
		private void addPositions( PositionReal pos, OrientationReal angle, List<ReadablePositionReal> dump ) {
			dump.add( new PositionReal( pos ) );
			angle.addRadian( currentAngle );
			Vector2f vector = angle.toVector();
			vector.scale( TENTACLE_LENGTH );
			pos.translate( vector );
			if ( NEXT_PART != null ) NEXT_PART.addPositions( pos, angle, dump );
			else dump.add( new PositionReal( pos ) );
		}
	}

	private static final Texture TEXTURE_MAIN = TextureTable.get( "characters/monsters/octopus/idle" );
	private static final Texture TEXTURE_MAIN_OUT = TextureTable.get( "characters/monsters/octopus/idle_outline" );
	private static final Texture TEXTURE_SAW = TextureTable.get( "characters/monsters/octopus/saw" );
	private static final Texture TEXTURE_DEAD = TextureTable.get( "characters/monsters/octopus/dead" );
	private static final Texture TEXTURE_TENTACLE_BEAM = TextureTable.get(
		"characters/monsters/octopus/tentacle_beam" );
	private static final Texture TEXTURE_TENTACLE_JOINT = TextureTable.get(
		"characters/monsters/octopus/tentacle_joint" );
	private static final Texture TEXTURE_TENTACLE_BEAM_OUT = TextureTable.get(
		"characters/monsters/octopus/tentacle_beam_outline" );
	private static final Texture TEXTURE_TENTACLE_JOINT_OUT = TextureTable.get(
		"characters/monsters/octopus/tentacle_joint_outline" );
	private static final float TENTACLE_RADIUS = .2f;
	private static final float TENTACLE_OUTLINE_SIZE = .03f;
	private static final float VELOCITY = 1.5f;
	private static final float VELOCITY_ANG = 1f;
	private static final int HP = 120;
	private static final float TENDENCY_AFRAID = .2f;
	private static final float TENTACLE_MAX_ANGLE = .55f;
	private static final float TENTACLE_LENGTH = .25f;
	private static final float TENTACLE_VELOCITY = .1f;
	private static final float TENTACLE_NICE_VELOCITY = .3f;
	private static final float TENTACLE_VELOCITY_ACCEL = 1.2f;
	private static final float ATTACK_RADIUS = .45f;
	private static final float ATTACK_PERIOD = .4f;
	private static final int ATTACK_DAMAGE_BASE = 16;
	private static final int ATTACK_DAMAGE_RAND = 4;
	private final RendererNPCOctopus RENDERER = new RendererNPCOctopus( this );
	/**
	 * Long tentacles; index i also names the saw at its tip.
	 */
	private final TentaclePart[] TENTACLES = new TentaclePart[3];
	private final PositionReal[] SAW_POSITION = new PositionReal[TENTACLES.length];
	private final float[] SAW_RAND = new float[SAW_POSITION.length];
	/**
	 * Time (in life units) of each player's last saw hit. It is shared by all saws, so a player
	 * touching two saws is still hit only once per ATTACK_PERIOD.
	 */
	private final Map<Player, Float> SAW_ATTACK = new HashMap<>();
	private final TentaclePart[] TENTACLES_NICE = new TentaclePart[5];
	/**
	 * Time accumulated from update's deltaTime; drives noise, saw rotation and hit cooldowns.
	 */
	private float life = 0;
	/**
	 * Countdown to the next idle sound.
	 */
	private float idleDtBuffer = getRandomAutovocalTime();

	public NPCOctopus( float x, float y ) {
		super( x, y, 0.95f, 70f, NPCOctopus.VELOCITY_ANG * 3f, VELOCITY, HP,
			TENDENCY_AFRAID, VELOCITY_ANG, 8000f, false, 5, 3 );
		for ( int i = 0; i < TENTACLES.length; ++i )
			TENTACLES[i] = new TentaclePart( 6 );
		for ( int i = 0; i < SAW_POSITION.length; ++i )
			SAW_POSITION[i] = new PositionReal();
		for ( int i = 0; i < SAW_RAND.length; ++i )
			SAW_RAND[i] = RANDOM.nextFloat() * 360;
		// Must follow tentacle creation, since updateSaw walks TENTACLES to place each saw at a
		// tip.
		updateSaw();
		for ( int i = 0; i < TENTACLES_NICE.length; ++i )
			TENTACLES_NICE[i] = new TentaclePart( 4 );
	}

	@Override
	public void update( float deltaTime ) {
		idleDtBuffer -= deltaTime;
		if ( idleDtBuffer < 0 ) {
			// Adds the new delay rather than resetting, so any overshoot carries over: -0.02
			// becomes 11.98 with a delay of 12.
			idleDtBuffer += getRandomAutovocalTime();
			shout( RandomSoundGenerator.monstersOctopusIdle.getASound(), .8f, false, .8f, 0 );
		}
		super.update( deltaTime );
		life += deltaTime;
		PositionReal pos = new PositionReal();
		OrientationReal angle = new OrientationReal();
		PositionReal targetPos = new PositionReal();
		OrientationReal targetAngle = new OrientationReal();
		for ( int i = 0; i < TENTACLES.length; ++i ) {
			float add = i * 2f * (float) Math.PI / TENTACLES.length;
			// pos and angle are reset for each tentacle because moveToward advances them along the
			// chain.
			pos.setPosition( POS );
			angle.set( ANGLE );
			angle.addRadian( add );
			targetPos.setPosition( POS );
			targetAngle.set( ANGLE );
			targetAngle.addRadian( add );
			// Noise channels i*4 and i*4+1 give each long tentacle its own wander; the short
			// tentacles use i*4+2 and i*4+3, so no two channels collide.
			targetAngle.addRadian( getNoise( life * .4f, i * 4 ) * 1.5f );
			Vector2f trans = targetAngle.toVector();
			// Target distance from the body is in [0.2, 1.2), since the noise is in [-1, 1).
			trans.scale( getNoise( life * 1.2f, i * 4 + 1 ) * .5f + .7f );
			targetPos.translate( trans );
			TENTACLES[i].moveToward( pos, angle, targetPos, deltaTime * TENTACLE_VELOCITY );
		}
		for ( int i = 0; i < TENTACLES_NICE.length; ++i ) {
			float add = i * 2f * (float) Math.PI / TENTACLES_NICE.length + (float) Math.PI;
			pos.setPosition( POS );
			angle.set( ANGLE );
			angle.addRadian( add );
			targetPos.setPosition( POS );
			targetAngle.set( ANGLE );
			targetAngle.addRadian( add );
			targetAngle.addRadian( getNoise( life * 1.5f, i * 4 + 2 ) * 1f );
			Vector2f trans = targetAngle.toVector();
			// Short tentacles reach for targets in [0.05, 0.95).
			trans.scale( getNoise( life * 1f, i * 4 + 3 ) * .45f + .5f );
			targetPos.translate( trans );
			TENTACLES_NICE[i].moveToward( pos, angle, targetPos, deltaTime * TENTACLE_NICE_VELOCITY );
		}
		// Saws are repositioned after the tentacles move, so hits use this frame's tips.
		updateSaw();
		for ( PositionReal saw : SAW_POSITION )
			for ( AbstractPhysicalObject object : World.getPhysicalObjectAround( saw, ATTACK_RADIUS ) )
				if ( object instanceof Player ) {
					Player asPlayer = (Player) object;
					// Skips a player hit less than ATTACK_PERIOD ago; the first contact always
					// hits.
					if ( SAW_ATTACK.containsKey( asPlayer ) && life <= SAW_ATTACK.get( asPlayer ) + ATTACK_PERIOD )
						continue;
					SAW_ATTACK.put( asPlayer, life );
					// Damage is 16 to 19.
					int quantity = ATTACK_DAMAGE_BASE + RANDOM.nextInt( ATTACK_DAMAGE_RAND );
					Vector2f normal = PositionReal.vector( saw, asPlayer.getPos() );
					// Skips normalising a zero vector when the saw sits exactly on the player.
					if ( normal.lengthSquared() > 0 ) normal.normalise();
					asPlayer.subHealthPoint( quantity, normal );
					new EffectSound( saw.getX(), saw.getY(),
						RandomSoundGenerator.monstersOctopusAttack.getASound(), .6f, 1, 0, 10 ).birth();
				}
	}

	@Override
	protected void updateWhileAttacking( float deltaTime, Player playerToAttack ) {
		goTo( deltaTime, playerToAttack.getPos() );
	}

	@Override
	protected void eventSpottedPlayer( Player player ) {
		shout( RandomSoundGenerator.monstersOctopusAlert.getASound(), .8f, true, 1, 0 );
	}

	@Override
	protected void eventDamaged( int quantity, ReadableVector2f normal ) {
		shout( RandomSoundGenerator.monstersOctopusPain.getASound(), .8f, false, 1, 0 );
	}

	@Override
	protected void onBloodlessDeath( ReadableVector2f normal ) {
		DecalCorpse corpse = new DecalCorpse( POS.getX(), POS.getY(), normal,
			TEXTURE_DEAD, RandomSoundGenerator.monstersOctopusDie.getASound(), GRAPH_RADIUS );
		corpse.birth();
	}

	@Override
	protected void onNonViolentDeath( ReadableVector2f normal ) {
		// Runs the parent's handling first, then leaves the same corpse as a bloodless death.
		super.onNonViolentDeath( normal );
		onBloodlessDeath( normal );
	}

	/**
	 * Sets each saw position to the tip of the matching long tentacle using its current bends,
	 * without moving any tentacle.
	 */
	private void updateSaw() {
		OrientationReal angle = new OrientationReal();
		for ( int i = 0; i < SAW_POSITION.length; ++i ) {
			SAW_POSITION[i].setPosition( POS );
			angle.set( ANGLE );
			float add = i * 2f * (float) Math.PI / TENTACLES.length;
			angle.addRadian( add );
			TENTACLES[i].setLastPos( SAW_POSITION[i], angle );
		}
	}

	/**
	 * Smooth 1-D value noise: 2.3 interpolates the lattice values at 2 and 3 with x = 0.3. Assumes
	 * value is non-negative, as life is.
	 */
	private float getNoise( float value, int seed ) {
		int min = (int) value;
		float x = value % 1;
		return coserp( getNoise( min, seed ), getNoise( min + 1, seed ), x );
	}

	/**
	 * Lattice value in [-1, 1) fixed by seed, lattice index and this instance, so two octopuses
	 * wander differently.
	 */
	private float getNoise( int value, int seed ) {
		int hash = Hasher.orderSensitiveHash( seed, value, this );
		RANDOM.setSeed( hash );
		RANDOM.nextInt();
		return RANDOM.nextFloat() * 2 - 1;
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		// A new set is built on every call.
		return new VicinitySet( getPos(), 1 );
	}
}
