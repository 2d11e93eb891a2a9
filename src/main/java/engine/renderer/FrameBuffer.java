/*
 * Offscreen render target: an OpenGL texture attached as colour buffer of an EXT framebuffer
 * object, sized up to the next power of two on each axis. Callers check isSupported, construct it,
 * call startRendering, draw, then stopRendering and render, or stopAndRender for both. render
 * draws the stored image as a screen-aligned quad, halved horizontally in multiplayer so each
 * player sees their own half. As a Texture it can also be bound through getOpenGLID, and destroy
 * frees both GL objects.
 */
package engine.renderer;

import engine.texture.Texture;

import java.nio.ByteBuffer;

import main.Configuration;

import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;

public class FrameBuffer extends Texture {

	private final int WIDTH;
	private final int HEIGHT;
	private final int TEXTURE_WIDTH;
	private final int TEXTURE_HEIGHT;
	private final boolean IS_MULTIPLAYER;
	private final int TEXTURE;
	private final int FRAME_BUFFER;
	
	/**
	 * Smallest power of two not below value: 800 gives 1024, and any value up to 1 gives 1.
	 */
	public static int getNextPowOfTwo(int value) {
		int result = 1;
		while (result < value)
			result = result << 1;
		return result;
	}
	
	public static boolean isSupported() {
		
		return Configuration.getSupport().GL_EXT_framebuffer_object;
	}
	
	public FrameBuffer(int screenWidth, int screenHeight, boolean alpha, boolean isMultiplayer) {
		
		WIDTH = screenWidth;
		HEIGHT = screenHeight;
		TEXTURE_WIDTH = getNextPowOfTwo(WIDTH);
		TEXTURE_HEIGHT = getNextPowOfTwo(HEIGHT);
		IS_MULTIPLAYER = isMultiplayer;
		TEXTURE = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, TEXTURE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		// Null data only allocates storage at the padded size; nothing is uploaded.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, alpha ? GL11.GL_RGBA8 : GL11.GL_RGB8, TEXTURE_WIDTH, TEXTURE_HEIGHT, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
		FRAME_BUFFER = EXTFramebufferObject.glGenFramebuffersEXT();
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, FRAME_BUFFER);
		EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT, GL11.GL_TEXTURE_2D, TEXTURE, 0);
		// Both bindings are reset so later drawing goes to the screen and is not textured by this
		// buffer.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0); // reset the texture binding
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
	}
	
	public void destroy() {
		
		GL11.glDeleteTextures(TEXTURE);
		EXTFramebufferObject.glDeleteFramebuffersEXT(FRAME_BUFFER);
	}
	
	public void clear() {
		
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, FRAME_BUFFER);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
	}
	
	/**
	 * Must be paired with stopRendering, or later drawing stays redirected into this texture.
	 */
	public void startRendering() {
		
		// First, ensure it's not used as a texture anymore (i.e. unbind if bind)
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, FRAME_BUFFER);
	}
	
	public void stopRendering() {
		
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
	}
	
	public void render(boolean isPlayer1) {

		// Now we recreate a blank matrix, so we can use glTranslate to move the quad
		GL11.glPushMatrix();		
		GL11.glLoadIdentity();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		
		// In multiplayer the projection covers only half the width, so only one player's half is
		// visible.
		GL11.glOrtho(0, IS_MULTIPLAYER ? WIDTH * 0.5d : WIDTH, 0, HEIGHT, -1, 1); // The size here should be the resolution of the game
		// Player 2's half is the right one, so the quad is shifted left by half the width to bring
		// it into view.
		if (!isPlayer1)
			GL11.glTranslatef(WIDTH * -0.5f, 0, 0);
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, TEXTURE);
		GL11.glBegin(GL11.GL_QUADS);
		
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2i(0, 0);
		GL11.glTexCoord2f(1, 0);
		// The quad spans the full padded texture size, one unit per texel, so padding beyond WIDTH
		// and HEIGHT falls outside the orthographic range.
		GL11.glVertex2i(TEXTURE_WIDTH, 0);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2i(TEXTURE_WIDTH, TEXTURE_HEIGHT);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2i(0, TEXTURE_HEIGHT);
		
		GL11.glEnd();
		
		// Pops the projection, then switches back and pops the modelview pushed at the start,
		// restoring both matrices.
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix(); // To restore the modelview matrix

	}
	
	public void stopAndRender(boolean isPlayer1) {
		
		stopRendering();
		render(isPlayer1);
	}
	
	@Override
	public int getOpenGLID() {
		
		return TEXTURE;
	}
	
	@Override
	public int getWidth() {
		
		// Reports the padded power-of-two size, not the screen size.
		return TEXTURE_WIDTH;
	}
	
	@Override
	public int getHeight() {
		
		return TEXTURE_HEIGHT;
	}
	
	@Override
	public boolean isAnimated() {
		
		return false;
	}
}
