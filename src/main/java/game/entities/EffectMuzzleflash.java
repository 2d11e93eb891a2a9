/*
 * Draws a short-lived muzzle flash: the nested renderer reads the effect's position and firing
 * angle each time it renders, and draws one fixed-size quad with the shared texture in white. The
 * effect always agrees to be born, draws at priority2 on its own map tile, and kills itself once
 * the time accumulated by update passes LIFETIME.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.map.MapTile;
import game.utils.ReadableOrientationReal;

import java.util.Collections;
import java.util.Set;

import org.lwjgl.util.Color;

public class EffectMuzzleflash extends AbstractEffect implements Hierarchy.Updatable, Hierarchy.Drawable {

	public static class RendererWeaponMuzzleflash implements Renderer {

		private final EffectMuzzleflash ENTITY;

		public RendererWeaponMuzzleflash(final EffectMuzzleflash entity) {
			this.ENTITY = entity;
		}

		@Override
		public void render() {
			// Reads POS and ANGLE from the entity at every render, so the flash follows any later
			// change to that orientation object.
			RendererQuad.renderOnMap(this.ENTITY.POS, this.ENTITY.ANGLE, .6f,
					-0.2f, 0.4f, -0.4f, TEXTURE, Color.WHITE);
		}

	}

	static final float LIFETIME = .04f;

	static final Texture TEXTURE = TextureTable
			.get("effects/muzzleflash_big_fire_01");

	private final ReadableOrientationReal ANGLE;

	private final Renderer RENDERER;

	private float life = 0.0f;

	protected EffectMuzzleflash(final float x, final float y,
			final ReadableOrientationReal firingAngle) {
		super(x, y);
		this.ANGLE = firingAngle;
		this.RENDERER = new RendererWeaponMuzzleflash(this);
	}

	@Override
	public void update(final float deltaTime) {
		this.life += deltaTime;
		// The comparison is strict, so at 0.016 per update life runs 0.016, 0.032, 0.048 and the
		// flash dies on the third update.
		if (this.life > LIFETIME) {
			this.kill();
		}
	}

	@Override
	public boolean shouldBirth() {
		return true;
	}

	@Override
	public Priority getPriority() {
		return Priority.priority2;
	}

	@Override
	public Renderer getRenderer() {
		return this.RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return Collections.singleton(this.getMapTile());
	}
}
