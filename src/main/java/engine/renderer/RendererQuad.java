package engine.renderer;

import engine.texture.Texture;

import game.utils.ReadableOrientationReal;
import game.utils.ReadablePositionReal;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Renders an abstract quad using OpenGL commands.
 */
public abstract class RendererQuad implements Renderer {
	
	/**
	 * Shared by every call and only used to read the viewport. 16 floats is more than the four
	 * that query returns.
	 */
	private static final FloatBuffer BUFFER = BufferUtils.createFloatBuffer(16);
	
	/**
	 * Renders a quad directly on the map -> Rotation of the quad is an actual rotation: the texture is NOT supposed to be anisotropic.
	 * 
	 * @param x - the x coordinate of the quad
	 * @param y - the y coordinate of the quad
	 * @param degree - the angle in degree to rotate
	 * @param posWidth - the width in the positive x-coordinate of the quad
	 * @param negWidth - the width in the negative x-coordinate of the quad
	 * @param posHeight - the height in the positive y-coordinate of the quad
	 * @param negHeight - the height in the negative y-coordinate of the quad
	 * @param texture - the texture that is bound to the quad -> null for no texture
	 * @param color - the color to cover the texture -> use Color.WHITE for no modification of color
	 * @throws IllegalArgumentException if the color is null
	 */
	public static void renderOnMap(float x, float y, float degree, float posWidth, float negWidth, float posHeight, float negHeight, Texture texture, ReadableColor color) {
		
		// Checked before the push so a null colour leaves the matrix stack unchanged.
		if (color == null)
			throw new IllegalArgumentException();
		
		GL11.glPushMatrix();
		
		GL11.glTranslatef(x, y, 0.0f);
		GL11.glRotatef(degree, 0.0f, 0.0f, 1.0f);
		
		RendererQuad.renderOnModelview(posWidth, negWidth, posHeight, negHeight, texture, color);
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Renders a quad directly on the map, with a 2D representation -> Rotation of the quad is an actual rotation: the texture is NOT supposed to be anisotropic.
	 * 
	 * @param center - the x and y coordinates of the quad
	 * @param angle - the angle to rotate
	 * @param posWidth - the width in the positive x-coordinate of the quad
	 * @param negWidth - the width in the negative x-coordinate of the quad
	 * @param posHeight - the height in the positive y-coordinate of the quad
	 * @param negHeight - the height in the negative y-coordinate of the quad
	 * @param texture - the texture that is bound to the quad -> null for no texture
	 * @param color - the color to cover the texture -> use Color.WHITE for no modification of color
	 * @throws IllegalArgumentException if the color is null
	 */
	public static void renderOnMap(ReadablePositionReal center, ReadableOrientationReal angle, float posWidth, float negWidth, float posHeight, float negHeight, Texture texture, ReadableColor color) {
		
		RendererQuad.renderOnMap(center.getX(), center.getY(), angle.degree(), posWidth, negWidth, posHeight, negHeight, texture, color);
	}
	
	/**
	 * Renders a quad on the current modelview matrix.
	 * This assumes that the modelview matrix is currently set so as to render on the map. (i.e., does NOT translate nor rotate the quad)
	 * 
	 * @param posWidth - the width in the positive x-coordinate of the quad
	 * @param negWidth - the width in the negative x-coordinate of the quad
	 * @param posHeight - the height in the positive y-coordinate of the quad
	 * @param negHeight - the height in the negative y-coordinate of the quad
	 * @param texture - the texture that is bound to the quad -> null for no texture
	 * @param color - the color to cover the texture -> use Color.WHITE for no modification of color
	 * @throws IllegalArgumentException if the color is null
	 */
	private static void renderOnModelview(float posWidth, float negWidth, float posHeight, float negHeight, Texture texture, ReadableColor color) {
		
		if (color == null)
			throw new IllegalArgumentException();
		
		// White skips glColor and relies on the current colour already being white. That is why
		// each path that sets a colour resets it to white afterwards.
		if (!color.equals(Color.WHITE))
			GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() /  255.0f);
		
		if (texture == null)
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0); // to use the color --- TODO Shouln't it be glDisable(GL_TEXTURE_2D)?
		else
			texture.loadOpenGL();
		
		GL11.glBegin(GL11.GL_QUADS);
		
		// Texture row 0 is put at the top edge so images aren't drawn upside down.
		GL11.glTexCoord2f(0, 0); // Invert Y axis
		GL11.glVertex2f(negWidth, posHeight);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(posWidth, posHeight);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(posWidth, negHeight);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(negWidth, negHeight);
		
		GL11.glEnd();
		
		if (!color.equals(Color.WHITE))
			GL11.glColor4f(1, 1, 1, 1); // reset the color
	}
	
	/**
	 * Renders a quad directly on the view port, with a 2D representation -> Rotation is not well supported in this case: you may want to use glTranslatef(float x, float y, 0) instead at call time as in renderOnMap
	 * 
	 * @param x - the x coordinate of the quad (from left to right)
	 * @param y - the y coordinate of the quad (from bottom to top)
	 * @param degree - the angle in degree to rotate
	 * @param posWidth - the width in the positive x-coordinate of the quad
	 * @param negWidth - the width in the negative x-coordinate of the quad (typically 0)
	 * @param posHeight - the height in the positive y-coordinate of the quad
	 * @param negHeight - the height in the negative y-coordinate of the quad (typically 0)
	 * @param texture - the texture that is bound to the quad -> null for no texture
	 * @param color - the color to cover the texture -> use Color.WHITE for no modification of color
	 * @throws IllegalArgumentException if the color is null
	 */
	public static void renderOnViewport(int x, int y, float degree, int posWidth, int negWidth, int posHeight, int negHeight, Texture texture, ReadableColor color) {
		
		if (color == null)
			throw new IllegalArgumentException();
		
		// First get the viewport dimension
		BUFFER.clear();
		GL11.glGetFloat(GL11.GL_VIEWPORT, BUFFER);
		// GL_VIEWPORT returns x, y, width, height, so indices 2 and 3 are the size.
		float viewportWidth = BUFFER.get(2);
		float viewportHeight = BUFFER.get(3);
		
		// Now we recreate a blank matrix, so we can use glTranslate to move the quad
		GL11.glPushMatrix();		
		// Assumes modelview mode on entry. The closing pops restore both matrices and leave
		// modelview mode active.
		GL11.glLoadIdentity();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		
		// We should use viewport dimension because is the view port is user-defined, we want to render on it, not on a resized version
		GL11.glOrtho(0, viewportWidth, 0, viewportHeight, -1, 1);
		
		// Translation and rotation go into the projection matrix while modelview stays identity.
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(degree, 0, 0, 1);
		
		if (!color.equals(Color.WHITE))
			GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() /  255.0f);
		
		if (texture == null)
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0); // to use the color
		else
			texture.loadOpenGL();
		
		GL11.glBegin(GL11.GL_QUADS);
		
		GL11.glTexCoord2f(0, 0); // Invert Y axis
		GL11.glVertex2i(negWidth, posHeight); // TODO Give back to float?
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2i(posWidth, posHeight);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2i(posWidth, negHeight);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2i(negWidth, negHeight);
		
		GL11.glEnd();
		
		if (!color.equals(Color.WHITE))
			GL11.glColor4f(1, 1, 1, 1); // reset the color
		
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix(); // To restore the modelview matrix
	}
	
	/**
	 * Renders a quad directly on the view port, with a 2D representation, but without rotation.
	 * 
	 * @param x - the x coordinate of the quad
	 * @param y - the y coordinate of the quad
	 * @param width - the width of the quad
	 * @param height - the height of the quad
	 * @param texture - the texture that is bound to the quad -> null for no texture
	 * @param color - the color to cover the texture -> use Color.WHITE for no modification of color
	 * @throws IllegalArgumentException if the color is null
	 */
	public static void renderOnViewport(int x, int y, int width, int height, Texture texture, ReadableColor color) {
		
		// With both negative extents 0, (x, y) is the bottom-left corner.
		RendererQuad.renderOnViewport(x, y, 0.0f, width, 0, height, 0, texture, color);
	}
	
	/**
	 * Returns a renderer that will render the specified quad on the map.
	 * Animated textures are rendered directly each time, other ones are compiled in a display list.
	 * 
	 * @param x - the x coordinate of the quad
	 * @param y - the y coordinate of the quad
	 * @param degree - the angle in degree to rotate
	 * @param posWidth - the width in the positive x-coordinate of the quad
	 * @param negWidth - the width in the negative x-coordinate of the quad
	 * @param posHeight - the height in the positive y-coordinate of the quad
	 * @param negHeight - the height in the negative y-coordinate of the quad
	 * @param texture - the texture that is bound to the quad
	 * @param color - the color to cover the texture
	 * @return a renderer
	 */
	public static RendererQuad getRenderer(float x, float y, float degree, float posWidth, float negWidth, float posHeight, float negHeight, Texture texture, ReadableColor color) {
		
		// The texture must not be null here, unlike renderOnMap.
		if (texture.isAnimated())
			return new RendererQuad() {
				@Override
				public void render() {
					RendererQuad.renderOnMap(x, y, degree, posWidth, negWidth, posHeight, negHeight, texture, color);
				}
				@Override
				public void destroy() {}
			};
		else {
			// The list records the bind, colour and vertices once. Animated textures change
			// between frames, so they take the direct path above.
			int DISPLAY_LIST = GL11.glGenLists(1);
			GL11.glNewList(DISPLAY_LIST, GL11.GL_COMPILE);
			RendererQuad.renderOnMap(x, y, degree, posWidth, negWidth, posHeight, negHeight, texture, color);
			GL11.glEndList();
			
			return new RendererQuad() {
				@Override
				public void render() {
					// Replays with the position, colour and texture fixed when the renderer was
					// created.
					GL11.glCallList(DISPLAY_LIST);
				}
				@Override
				public void destroy() {
					// Frees the display list. The renderer must not be rendered afterwards.
					GL11.glDeleteLists(DISPLAY_LIST, 1);
				}
			};
		}
	}
	
	/**
	 * Renders the quad.
	 */
	@Override
	public abstract void render();
	
	/**
	 * Destroys the renderer.
	 */
	public abstract void destroy();
}
