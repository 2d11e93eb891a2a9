package engine.renderer;

import engine.texture.Texture;

import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;

/**
 * Render a line between two points using a texture.
 */
public class RendererLine {
	
	// TODO tester
	public static void renderCurve(Iterable<? extends ReadablePositionReal> points, float width, Texture texture, ReadableColor color) {
		
		if (points == null  ||  texture == null  ||  color == null)
			throw new NullPointerException();
		
		Iterator<? extends ReadablePositionReal> iterator = points.iterator();
		
		// Fewer than two points draw nothing.
		if (!iterator.hasNext())
			return;
		ReadablePositionReal last = iterator.next();
		
		if (!iterator.hasNext())
			return;
		ReadablePositionReal current = iterator.next();
		
		float top = 0.0f;
		// Texture units per world unit along the line, so the texture keeps its aspect ratio at
		// this width. For example, a 64x16 texture at width 2 gives (16 / 64) / 2 = 0.125.
		float toTexture = (((float) texture.getHeight()) / texture.getWidth()) / width;
		
		do {
			renderLine(last, current, width, top, 1.0f, texture, color);
			// Carrying top over makes the texture continue without a seam from one segment to the
			// next.
			top += PositionReal.distance(last, current) * toTexture;
			
			if (!iterator.hasNext())
				break;
			
			last = current;
			current = iterator.next();
			
		} while (true);
		
		iterator = null;
		last = null;
		current = null;
	}
	
	// TODO tester
	public static void renderCurve(ReadablePositionReal[] points, float width, Texture texture, ReadableColor color) {
		
		List<ReadablePositionReal> liste = Arrays.asList(points);
		
		renderCurve(liste, width, texture, color);
	}
	
	/**
	 * Renders a line between two points.
	 * 
	 * @param pointA - the first point to render between
	 * @param pointB - the second point to render between
	 * @param width - the width of the line -> the height of the quad to render
	 * @param top - the texture coordinate at the start of the line
	 * @param scale - the scale applied to the texture coordinate at the end of the line
	 * @param texture - the texture to use
	 * @param color - the color for the line
	 * @throws NullPointerException if any of the points, the texture or the color is null
	 */
	public static void renderLine(ReadablePositionReal pointA, ReadablePositionReal pointB, float width, float top, float scale, Texture texture, ReadableColor color) {
		
		if (pointA == null  ||  pointB == null  ||  texture == null  ||  color == null)
			throw new NullPointerException();
		
		ReadableVector2f vector = PositionReal.vector(pointA, pointB);
		float length = vector.length();
		float angleDegree = OrientationReal.computeAngleInDegree(vector);
		float widthHalf = width / 2.0f;
		float heightHalf = widthHalf;
		// Same scale as toTexture. With a 64x16 texture and width 2, a segment of length 8 ends
		// one full texture after top.
		float bottom = top + length * texture.getHeight() / texture.getWidth() / width;
		bottom *= scale;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(pointA.getX(), pointA.getY(), 0);
		// After this the segment runs along +x from pointA, so the quad spans 0 to length.
		GL11.glRotatef(angleDegree, 0, 0, 1);
		
		GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() /  255.0f);
		
		texture.loadOpenGL();
		
		GL11.glBegin(GL11.GL_QUADS);
		
		GL11.glTexCoord2f(top, 0); // Invert Y axis
		GL11.glVertex2f(0, heightHalf);
		GL11.glTexCoord2f(bottom, 0);
		GL11.glVertex2f(length, heightHalf);
		GL11.glTexCoord2f(bottom, 1);
		GL11.glVertex2f(length, -heightHalf);
		GL11.glTexCoord2f(top, 1);
		GL11.glVertex2f(0, -heightHalf);
		
		GL11.glEnd();
		
		// Resets to white so the line colour doesn't tint later drawing.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		GL11.glPopMatrix();
		vector = null;
	}
	
	/**
	 * This class must never be instanciated (non-instantiable class).
	 */
	private RendererLine() {}
}
