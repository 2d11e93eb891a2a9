/*
 * A tiled entity at (x, y) that blocks neither physical objects nor bullets.
 */
package game.entities;

public class SpawnerPlayer extends Hierarchy.Tiled {

	public SpawnerPlayer(int x, int y) {
		super(x, y);
	}

	@Override
	public boolean isBlockingPhysicalObject() {
		return false;
	}

	@Override
	public boolean isBlockingBullet() {
		return false;
	}

}
