/*
 * Builds a fixed set of 100 randomly placed, tinted shapes from a seed and draws them as a
 * parallax background around a render position. The constructor draws every part from one seeded
 * Random, so the same seed always gives the same layout, then sorts the parts so the deepest are
 * drawn first. Each render call moves each part between its own position and the render position
 * according to its depth. It skips parts whose bounding square lies outside the view box and draws
 * the rest as rotated quads through RendererQuad.renderOnMap.
 */
package engine.renderer;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Arrays;
import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

public class BackgroundRenderer {
	
	private static final float MULTIPLIER_ANGLE = 0.6f;
	private static final float ADD_ANGLE = 0.2f;
	
	private static final float MULTIPLIER_RADIUS = 6.0f;
	private static final float ADD_RADIUS = 2.0f;
	
	private static final float MULTIPLIER_DEPTH = 0.8f;
	private static final float ADD_DEPTH = 0.2f;
	
	private final float RADIUS_X;
	private final float RADIUS_Y;
	
	private static class Part implements Comparable<Part> {
		
		private final boolean TRIGO;
		private final float DEPTH;
		private final ReadablePositionReal POSITION;
		private final float RADIUS;
		private final float MAX_RADIUS;
		private final BackgroundRenderer.Shape SHAPE;
		private final ReadableColor COLOR;
		
		private Part(Random random) {
			TRIGO = random.nextBoolean();
			// DEPTH falls in [0.2, 1.0), so getAngle never divides by zero.
			DEPTH = (random.nextFloat() * MULTIPLIER_DEPTH) + ADD_DEPTH;
			POSITION = new PositionReal((random.nextFloat() * 256.0f) - 128.0f, (random.nextFloat() * 256.0f) - 128.0f);
			// Deeper parts are smaller: DEPTH 0.5 gives 6 * 0.5 + 2 = 5.
			RADIUS = MULTIPLIER_RADIUS * (1.0f - DEPTH) + ADD_RADIUS;
			// Half-diagonal of the quad, used for culling whatever the rotation: radius 5 gives
			// about 7.07.
			MAX_RADIUS = (float) Math.sqrt(RADIUS * RADIUS * 2.0f); // distance to a corner
			BackgroundRenderer.Shape[] shapes = BackgroundRenderer.Shape.values();
			SHAPE = shapes[random.nextInt(shapes.length)];
			
			Color color = new Color(10, 20, 30);
			// Deeper parts are fainter: DEPTH 0.5 gives alpha 127.
			color.setAlpha((int) ((1.0f - DEPTH) * 255));
			COLOR = color;
		}
		
		private float getX(ReadablePositionReal playerPosition) {
			// Parallax blend: with DEPTH 0.2, player x 100 and part x 0, the part is drawn at 20.
			return playerPosition.getX() * DEPTH + POSITION.getX() * (1.0f - DEPTH);
		}
		
		private float getY(ReadablePositionReal playerPosition) {
			return playerPosition.getY() * DEPTH + POSITION.getY() * (1.0f - DEPTH);
		}
		
		private float getAngle(ReadablePositionReal playerPosition) {
			float factor = TRIGO ? 1.0f : -1.0f;
			float distance = PositionReal.distance(POSITION, playerPosition);
			// Rotation grows with distance from the part's own position and is scaled up for
			// shallow depths. TRIGO picks the direction.
			return ((distance) / DEPTH * MULTIPLIER_ANGLE + ADD_ANGLE) * factor;
		}
		
		@Override
		public int compareTo(Part other) {
			// Reversed operands sort the larger depths first.
			return Float.compare(other.DEPTH, DEPTH); // Decreasing depth
		}
	}
	
	private static enum Shape {
		
		circle("engine/geometric_circle"),
		hexagon("engine/geometric_hexagon"),
		pentagon("engine/geometric_pentagon"),
		square("engine/geometric_square"),
		star("engine/geometric_star"),
		triange("engine/geometric_triangle");
		
		private final Texture TEXTURE;
		
		private Shape(String texturePath) {
			TEXTURE = TextureTable.get(texturePath);
		}
	}
	
	private final BackgroundRenderer.Part[] PARTS = new BackgroundRenderer.Part[100];
	
	public BackgroundRenderer(long seed, float radiusX, float radiusY) {
		RADIUS_X = radiusX;
		RADIUS_Y = radiusY;
		
		Random random = new Random(seed);
		// The first value is discarded, so parts start from the second value of the seeded
		// sequence.
		random.nextInt();
		
		for (int i = 0; i < PARTS.length; i ++)
			PARTS[i] = new BackgroundRenderer.Part(random);
		
		// Sorting gives back-to-front draw order, so nearer parts are blended over deeper ones.
		Arrays.sort(PARTS);
	}
	
	public void render(ReadablePositionReal renderPos) {
		
		for (BackgroundRenderer.Part part : PARTS) {
			
			float x = part.getX(renderPos);
			float y = part.getY(renderPos);
			float maxRadius = part.MAX_RADIUS;
		
			// A part is culled only when its bounding square lies wholly outside the box of
			// half-extents RADIUS_X by RADIUS_Y centred on renderPos.
			boolean dontRender = x - maxRadius > renderPos.getX() + RADIUS_X     ||  x + maxRadius < renderPos.getX() - RADIUS_X  ||  y - maxRadius > renderPos.getY() + RADIUS_Y     ||  y + maxRadius < renderPos.getY() - RADIUS_Y;
			
			if (!dontRender) {
				float angle = part.getAngle(renderPos);
				float radius = part.RADIUS;
			
				RendererQuad.renderOnMap(x, y, angle, radius, -radius, radius, -radius, part.SHAPE.TEXTURE, part.COLOR);
			}
		}
	}
}
