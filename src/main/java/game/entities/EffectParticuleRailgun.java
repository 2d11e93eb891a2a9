package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.utils.OrientationReal;
import game.world.World;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Particules du RailGun (impact et muzzle).
 *
 */
public class EffectParticuleRailgun extends AbstractParticule implements
		Hierarchy.Updatable, Hierarchy.Drawable {
	/**
	 * Both the velocity and acceleration are this zero vector, so railgun particles never move.
	 */
	private static final ReadableVector2f NULL_VECTOR = new Vector2f();
	
	/**
	 * The colour starts fully opaque white and fades to transparent white over the life.
	 */
	private static final ReadableColor COLOR_START = Color.WHITE;
	private static final ReadableColor COLOR_END = new Color(255,255,255,
			0);
	
	private static final Texture IMPACT_TEXTURE = TextureTable
			.get("effects/railgun_end");
	/**
	 * The impact lasts ten times as long as the muzzle flash.
	 */
	private static final float IMPACT_LIFE = 5.0f;
	private static final float IMPACT_WIDTH = 0.9f; 

	/**
	 * Impact du RailGun
	 *
	 * @param x
	 *            abscisse de l'impact
	 * @param y
	 *            ordonnée de l'impact
	 */
	public EffectParticuleRailgun(final float x, final float y) {
		// The impact angle is 0, so its texture is never rotated.
		super(x, y,
				// Angle de rotation de l'image:
				0,
				// Vélocité linéaire:
				NULL_VECTOR,
				// Accélération linéaire:
				NULL_VECTOR,
				// Vélocité de rotation:
				0,
				// Accélération de rotation:
				0,
				// Temps d'existence:
				IMPACT_LIFE,
				// Texture:
				IMPACT_TEXTURE,
				// Couleurs:
				COLOR_START, COLOR_END,
				// Rayon:
				IMPACT_WIDTH,
				// Taux de croissance:
				0, Priority.priority4);
	}

	private static final Texture MUZZLE_TEXTURE = TextureTable
			.get("effects/railgun_start");
	private static final float MUZZLE_LIFE = 0.5f;
	private static final float MUZZLE_WIDTH = 1.3f;
	
	/**
	 * Muzzle du RailGun
	 *
	 * @param x
	 *            abscisse du muzzle
	 * @param y
	 *            ordonnée du muzzle
	 * @param normal
	 *            direction du tir
	 */
	public EffectParticuleRailgun(final float x, final float y, final ReadableVector2f normal) {
		// The muzzle texture is rotated to the direction of the shot.
		super(x, y,
				// Angle de rotation de l'image:
				OrientationReal.computeAngleInRadian(normal),
				// Vélocité linéaire:
				NULL_VECTOR,
				// Accélération linéaire:
				NULL_VECTOR,
				// Vélocité de rotation:
				0,
				// Accélération de rotation:
				0,
				// Temps d'existence:
				MUZZLE_LIFE,
				// Texture:
				MUZZLE_TEXTURE,
				// Couleurs:
				COLOR_START, COLOR_END,
				// Rayon:
				MUZZLE_WIDTH,
				// Taux de croissance:
				0, Priority.priority4);
	}
	
	@Override
	public boolean shouldBirth() {
		// Railgun particles are born only when their position is on screen.
		return World.isOnScreen(this.getPos());
	}

}
