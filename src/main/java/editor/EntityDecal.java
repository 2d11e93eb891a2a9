/*
 * A freely placed, rotated decal: position, angle in radians, width, texture name, priority and
 * image. toFileString writes the angle in degrees, and EntityEditor.readFromEntry converts it back
 * to radians. getPoints derives the rotated corners from the image's aspect ratio. The snap
 * methods round to a grid, and the comparator orders decals by priority, then grid cell, then
 * creation order.
 */
package editor;

import game.entities.Hierarchy;
import game.utils.OrientationReal;

import java.awt.Image;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;

import org.lwjgl.util.vector.Vector2f;

public class EntityDecal extends EntityEditor {
	
	public static class DecalComparator implements Comparator<EntityDecal> {
		
		private final boolean FOR_SAVING;
		
		public DecalComparator(final boolean forSaving) {
			FOR_SAVING = forSaving;
		}
		
		@Override
		public int compare(final EntityDecal decal1, final EntityDecal decal2) {
			if(decal1.PRIORITY != decal2.PRIORITY) {
				return decal1.PRIORITY.compareTo(decal2.PRIORITY);
			} else {
				// Reduces each coordinate to an integer cell. Negative values are truncated toward
				// zero and then shifted down by one, so -0.5 gives -1 rather than 0.
				int x1 = decal1.x < 0 ? ((int)decal1.x) - 1 : (int)decal1.x;
				int x2 = decal2.x < 0 ? ((int)decal2.x) - 1 : (int)decal2.x;
				if(x1 != x2) {
					return Integer.valueOf(x1).compareTo(x2);
				} else {
					int y1 = decal1.y < 0 ? ((int)decal1.y) - 1 : (int)decal1.y;
					int y2 = decal2.y < 0 ? ((int)decal2.y) - 1 : (int)decal2.y;
					if(y1 != y2) {
						return Integer.valueOf(y1).compareTo(y2);
					} else {
						// When saving, decals with the same priority and cell tie. Otherwise the
						// negation puts the more recently created decal first.
						if(FOR_SAVING) {
							return 0;
						} else {
							return -Integer.valueOf(decal1.CREATION_NUMBER).compareTo(decal2.CREATION_NUMBER);
						}
					}
				}
			}
		}
		
	}
	
	public static final DecalComparator NOSAVE_INSTANCE = new DecalComparator(false);
	public static final DecalComparator SAVE_INSTANCE = new DecalComparator(true);
	/**
	 * Locale.US forces a dot separator, and the pattern keeps at most four fraction digits with no
	 * trailing zeros, so 0.123456 becomes 0.1235.
	 */
	private static final DecimalFormat FORMAT;
	static {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        FORMAT = (DecimalFormat)nf;
        FORMAT.applyPattern("#.####");
	}
	/**
	 * Shared counter behind CREATION_NUMBER, incremented once per decal.
	 */
	private static int order = 0;
	
	public float x, y;
	public float width;
	
	public float angle;
	public final String TEXTURE;
	public final Hierarchy.Drawable.Priority PRIORITY;
	private final Image IMAGE;
	private final int CREATION_NUMBER;
	
	public EntityDecal(final float x, final float y, final float angle, final float width, final String texture, final Hierarchy.Drawable.Priority priority, final Image image) {
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.width = width;
		TEXTURE = texture;
		PRIORITY = priority;
		IMAGE = image;
		CREATION_NUMBER = order++;
	}
	
	@Override
	public String toFileString() {
		float degree = (float)Math.toDegrees(angle);
		return String.format("(entity decal %s %s %s %s %s %s)", FORMAT.format(x), FORMAT.format(y), FORMAT.format(degree), FORMAT.format(width), TEXTURE, PRIORITY.name());
	}
	
	public float[] getPointsX() {
		float[] result = new float[4];
		float height = (IMAGE.getHeight(null) * width) / IMAGE.getWidth(null);
		// Same corners as getPoints: twice the diagonal's angle, at the half-extents' diagonal.
		float rightAngle = (float)Math.toDegrees(Math.atan(height / width)) * 2;
		float upAngle = 180 - rightAngle;
		float diag = (float)Math.hypot(width, height);
		OrientationReal temp1 = new OrientationReal(angle);
		temp1.addDegree(rightAngle / 2);
		Vector2f temp2 = temp1.toVector();
		temp2.scale(diag);
		result[0] = temp2.getX() + x;
		temp1.addDegree(upAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[1] = temp2.getX() + x;
		temp1.addDegree(rightAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[2] = temp2.getX() + x;
		temp1.addDegree(upAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[3] = temp2.getX() + x;
		return result;
	}
	
	public float[][] getPoints() {
		float[][] result = new float[2][4];
		// Height follows the image's aspect ratio: a 64x32 image at width 2 gives height 1.
		float height = (IMAGE.getHeight(null) * width) / IMAGE.getWidth(null);
		// With θ = atan(height / width), the turns put corners at θ, 180 - θ, 180 + θ and 360 - θ
		// degrees past angle. For width 2 and height 1, θ ≈ 26.57, so rightAngle ≈ 53.13 and
		// upAngle ≈ 126.87.
		float rightAngle = (float)Math.toDegrees(Math.atan(height / width)) * 2;
		float upAngle = 180 - rightAngle;
		float diag = (float)Math.hypot(width, height);
		OrientationReal temp1 = new OrientationReal(angle);
		temp1.addDegree(rightAngle / 2);
		Vector2f temp2 = temp1.toVector();
		temp2.scale(diag);
		// Row 0 holds the corner x values and row 1 the matching y values, each offset from (x,
		// y).
		result[0][0] = temp2.getX() + x;result[1][0] = temp2.getY() + y;
		temp1.addDegree(upAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[0][1] = temp2.getX() + x;result[1][1] = temp2.getY() + y;
		temp1.addDegree(rightAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[0][2] = temp2.getX() + x;result[1][2] = temp2.getY() + y;
		temp1.addDegree(upAngle);
		temp2 = temp1.toVector();
		temp2.scale(diag);
		result[0][3] = temp2.getX() + x;result[1][3] = temp2.getY() + y;
		return result;
	}
	
	/**
	 * Rounds to the nearest 1/8 unit: x = 1.3 becomes 10.4, rounds to 10 and ends as 1.25.
	 */
	public void snapCoords() {
		float coordFactor = 8;
		x *= coordFactor;
		x = Math.round(x);
		x /= coordFactor;
		
		y *= coordFactor;
		y = Math.round(y);
		y /= coordFactor;
	}
	
	public void snapTransfos() {
		float widthFactor = 8;
		width *= widthFactor;
		width = Math.round(width);
		width /= widthFactor;
		
		// Snaps the angle to multiples of π/36, i.e. 5 degrees: 0.1 rad gives 0.1 × 36 / π ≈
		// 1.146, which rounds to 1 and ends as π/36 ≈ 0.0873.
		float angleFactor= 36;
		float pi = (float)Math.PI;
		angle *= angleFactor;
		angle /= pi;
		angle = Math.round(angle);
		angle /= angleFactor;
		angle *= pi;
	}
	
}
