package game.entities;

import engine.sounds.Sound;
import engine.sounds.SourceAllocator;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EFX10;
import org.lwjgl.util.vector.Vector2f;

/**
 * One-shot positional sound. It starts on its first update and is killed when its duration runs
 * out, when it has no source, or when its followed object leaves the world.
 */
public class EffectSound extends AbstractEffect implements Hierarchy.Updatable {

	/**
	 * One buffer is shared by every instance for position and velocity. Only y (index 1) is
	 * written, and each write is sent to OpenAL at once. The listener therefore gets distance and
	 * Doppler, but no left/right placement.
	 */
	private static final FloatBuffer BUFFER = BufferUtils.createFloatBuffer(3).put(0).put(0).put(0);
	static {
		// flip sets the limit to 3 and the position to 0, so alSource reads all three floats. The
		// later absolute puts leave both unchanged.
		BUFFER.flip();
	}

	// Marge au-delà du rayon extérieur avant de supprimer le son
	private static final float DISTANCE_FROM_OUTER_RADIUS_TO_DELETE = 1f;

	/**
	*		Abstraction pour créer un son qui ne se répète pas (par opposition au système AL10 -> continuellement réentendu)
	**/
	private final AbstractPhysicalObject physicalObject;
	private final float distanceToDelete;
	/**
	 * Remaining time in seconds, scaled by pitch: a 3 s sound at pitch 2 lasts 1.5 s.
	 */
	private float life;
	/**
	 * Null when the allocator has no free source. Every OpenAL call is then skipped, and
	 * shouldKeep returns false.
	 */
	private final Integer source;
	private final float pitch;
	private boolean started = false;
	
	
	/**
	*		Constructeur d'un son positionné en un point fixe.
	*		Le rayon extérieur audible pour le son : après cette distance, le son n'est plus entendu malgré la distance du joueur
	**/

	public EffectSound (float POSX, float POSY, Sound sound, float gain, float pitch, float innerRadius, float outerRadius) {
		super (POSX, POSY);
		this.physicalObject = null;
		this.distanceToDelete = outerRadius + DISTANCE_FROM_OUTER_RADIUS_TO_DELETE;
		
		this.life = sound.getDuration()/pitch; // Durée du son // Valid only for pitch > 0
		
		this.source = SourceAllocator.gimmeASource ();
		this.pitch = pitch;
		
		if (source != null) {
			// Specify the sound this source is going to play
			AL10.alSourcei (source, AL10.AL_BUFFER, sound.getSoundID());
			
			AL10.alSourcef (source, AL10.AL_GAIN, gain);
			AL10.alSourcef (source, AL10.AL_PITCH, pitch);
			
			// Distances d'atténuation de la source sonore
			AL10.alSourcef (source, AL10.AL_REFERENCE_DISTANCE, innerRadius);
			AL10.alSourcef (source, AL10.AL_MAX_DISTANCE, outerRadius);
			
			// Le son ne boucle pas
			AL10.alSourcei (source, AL10.AL_LOOPING, AL10.AL_FALSE);
			
			// The shared buffer may still hold another sound's velocity, so zeroing y keeps this
			// fixed sound stationary.
			BUFFER.put (1, 0);
			AL10.alSource (source, AL10.AL_VELOCITY, BUFFER);
			updateSource();
		}
	}
	
	/**
	*		Constructor which links a positioned-sound to a physical object. This sound will follow the object and disappears with it.
	*		Le rayon extérieur audible pour le son : après cette distance, le son n'est plus entendu malgré la distance du joueur
	**/
	public EffectSound (AbstractPhysicalObject physicalObject, Sound sound, float gain, float pitch, float innerRadius, float outerRadius) {
		super (physicalObject.POS);
		this.physicalObject = physicalObject;
		this.distanceToDelete = outerRadius + DISTANCE_FROM_OUTER_RADIUS_TO_DELETE;
		
		this.life = sound.getDuration()/pitch; // Durée du son
		
		this.source = SourceAllocator.gimmeASource ();
		this.pitch = pitch;
		
		if (source != null) {
			// Specify the sound this source is going to play
			AL10.alSourcei (source, AL10.AL_BUFFER, sound.getSoundID());
			
			AL10.alSourcef (source, AL10.AL_GAIN, gain);
			AL10.alSourcef (source, AL10.AL_PITCH, pitch);
			
			// Distances d'atténuation de la source sonore
			AL10.alSourcef (source, AL10.AL_REFERENCE_DISTANCE, innerRadius);
			AL10.alSourcef (source, AL10.AL_MAX_DISTANCE, outerRadius);
			
			// Le son ne boucle pas
			AL10.alSourcei (source, AL10.AL_LOOPING, AL10.AL_FALSE);
			
			updateSource();
		}
	}
	
	public void update (float deltaTime) {
		if (!started) {
			started = true;
			if (source != null)
				AL10.alSourcePlay (source);
		}
		// Life countdown
		life -= deltaTime;
		if (life < 0 || !shouldKeep())
			kill();
		else
			updateSource ();
	}
	
	public void updateSource () {
		if (physicalObject != null) {
			// *** Position (inverser cette partie aurait probablement un sens)
			// Calcul du vecteur entre le joueur le plus proche et l'effet spécial (donc de la source sonore à son écouteur)
			Vector2f v = getVectorFromClosestPlayer ();
		    
			// Déplacement sur la droite (y=1 et z=0 pour une scène à deux dimension)
			float len = PositionReal.approxLengthFine (v);
			BUFFER.put (1, len);
			AL10.alSource (source, AL10.AL_POSITION, BUFFER);
		
			// *** Vitesse
			// Calcul de la vitesse radiale du l'émetteur (et de la source sonore) (utilisé pour l'effet Doppler)
			// Sur le joueur lui-même (len = 0), elle est nulle.
			float vitesseRadiale = len == 0 ? 0 : Vector2f.dot (v, physicalObject.VELOCITY) / len;
			BUFFER.put (1, - vitesseRadiale);
			AL10.alSource (source, AL10.AL_VELOCITY, BUFFER);
			
			v = null;
		} else {
			float len = getDistanceFromClosestPlayer ();
			BUFFER.put (1, len);
			AL10.alSource (source, AL10.AL_POSITION, BUFFER);
		}

		
		// *** Pitch, suivant l'échelle de temps du monde
		AL10.alSourcef (source, AL10.AL_PITCH, pitch * World.timeScale);
		
		Integer slot = getMapTile ().getSoundscape ().getSoundFX ().getEffectSlotID();
		if (slot != null)
			AL11Helper.sendToSlot (source, slot);
	}

	// Envoi de la source vers l'effet sonore de la zone
	private static final class AL11Helper {
		/**
		 * Routes auxiliary send 0 of the source to the zone's effect slot, with no filter.
		 */
		private static void sendToSlot (int source, int slot) {
			org.lwjgl.openal.AL11.alSource3i (source, EFX10.AL_AUXILIARY_SEND_FILTER, slot, 0, EFX10.AL_FILTER_NULL);
		}
	}
	
	/**
	 * The source is stopped before its buffer is detached, because OpenAL rejects a buffer change
	 * on a playing source. It is then given back to the allocator.
	 */
	public void kill () {
		super.kill ();
		if (source != null) {
			AL10.alSourceStop (source);
			AL10.alSourcei (source, AL10.AL_BUFFER, 0);
			SourceAllocator.takeThisSourceBack (source);
		}
	}
	
	
	/**
	 * Returns the vector for the nearer player, or null when neither player exists. Player 2 wins
	 * a tie.
	 */
	private Vector2f getVectorFromClosestPlayer () {
		// Joueur le plus proche
		ReadablePositionReal position1 = World.getPlayer1Position();
		ReadablePositionReal position2 = World.getPlayer2Position();

		// V est le vecteur allant du joueur le plus proche à l'explosion
		// Si le joueur n'est pas défini (n'existe pas), on l'ignore
		Vector2f v1 = position1 != null ? PositionReal.vector(getPos(), position1) : null;
		Vector2f v2 = position2 != null ? PositionReal.vector(getPos(), position2) : null;
		// Si aucun joueur n'est défini : on retourne null
		if (v1 == null && v2 == null)
			return null;
		// Si un seul joueur en vie
		if (v1 == null)
			return v2;
		if (v2 == null)
			return v1;
		
		Vector2f v;
		// Si les deux joueurs sont un vie
		if (v1.lengthSquared() < v2.lengthSquared())
			v = v1;
		else
			v = v2;
		
		return v;
	}
	

	
	
	private float getDistanceFromClosestPlayer () {
		// Joueur le plus proche
		ReadablePositionReal player1 = World.getPlayer1Position ();
		ReadablePositionReal player2 = World.getPlayer2Position ();
		
		// A missing player counts as infinitely far, so with no player at all shouldBirth returns
		// false.
		float len1 = player1 != null ? PositionReal.approxDistanceFine (getPos (), player1) : Float.POSITIVE_INFINITY;
		float len2 = player2 != null ? PositionReal.approxDistanceFine (getPos (), player2) : Float.POSITIVE_INFINITY;

		return Math.min (len1,  len2);
	}
	
	
	
	@Override
	public boolean shouldBirth() {
		// For example, outerRadius 20 means the sound is only created when a player is within 21.
		boolean maximumRadius = getDistanceFromClosestPlayer() < distanceToDelete;
		
		if (maximumRadius && shouldKeep()) {
			return true;
		}
		return false;
	}

	private boolean shouldKeep () {
		boolean hasSource = source != null;
		boolean physicalObjectExists = physicalObject == null || physicalObject.inWorld();
		
		if (hasSource && physicalObjectExists) {
			return true;
		}
		return false;
	}
}
