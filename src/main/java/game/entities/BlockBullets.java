package game.entities;

/**
 * Objet bloquant les bullets et les objets physiques
 * 
 * @see {@link game.entities.BlockObjects}
 */
public class BlockBullets extends Hierarchy.Tiled {

	public BlockBullets(int x, int y) {
		super(x, y);
	}

	@Override
	public boolean isBlockingPhysicalObject() {
		return true;
	}

	/**
	 * Bullets stop here too, unlike BlockObjects.
	 */
	@Override
	public boolean isBlockingBullet() {
		return true;
	}

	
}
