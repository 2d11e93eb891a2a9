/*
 * Leaves a ground mark where a gib lands. It picks a random texture from the red, pink or bone
 * set, a random angle and a random scale, then passes these to the Decal base with a white tint,
 * priority6 and the 15-second LIFETIME.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.AbstractOrganic.BloodColor;
import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Updatable;
import game.utils.OrientationReal;

import java.util.Random;

import org.lwjgl.util.Color;

public class GoreGibDecal extends Decal implements Drawable, Updatable {
	private static final Random RANDOM = new Random();

		private static final float LIFETIME = 15f;
	
	private static final Texture[] TEXTURES_RED = TextureTable.computeTextures("decals/bloodgib_set_red");
	private static final Texture[] TEXTURES_PINK = TextureTable.computeTextures("decals/bloodgib_set_pink");
	private static final Texture[] TEXTURES_BONES = TextureTable.computeTextures("decals/bloodgib_set_bones");
	
	/**
	 * Flesh with any colour other than humanRed uses the pink set, and bone ignores the colour.
	 */
	private static Texture getRandomTexture(BloodColor color, boolean isFlesh) {
		if (isFlesh) {
			if (color == BloodColor.humanRed) {
				return TEXTURES_RED[RANDOM.nextInt(TEXTURES_RED.length)];
			} else {
				return TEXTURES_PINK[RANDOM.nextInt(TEXTURES_PINK.length)];
			}
		} else {
			return TEXTURES_BONES[RANDOM.nextInt(TEXTURES_BONES.length)];
		}
	}
	
	public GoreGibDecal(float x, float y, BloodColor color, boolean isFlesh) {
		// The scale is uniform in [0.2, 0.3), multiplied by 1 for flesh or 0.7 for bone. For
		// example, a random 0.5 gives 0.25 for flesh and 0.175 for bone.
		super(x, y, OrientationReal.getRandomRadian(), (0.2f + 0.1f*(float) Math.random()) * (isFlesh ? 1 : 0.7f), getRandomTexture(color, isFlesh), Color.WHITE, Drawable.Priority.priority6, LIFETIME);
	}
}
