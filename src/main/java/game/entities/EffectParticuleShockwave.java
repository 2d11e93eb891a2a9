/*
 * Draws a refraction sprite, using one of four textures chosen by Type, whose width grows at
 * widthGrowth from zero and which is turned by pi when inversed. Its colour stays white, and only
 * the alpha changes over its life.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class EffectParticuleShockwave extends AbstractParticule {

	public enum Type {
		ring	("engine/refract_ring"),
		sphere	("engine/refract_sphere"),
		spiral	("engine/refract_spiral"),
		square	("engine/refract_square");

		private final Texture TEXTURE;

		private Type (String textureName) {
			this.TEXTURE = TextureTable.get(textureName);
		}
	}

	private static final ReadableVector2f NULL_VECTOR = new Vector2f();
	private static final float PI = (float)Math.PI;

	private final float INTENSITY;

	/**
	*	Particule spéciale, utilisée pour l'effet de réfraction.
	**/
	public EffectParticuleShockwave (float POSX, float POSY, float intensity, float lifeTime, float widthGrowth, Type effect, boolean inversed) {
		super (
			POSX, POSY, inversed ? PI : 0,
			NULL_VECTOR, NULL_VECTOR, 0, 0,
			lifeTime,
			effect.TEXTURE,
			Color.WHITE, Color.WHITE,
			0, widthGrowth,
			Hierarchy.Drawable.Priority.priorityRefraction);

		this.INTENSITY = intensity;
	}

	@Override
	public void updateColor() {
		float x = lifeTime / MAX_LIFETIME;
		// This is (1 - cos 2πx) / 2, which is 0 at both ends of the life and 1 at the midpoint.
		// For example, intensity 0.5 at x = 0.5 gives alpha (int)(0.5 * 1 * 255) = 127.
		float y = (float)Math.cos(2*PI*x + PI) * 0.5f + 0.5f;

		int alpha = (int)(INTENSITY * y * 255f);
		CURRENT_COLOR.setAlpha(alpha);
	}

	@Override
	public boolean shouldBirth() {
		// No shockwave is created while low FX is enabled.
		return !Configuration.isLowFXEnabled;
	}
}
