package game.entities;

/**
 * Objet bloquant seulement les objets physiques, pas les bullets
 * 
 * @see {@link game.entities.BlockBullets}
 */
public class BlockObjects extends Hierarchy.Tiled {


	public BlockObjects(int x, int y) {
		super(x, y);
	}

	@Override
	public boolean isBlockingPhysicalObject() {
		return true;
	}

	/**
	 * Bullets pass through; only physical objects are stopped.
	 */
	@Override
	public boolean isBlockingBullet() {
		return false;
	}
	
}
