package editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import game.entities.Hierarchy;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class EntityDecalTest{

	/** A decal whose image is twice as wide as high. */
	static EntityDecal decal(float x, float y, float angle, float width){
		return new EntityDecal(x, y, angle, width, "decals/oil_stain", Hierarchy.Drawable.Priority.priority8,
				new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB));
	}

	@Test
	public void cornersGoRoundCounterClockwiseAsTheEditorsHitTestExpects(){
		// Width is half the drawn size: a width of 1 covers 2 by 1 tiles around the centre.
		final float[][] points = decal(2, 3, 0, 1).getPoints();
		assertArrayEquals(new float[]{3, 1, 1, 3}, points[0], 1e-4f);
		assertArrayEquals(new float[]{3.5f, 3.5f, 2.5f, 2.5f}, points[1], 1e-4f);
		assertArrayEquals(points[0], decal(2, 3, 0, 1).getPointsX(), 1e-4f);

		// Turned a quarter, the long side stands upright.
		final float[][] turned = decal(0, 0, (float) Math.PI/2, 1).getPoints();
		assertArrayEquals(new float[]{-0.5f, -0.5f, 0.5f, 0.5f}, turned[0], 1e-4f);
		assertArrayEquals(new float[]{1, -1, -1, 1}, turned[1], 1e-4f);
	}

	@Test
	public void snappingRoundsPositionAndWidthToEighthsAndTheAngleToFiveDegrees(){
		final EntityDecal decal = decal(3.07f, -1.3f, (float) Math.toRadians(47), 1.3f);
		decal.snapCoords();
		assertEquals(3.125f, decal.x, 0f);
		assertEquals(-1.25f, decal.y, 0f);
		decal.snapTransfos();
		assertEquals(1.25f, decal.width, 0f);
		assertEquals(45, Math.toDegrees(decal.angle), 1e-4);
	}
}
