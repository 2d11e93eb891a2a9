package engine.sounds;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * 
 * <code>SourceAllocator</code> gère la création, l'allocation et la suppression d'une source OpenAl.
 * 
 */
public final class SourceAllocator {
	
	/**
	 * Le maximum de sources supportées.
	 */
	private static final int MAX_NUMBER_OF_SOURCES = 256;
	
	/**
	 * Le nombre de sources auxiliaires.
	 */
	private static final int MAX_AUX_SOURCE = 10;
	
	/**
	 * Les sources auxiliaires.
	 */
	private static final int[] AUX_SOURCES = new int[MAX_AUX_SOURCE];
	
	/**
	 * La liste des sources de sons disponible.
	 */
	private static final Queue<Integer> AVAILABLE_SOURCES = new LinkedList<Integer>();
	
	/**
	 * La liste des sources de sons crées.
	 */
	private static final Queue<Integer> EVERY_SOURCES = new LinkedList<Integer>();
	
	/**
	 * Initialise le gestionnaire.
	 * @throws LWJGLException si une erreur se produit.
	 */
	public static void init() throws LWJGLException {
		// Sources are created one by one until 256 exist or OpenAL reports an error, so the pool
		// may be smaller than 256 when the driver supports fewer.
		for(int i = 0; i < MAX_NUMBER_OF_SOURCES; ++i) {
			int source = AL10.alGenSources();
			if(AL10.alGetError() != AL10.AL_NO_ERROR) {
				break;
			}
			AVAILABLE_SOURCES.add(source);
			EVERY_SOURCES.add(source);
		}
		// More than MAX_AUX_SOURCE sources are required because ten are reserved as auxiliary
		// sources; with exactly ten, gimmeASource would have nothing to hand out.
		if(AVAILABLE_SOURCES.size() <= MAX_AUX_SOURCE) {
			throw new LWJGLException("Only "+AVAILABLE_SOURCES.size()+" sources found.");
		}
		System.out.println(AVAILABLE_SOURCES.size()+" sources created.");
		
		// Let's create 10 auxiliary sources.
		FloatBuffer EMPTY = BufferUtils.createFloatBuffer(3).put(0.0f).put(0.0f).put(0.0f).flip();
		// The first ten sources leave AVAILABLE_SOURCES here, so gimmeASource never returns them.
		// They stay in EVERY_SOURCES, so destroy still deletes them.
		for(int i = 0; i < AUX_SOURCES.length; ++i) {
			AUX_SOURCES[i] = AVAILABLE_SOURCES.remove();
			// Auxiliary sources are placed at the origin and given no velocity.
			AL10.alSource(AUX_SOURCES[i], AL10.AL_POSITION, EMPTY);
			AL10.alSource(AUX_SOURCES[i], AL10.AL_VELOCITY, EMPTY);
		}
	}
	
	/**
	 * Utilise la source auxiliaire indiqué par le numero du canal pour lire un son avec des paramètres précis.
	 * @param sound Le son à lire.
	 * @param CHANNEL Le numero du canal (doit être supérieur ou égal à 0).
	 * @param isLooped Boolean indiquant si le son doit être jouer en boucle.
	 * @param gain Le <a href='http://en.wikipedia.org/wiki/Gain'>gain</a> appliqué au son lu.
	 * @param pitch La <a href='http://en.wikipedia.org/wiki/Pitch_(music)'>hauteur</a> du son lu.
	 * @param secondsOffset De combien le son doit-il sauter avant d'être joué.
	 */
	protected static void playSound(Sound sound, int CHANNEL, boolean isLooped, float gain, float pitch, float secondsOffset) {
		if(sound == null || CHANNEL < 0) {
			throw new IllegalArgumentException();
		}
		
		// Channels wrap onto the ten auxiliary sources, so channel 13 uses source 3 and stops
		// whatever channel 3 was playing.
		CHANNEL = CHANNEL % MAX_AUX_SOURCE;
		
		// The source is stopped and its buffer detached before a new buffer is attached, because
		// OpenAL rejects a buffer change on a playing source.
		stopSound(CHANNEL);
		AL10.alSourcei(AUX_SOURCES[CHANNEL], AL10.AL_BUFFER, sound.getSoundID());
		AL10.alSourcef(AUX_SOURCES[CHANNEL], AL10.AL_GAIN, gain);
		AL10.alSourcef(AUX_SOURCES[CHANNEL], AL10.AL_PITCH, pitch);
		
		if(isLooped) {
			AL10.alSourcei(AUX_SOURCES[CHANNEL], AL10.AL_LOOPING, AL10.AL_TRUE);
		}
		else {
			AL10.alSourcei(AUX_SOURCES[CHANNEL], AL10.AL_LOOPING, AL10.AL_FALSE);
		}
		// Sound converts the offset in seconds to a byte offset. It is applied before play so
		// playback starts from that point.
		IntBuffer offset = BufferUtils.createIntBuffer(1);
		  offset.put(sound.getOffset(secondsOffset)).rewind();
		AL11.alSource(AUX_SOURCES[CHANNEL], AL11.AL_BYTE_OFFSET, offset);
		
		AL10.alSourcePlay(AUX_SOURCES[CHANNEL]);
	}
	
	/**
	 * Utilise la source auxiliaire indiqué par le numero du canal pour changer le gain.
	 * @param CHANNEL Le numero du canal (doit être supérieur ou égal à 0).
	 * @param gain le <a href='http://en.wikipedia.org/wiki/Gain'>gain</a> appliqué au son lu.
	 */
	protected static void updateGain(int CHANNEL, float gain) {
		if(CHANNEL < 0) {
			throw new IllegalArgumentException();
		}
		
		CHANNEL = CHANNEL % MAX_AUX_SOURCE;
		
		AL10.alSourcef(AUX_SOURCES[CHANNEL], AL10.AL_GAIN, gain);
	}
	
	/**
	 * Utilise la source auxiliaire indiqué par le numero du canal pour changer la hauteur.
	 * @param CHANNEL Le numero du canal (doit être supérieur ou égal à 0).
	 * @param pitch La <a href='http://en.wikipedia.org/wiki/Pitch_(music)'>hauteur</a> du son lu.
	 */
	protected static void updatePitch(int CHANNEL, float pitch) {
		if(CHANNEL < 0) {
			throw new IllegalArgumentException();
		}
		
		CHANNEL = CHANNEL % MAX_AUX_SOURCE;
		
		AL10.alSourcef(AUX_SOURCES[CHANNEL], AL10.AL_PITCH, pitch);
	}
	
	/**
	 * Arrete la lecture du son d'une source auxiliaire.
	 * @param CHANNEL Le numero du canal (doit être supérieur ou égal à 0).
	 */
	protected static void stopSound(int CHANNEL) {
		if(CHANNEL < 0) {
			throw new IllegalArgumentException();
		}
		
		CHANNEL = CHANNEL % MAX_AUX_SOURCE;
		
		AL10.alSourceStop(AUX_SOURCES[CHANNEL]);
		// Detaching the buffer leaves no reference from the source, so the buffer can later be
		// deleted.
		AL10.alSourcei(AUX_SOURCES[CHANNEL], AL10.AL_BUFFER, AL10.AL_NONE);
	}
	
	/**
	 * Retourne l'identifiant d'une source de son ou <code>null</code> si aucune source n'est disponible.
	 * @return L'identifiant d'une source de son ou <code>null</code> si aucune source n'est disponible.
	 */
	public static Integer gimmeASource() {
		// Returns null when the pool is empty. Auxiliary sources are never in this queue.
		return AVAILABLE_SOURCES.poll();
	}
	
	/**
	 * Mettre une source de son à disposition.
	 * @param source L'identifiant d'une source de son.
	 */
	public static void takeThisSourceBack(Integer source) {
		// Each borrowed source must be returned only once. The queue does not reject duplicates,
		// so a source added twice would be handed out twice.
		if(source == null) {
			throw new NullPointerException();
		}
		AVAILABLE_SOURCES.add(source);
	}
	
	/**
	 * Libère les sources de sons crées par ce manager.
	 */
	public static void destroy() {
		// Deletes every source created by init, including the auxiliary sources and any that are
		// still borrowed.
		for(int source : EVERY_SOURCES) {
			AL10.alDeleteSources(source);
		}
	}

	private SourceAllocator() { /* Can't be instantiated. */ }
}
