/*
 * A grid block of one of two kinds, block-bullets or block-objects, held as one flag. The static
 * checks classify a token, and the flag picks both the token written back and the editor image.
 */
package editor;

import editor.ui.RessourcesHandler;

import java.awt.Image;

public class EntityBlock extends EntityTiled {
	
	private final boolean BLOCK_BULLETS;
	
	public static boolean isBlock(final String entity) {
		if(entity.equals("block-bullets") || entity.equals("block-objects")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isBlockBullets(final String entity) {
		return entity.equals("block-bullets");
	}
	
	public EntityBlock(final int x, final int y, final boolean blockBullets) {
		super(x, y);
		BLOCK_BULLETS = blockBullets;
	}
	
	@Override
	public String toFileString() {
		String prefixe = BLOCK_BULLETS ? "block-bullets" : "block-objects";
		// Writes e.g. (entity block-bullets 3 5), with X and Y being the byte grid coordinates
		// kept by EntityTiled.
		return "(entity " + prefixe + " " + X + " " + Y + ")";
	}
	
	@Override
	public Image getRepresentation() {
		if(BLOCK_BULLETS) {
			return RessourcesHandler.entityBlockBullets.getImage();
		} else {
			return RessourcesHandler.entityBlockObjects.getImage();
		}
	}
	
}
