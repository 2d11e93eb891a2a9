package engine.texture;

import game.entities.SingletonWorldspawn;
import game.world.World;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

/**
 * 
 * <code>TextureImage</code> représente une ou plusieurs images OpenGL affichable et spécifie si elle doit être animé ou non.
 * 
 */
public class TextureImage extends Texture {
	
	/**
	 * Un tableau contenant le ou les identifiants de la texture pour OpenGl.
	 */
	private final int[] TEXTURES_ID;

	/**
	 * Si la texture est animé, la période d'animation.
	 */
	private final int PERIOD;
	
	/**
	 * La largeur de l'image.
	 */
	private final short WIDTH;
	
	/**
	 * La hauteur de l'image.
	 */
	private final short HEIGHT;
	
	/**
	 * Génère une texture OpenGL à partir d'un buffer.
	 * @param width La largeur de la texture.
	 * @param height La hauteur de la texture.
	 * @param buffer Le contenu de l'image que créer OpenGL.
	 * @param output Le type d'information que contient le buffer.
	 * @param input Le type d'information que contiendra OpenGL.
	 * @return un identifiant unique pour la texture crée pour OpenGL.
	 */
	private static int createTexture(int width, int height, ByteBuffer buffer, int output, int input) {
		int result = GL11.glGenTextures();
		// Leaves the new texture bound to GL_TEXTURE_2D.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, result);
		
		// La façon de dessiner un pixel.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		
		// Répéter l'image si elle trop petite.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
		
		// Mipmap level 0 and no border. "output" is passed as the internal format and "input" as
		// the buffer's pixel format.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D,
						  0,
						  output,
						  width,
						  height,
						  0,
						  input,
						  GL11.GL_UNSIGNED_BYTE,
						  buffer);
		// glGetError also returns errors raised by earlier, unrelated calls, so this check can
		// fail because of them.
		if(GL11.glGetError() != GL11.GL_NO_ERROR) {
			throw new IllegalStateException("OpenGL error");
		}
		return result;
	}
	
	/**
	 * Construit un objet <code>TextureImage</code>.
	 * @param width La largeur de l'image.
	 * @param height La hauteur de l'image.
	 * @param buffer Le contenu de l'image que créer OpenGL.
	 * @param output Le type d'information que contient le buffer.
	 * @param input Le type d'information que contiendra OpenGL.
	 * @param period Si la texture est animé, la période d'animation.
	 */
	protected TextureImage(int width, int height,
						   ByteBuffer[] buffer,
						   int output, int input, int period)
	{
		// Dimensions are stored as short, so values above 32767 do not survive the cast.
		WIDTH = (short) width;
		HEIGHT = (short) height;
		PERIOD = period;
		TEXTURES_ID = new int[buffer.length];
		for(int i = 0; i < TEXTURES_ID.length; ++i) {
			TEXTURES_ID[i] = createTexture(WIDTH, HEIGHT, buffer[i],
										   output, input);
		}
	}
	
	/**
	 * Construit un objet <code>TextureImage</code>.
	 * @param subTexture La zone de l'image à découper, lue depuis le fichier .tex.
	 * @param buffer Le contenu de l'image que créer OpenGL.
	 * @param output Le type d'information que contient le buffer.
	 * @param input Le type d'information que contiendra OpenGL.
	 * @param period Si la texture est animé, la période d'animation.
	 * @param width La largeur de l'image.
	 */
	protected TextureImage(ImageTXTDecoder.SubTexture subTexture, ByteBuffer[] buffer, int output, int input, int period, int width) {
		WIDTH = (short) subTexture.WIDTH;
		HEIGHT = (short) subTexture.HEIGHT;
		PERIOD = period;
		TEXTURES_ID = new int[buffer.length];
		// Makes OpenGL read a sub-rectangle of the full-width buffer. With a 256-wide image and a
		// region at (64,32), reading starts at pixel 32*256+64.
		GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, width);
		GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, subTexture.X);
		GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, subTexture.Y);
		try {
			for(int i = 0; i < TEXTURES_ID.length; ++i) {
				TEXTURES_ID[i] = createTexture(WIDTH, HEIGHT, buffer[i],
											   output, input);
			}
		} finally {
			// Resets the unpack parameters to their defaults, even after a failed upload, so later
			// uploads, such as those from the other constructor, read tightly packed buffers.
			GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
		}
	}
	
	/* (non-Javadoc)
	 * @see engine.texture.Texture#getOpenGLID()
	 */
	@Override
	public int getOpenGLID() {
		int index;
		// A single frame never looks at the time, so PERIOD is unused in that case.
		if(TEXTURES_ID.length == 1) {
			index = 0;
		}
		else {
			// Uses world time when a world exists, otherwise the wall clock. PERIOD is in
			// milliseconds per frame and must not be 0 when there are several frames.
			SingletonWorldspawn world = World.getWorldspawn();
			long time;
			if(world == null) {
				time = System.currentTimeMillis() / PERIOD;
			}
			else {
				time = world.getTimeMS() / PERIOD;
			}
			// For example, with PERIOD 100, 4 frames and a time of 1250 ms: 1250/100=12, and 12%4
			// gives frame 0.
			index = (int) (time % TEXTURES_ID.length);
		}
		return TEXTURES_ID[index];
	}

	/* (non-Javadoc)
	 * @see engine.texture.Texture#getWidth()
	 */
	@Override
	public int getWidth() {
		return WIDTH;
	}

	/* (non-Javadoc)
	 * @see engine.texture.Texture#getHeight()
	 */
	@Override
	public int getHeight() {
		return HEIGHT;
	}
	
	/* (non-Javadoc)
	 * @see engine.texture.Texture#isAnimated()
	 */
	@Override
	public boolean isAnimated() {
		return TEXTURES_ID.length > 1;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "(" + WIDTH + "*" + HEIGHT + ")";
	}
	
	/**
	 * Clear les textures crées par l'objet.
	 */
	public void destroy() {
		// Deletes every frame's texture.
		for(int id:TEXTURES_ID) {
			GL11.glDeleteTextures(id);
		}
	}
}
