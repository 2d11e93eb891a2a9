/*
 * Draws a textured, rotated quad on the map at its position, acting as its own renderer. Each
 * update subtracts deltaTime from its remaining life and kills it once that becomes negative, so
 * an infinite lifetime never expires.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;

import java.util.Set;

import org.lwjgl.util.ReadableColor;

public class Decal extends Hierarchy.Spatial implements Hierarchy.Updatable, Hierarchy.Drawable, Renderer {
	protected final float WIDTH;
	protected final float HEIGHT;
	protected final Texture TEXTURE;
	protected final ReadableColor COLOR;
	protected final Priority PRIORITY;
	protected final OrientationReal ANGLE;
	protected final Set<MapTile> TILES;

	private float life;
	
	public Decal(float x, float y, float angleRad, float width, Texture texture, ReadableColor color, Priority priority, float lifeTime) {
		super(x, y);
		this.WIDTH = width;
		// Keeps the texture's aspect ratio: a 64×32 texture at width 2 gives height 1.
		this.HEIGHT = (float) texture.getHeight() / (float) texture.getWidth() * width;
		this.TEXTURE = texture;
		this.COLOR = color;
		this.PRIORITY = priority;
		this.ANGLE = new OrientationReal(angleRad);
		// Tile neighbourhood radius from the diagonal of a square with the larger side: width 1
		// and height 0.5 give hypot(1, 1) ≈ 1.41, rounded up to 2.
		double size = Math.max(WIDTH, HEIGHT);
		double diag = Math.hypot(size, size);
		int diff = (int) Math.ceil(diag);
		this.TILES = new VicinitySet(this.getPos(), diff);
		
		this.life = lifeTime;
	}



	@Override
	public void update(float deltaTime) {
		this.life -= deltaTime;
		if (this.life < 0) this.kill();
	}


	@Override
	public void render() {
		RendererQuad.renderOnMap(this.POS, this.ANGLE, this.WIDTH, -this.WIDTH, this.HEIGHT, -this.HEIGHT, this.TEXTURE, this.COLOR);
	}


	@Override
	public Priority getPriority() {
		return this.PRIORITY;
	}


	@Override
	public Renderer getRenderer() {
		return this;
	}


	@Override
	public Set<MapTile> getMapTiles() {
		return this.TILES;
	}
}
