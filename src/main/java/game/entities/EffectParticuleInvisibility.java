package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class EffectParticuleInvisibility extends AbstractParticule implements Hierarchy.Updatable, Hierarchy.Drawable {
	private static final ReadableVector2f ZERO_VECTOR = new Vector2f();
	private static final Texture FORCE_TEXTURE = TextureTable.get("effects/circle_outer");
	private static final ReadableColor COLOR = new Color(150, 100, 255, 255);
	private static final ReadableColor COLOR_OUT = new Color(150, 100, 255, 0);
	private static final float LIFE = 0.4f;
	private static final float RADIUS = 5f;
	/**
	 * The circle spans 0 to RADIUS in exactly LIFE: 5 / 0.4 gives 12.5 per unit of time.
	 */
	private static final float GROWTH = RADIUS/LIFE;	
	
	/**
	 * With in set, the circle shrinks from RADIUS to 0 while fading in. Otherwise it grows from 0
	 * to RADIUS while fading out.
	 */
	public EffectParticuleInvisibility(float x, float y, boolean in) {
		super(x, y,
				// Angle de rotation de la texture:
				0,
				// Vélocité linéaire:
				ZERO_VECTOR,
				// Accélération linéaire:
				ZERO_VECTOR,
				// Vélocité de rotation:
				0,
				// Accélération de rotation:
				0,
				// Temps d'existence:
				LIFE,
				// Texture:
				FORCE_TEXTURE,
				// Couleurs:
				in?COLOR_OUT:COLOR,
				in?COLOR:COLOR_OUT,
				// Rayon:
				in?RADIUS:0,
				// Taux de croissance:
				in?-GROWTH:GROWTH, Priority.priority4);
	}

	@Override
	public boolean shouldBirth() {
		// It is born unconditionally, even off screen.
		return true;
	}
}
