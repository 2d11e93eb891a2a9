/*
 * Draws a mana pool decal on its tile and, once the game has started, spawns an ItemMana at the
 * tile centre every PERIOD seconds. The decal's rotation comes from the tile coordinates alone, so
 * a given tile always shows the same angle. At birth the spawner records the tiles of the 3x3
 * block around it, and getMapTiles returns that set.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.World;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;

import utils.Hasher;

public class SpawnerMana extends Hierarchy.Tiled implements Hierarchy.Drawable, Hierarchy.Updatable {

	/**
	 * Seeds a Random from the order-sensitive hash of (x, y), draws and discards one int, then
	 * maps the next float to an angle in [0, 2π).
	 */
	private static float getAngle(int x, int y) {
		Random rand = new Random(Hasher.orderSensitiveHash(x, y));
		rand.nextInt();
		return rand.nextFloat() * 2 * (float)Math.PI;
	}

	private static class RendererTiledManaSpawner implements Renderer {
		private final SpawnerMana ENTITY;
		public RendererTiledManaSpawner(SpawnerMana entity) {
			ENTITY = entity;
		}
		@Override
		public void render() {
			// Centres the quad on the tile by adding .5 to each coordinate, with extents of SIZE
			// and -SIZE.
			RendererQuad.renderOnMap(new PositionReal(ENTITY.X + .5f, ENTITY.Y + .5f),
				ENTITY.ANGLE, SIZE, -SIZE, SIZE, -SIZE, TEXTURE, Color.WHITE);
		}
	}

	private static final Texture TEXTURE = TextureTable.get("decals/mana_pool");
	private static final float SIZE = .5f;

	protected static final float PERIOD = 5f;

	private final Renderer RENDERER;
	private float dtBuffer = 0f;
	private final OrientationReal ANGLE;
	private final Set<MapTile> MAPTILES;

	public SpawnerMana(int x, int y) {
		super(x, y);
		RENDERER = new RendererTiledManaSpawner(this);
		ANGLE = new OrientationReal(getAngle(x, y));
		// Capacity 9 with load factor 1 holds the full 3x3 block filled in birth without
		// rehashing.
		MAPTILES = new HashSet<MapTile>(9, 1);
	}

	@Override
	public void update(float deltaTime) {
		if (!World.getWorldspawn().isStarted()) return; // no mana before game start
		// Time before the game starts is never added, so the first spawn comes PERIOD seconds
		// after the start.
		dtBuffer += deltaTime;
		if (dtBuffer > PERIOD) {
			// Subtracting instead of zeroing keeps the overshoot: 4.9 + 0.2 = 5.1 spawns one item
			// and leaves 0.1. A single call spawns at most one item, even for a deltaTime above 2
			// × PERIOD.
			dtBuffer -= PERIOD;
			ItemMana applied = new ItemMana(X + .5f, Y + .5f, true);
			applied.birth();
			applied.applyInitialRandomForce();
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.priority8;
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return MAPTILES;
	}

	@Override
	public boolean isBlockingPhysicalObject() {
		return false;
	}

	@Override
	public boolean isBlockingBullet() {
		return false;
	}

	@Override
	public void birth() {
		MapTile centre = getMapTile();
		for (int xt = centre.getX() - 1; xt <= centre.getX() + 1; xt++) {
			for (int yt = centre.getY() - 1; yt <= centre.getY() + 1; yt++) {
				MapTile tilet = World.getMapTile(xt, yt);
				// Neighbours off the map come back null and are skipped, so a spawner on an edge
				// or corner keeps fewer than 9 tiles.
				if (tilet != null) {
					MAPTILES.add(tilet);
				}
			}
		}
		// The tile set is complete before the base birth runs.
		super.birth();
	}

}
