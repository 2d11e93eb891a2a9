/*
 * Builds pink heal particles of three kinds: a still, growing aura, a still mark that never grows,
 * and a drifting, spinning cross. doAura layers three auras and a shockwave, and doCross scatters
 * four crosses. Every kind is born only when its position is on screen.
 */
package game.entities;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.world.World;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class EffectParticuleHeal extends AbstractParticule implements Hierarchy.Drawable, Hierarchy.Updatable {
	
	protected static void doAura(float x, float y, float life, float width, float growth){
		// i takes 1, 1.5 and 2, so three auras are made. With life 1, width 2 and growth 1 they
		// get (1, 2, 1), (1.5, 0.89, 1.5) and (2, 0.5, 2): the later ones live longer, start
		// smaller and grow faster.
		for(float i=1;i<2.25f;i+=.5f){
			final EffectParticuleHeal heal = new EffectParticuleHeal(x, y, life*i, width/(i*i), growth*i);
			heal.birth();
		}
		
		// The shockwave receives width divided by life, for example 2 / 1 = 2 for the call above.
		final EffectParticuleShockwave wave = new EffectParticuleShockwave(x, y, .25f, life, width/life, EffectParticuleShockwave.Type.ring, false);
		wave.birth();
	}
	
	protected static void doCross(float startX, float startY){		
		// i takes 0.2, 0.4, 0.6 and 0.8, giving four crosses of increasing width. Each one is
		// moved up to 0.6 from the start point on each axis.
		for(float i=0.2f;i<0.9f;i+=.2f){
			final float x = startX + randomFloat(-0.6f,0.6f);
			final float y = startY + randomFloat(-0.6f,0.6f);
			final EffectParticuleHeal heal = new EffectParticuleHeal(x, y, i);
			heal.birth();
		}
	}
	
	private static final ReadableVector2f ZERO_VECTOR = new Vector2f();
	
	/**
	 * Aura
	 */
	private static final Texture AURA_TEXTURE = TextureTable.get("effects/circle_plain");
	private static final ReadableColor AURA_COLOR_START = new Color(255, 10, 150, 100);
	private static final ReadableColor AURA_COLOR_END = new Color(255, 10, 150, 0);
	
	/**
	 * Mark
	 */
	private static final Texture MARK_TEXTURE = TextureTable.get("effects/circle_plain");
	private static final ReadableColor MARK_COLOR_START = new Color(255, 10, 150, 200);
	private static final ReadableColor MARK_COLOR_END = new Color(255, 10, 150, 50);
	
	/**
	 * Cross
	 */
	private static final Texture CROSS_TEXTURE = TextureTable.get("effects/heal");
	private static final float CROSS_MAX_VEL = 0.5f;
	private static final float CROSS_MIN_ANG_VEL = -0.5f;
	private static final float CROSS_MAX_ANG_VEL = 0.5f;
	private static final float CROSS_LIFE = 1.3f;
	private static final float CROSS_GROWTH = 0.1f;
	private static final Color CROSS_COLOR_START = new Color(255, 10, 100, 255);
	private static final Color CROSS_COLOR_END = new Color(255, 0, 0, 0);
	
	/**
	 * Aura ctor
	 * @param x x position
	 * @param y y position
	 * @param life duration
	 * @param width initial width
	 * @param growth width growth
	 */
	private EffectParticuleHeal(float x, float y, float life, float width, float growth) {
		super(x, y,
				0,
				ZERO_VECTOR,
				ZERO_VECTOR,
				0,
				0,
				life,
				AURA_TEXTURE,
				AURA_COLOR_START,
				AURA_COLOR_END,
				width, growth, Priority.priority2);
	}
	
	/**
	 * Mark ctor
	 * @param x x position
	 * @param y y position
	 * @param life duration
	 * @param width width
	 */
	public EffectParticuleHeal(float x, float y, float life, float width) {
		// The end colour keeps an alpha of 50, so the mark stays partly visible at the end of its
		// life.
		super(x, y,
				0,
				ZERO_VECTOR,
				ZERO_VECTOR,
				0,
				0,
				life,
				MARK_TEXTURE,
				MARK_COLOR_START,
				MARK_COLOR_END,
				width, 0, Priority.priority4);
	}
	
	/**
	 * Cross ctor
	 * @param x x position
	 * @param y y position
	 * @param width initial width
	 */
	public EffectParticuleHeal(float x, float y, float width) {
		// Velocity and acceleration are both random vectors bounded by CROSS_MAX_VEL. The lifetime
		// is always CROSS_LIFE, and only the width comes from the caller.
		super(x, y,
				0,
				randomVector(CROSS_MAX_VEL),
				randomVector(CROSS_MAX_VEL),
				randomFloat(CROSS_MIN_ANG_VEL,CROSS_MAX_ANG_VEL),
				0,
				CROSS_LIFE,
				CROSS_TEXTURE,
				CROSS_COLOR_START,
				CROSS_COLOR_END, width, CROSS_GROWTH, Priority.priority1);
	}

	@Override
	public boolean shouldBirth() {
		// Checks the position the particle has when it is tested, so a cross pushed off screen by
		// its jitter is not born.
		return World.isOnScreen(this.getPos());
	}	
}
