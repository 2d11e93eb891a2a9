package engine.renderer;

import game.utils.ReadableOrientationReal;
import game.utils.ReadablePositionReal;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;
import utils.TrueTypeFont;

public final class RendererText {
	
	/**
	 * Shared by every call and only used to read the viewport size.
	 */
	private static final FloatBuffer BUFFER = BufferUtils.createFloatBuffer(16);
	
	/**
	 * Renders a text directly on the map.
	 * 
	 * @param x - the x coordinate to render
	 * @param y - the y coordinate to render
	 * @param degree - the angle in degree to rotate
	 * @param height - the height of the text
	 * @param text - the text to display
	 * @param font - the font to display the text in
	 * @param color - the color to use for the text
	 * @throws IllegalArgumentException if the text, the font or the color is null
	 */
	public static void renderOnMap(float x, float y, float degree, float height, String text, FontEnum font, ReadableColor color) {
		
		if (text == null  ||  font == null  ||  color == null)
			throw new IllegalArgumentException();
		
		TrueTypeFont ttf = font.getFont();
		
		// If no font is loaded, nothing is drawn and the matrix stack is left untouched.
		if (ttf == null)
			return;
		
		GL11.glPushMatrix();
		
		GL11.glTranslatef(x, y, 0.0f);
		GL11.glRotatef(degree, 0.0f, 0.0f, 1.0f);

		// Starts and ends with white so no tint set elsewhere carries into or out of the text.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// drawString takes a colour map, so the single colour is wrapped in one entry keyed 0.
		Map<Integer, ReadableColor> singleton = Collections.singletonMap(0, color);
		ttf.drawString(text, height, true, singleton);
		
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Renders a text directly on the map.
	 * 
	 * @param center - the x and y coordinates to render
	 * @param angle - the angle to rotate
	 * @param height - the height of the text
	 * @param text - the text to display
	 * @param font - the font to display the text in
	 * @param color - the color to use for the text
	 * @throws IllegalArgumentException if the text, the font or the color is null
	 */
	public static void renderOnMap(ReadablePositionReal center, ReadableOrientationReal angle, float height, String text, FontEnum font, ReadableColor color) {
		
		RendererText.renderOnMap(center.getX(), center.getY(), angle.degree(), height, text, font, color);
	}
	
	public static void renderOnViewport(String text, FontEnum font, ReadableColor color, float x, float y, float height, boolean centered) {
		
		Map<Integer, ReadableColor> singleton = Collections.singletonMap(0, color);
		RendererText.renderOnViewport(text, font, singleton, x, y, height, centered);
	}
	
	/**
	 * font.getFont() must be non-null here. Unlike renderOnMap, nothing is skipped when it isn't.
	 * Assumes modelview mode on entry.
	 */
	public static void renderOnViewport(String text, FontEnum font, Map<Integer, ReadableColor> colorMap, float x, float y, float height, boolean centered) {
		
		// First get the viewport dimension
		BUFFER.clear();
		GL11.glGetFloat(GL11.GL_VIEWPORT, BUFFER);
		float viewportWidth = BUFFER.get(2);
		float viewportHeight = BUFFER.get(3);
		
		// Now we recreate a blank matrix, so we can use glTranslate to move the text
		GL11.glPushMatrix();		
		// Pushes modelview, then projection. The closing pops undo them in reverse and leave
		// modelview mode active.
		GL11.glLoadIdentity();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		
		// We should use viewport dimension because is the view port is user-defined, we want to render on it, not on a resized version
		GL11.glOrtho(0, viewportWidth, 0, viewportHeight, -1, 1);
		
		GL11.glTranslatef(x, y, 0);
		
		GL11.glColor4f(1, 1, 1, 1);
		font.getFont().drawString(text, height, centered, colorMap);
		
		GL11.glColor4f(1, 1, 1, 1); // reset the color
		
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix(); // To restore the modelview matrix
	}
	
	public static void renderOnViewportOutline(String text, FontEnum font, float x, float y, float height, boolean centered) {
		
		// A black copy offset up and right by a share of the height, for example height 20 gives
		// 1.4 and 1.0. It has to be drawn before the main text to appear behind it.
		RendererText.renderOnViewport(text, font, Color.BLACK, x + (height * 0.07f), y + (height * 0.05f), height, centered);
	}
	
	/**
	 * This class must never be instanciated (non-instantiable class).
	 */
	private RendererText() {}
}
