/*
 * Creates a blood-splatter decal with a random texture from the bloodsplater set and a random
 * rotation. It passes the given radius, the blood's colour and a fixed lifetime of 15 to Decal.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.utils.OrientationReal;

import java.util.Random;

/**
*		Permet de créer les projections de sang
**/

public class GoreBloodSplatter extends Decal implements Hierarchy.Drawable, Hierarchy.Updatable {
	private static final Random RANDOM = new Random();
	private static final Texture[] TEXTURES = TextureTable.computeTextures("decals/bloodsplater_set");
	private static final float LIFETIME = 15f;
	
	/**
	 * nextInt is bounded by the array length, so the index is always valid; an empty set makes
	 * nextInt throw.
	 */
	private static Texture getRandomTexture () {
		return TEXTURES[RANDOM.nextInt(TEXTURES.length)];
	}
	
	public GoreBloodSplatter (float POSX, float POSY, float radius, AbstractOrganic.BloodColor bloodColor) {
		super (POSX, POSY, OrientationReal.getRandomRadian(), radius, getRandomTexture (), bloodColor.getColor(), Hierarchy.Drawable.Priority.priority8, LIFETIME );
	}
}
