package game.entities.utils;

import game.map.MapTile;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Un set de toutes les tuiles dans le rayon donné à partir d'une tile
 * centrale. La portée étant carré et centré au niveau de la tile centrale.
 * <p>
 * Une exception <code>UnsupportedOperationException</code> sera levée lorsque
 * l'on tente d'ajouter, retirer ou tout modifier.
 * <p>
 * Il est inclut également le centre.
 */
public class VicinitySet implements Set<MapTile> {

	/** La tile au centre de la vicinity. */
	private final MapTile CENTER;
	/** La portée. */
	private final int RADIUS;
	
	/** Une liste de toutes les tiles valides. */
	private final ArrayList<MapTile> TILES = new ArrayList<>();
	
	/**
	 * Construit une vicinity en fonction de la tile donné
	 * ainsi que du rayon. La construction de cet objet peut-être
	 * relativement long car il est nécessaire de récupérer toutes les
	 * tiles valides du world.
	 * 
	 * @param pos une position qui est le centre de la vicinity.
	 * @param radius la portée de la vicinity (inclut le centre).
	 */
	public VicinitySet(ReadablePositionReal pos, int radius){
		// A radius of 0 gives only the centre tile.
		if (radius < 0){
			throw new IllegalArgumentException("Negative radius");
		}
		
		CENTER = World.getMapTile(pos);
		RADIUS = radius;
		
		// Scans a square of side 2*RADIUS+1 (25 tiles for radius 2). Positions where getMapTile
		// returns null are left out, so fewer tiles are kept near the map edge.
		for (int x = CENTER.getX() - RADIUS; x <= CENTER.getX() + RADIUS; x++){
			for (int y = CENTER.getY() - RADIUS; y <= CENTER.getY() + RADIUS; y++){
				final MapTile tile = World.getMapTile(x, y);
				if (tile != null){
					TILES.add(tile);
				}
			}
		}
		// The list never changes after construction.
		TILES.trimToSize();
	}
	
	@Override
	public boolean contains(Object o) {
		// Decides by coordinates alone, without looking in TILES: any MapTile inside the square
		// counts.
		if (o instanceof MapTile){
			final MapTile asTile = (MapTile) o;
			
			if (asTile.getX() < CENTER.getX() - RADIUS
			    || asTile.getX() > CENTER.getX() + RADIUS
			    || asTile.getY() < CENTER.getY() - RADIUS
			    || asTile.getY() > CENTER.getY() + RADIUS){
				return false;
			}
			
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Iterator<MapTile> iterator() {
		return TILES.iterator();
	}

	@Override
	public int size() {
		// Only iteration and contains work. Code that needs size or toArray throws, such as the
		// ArrayList or HashSet copy constructors.
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean add(MapTile e) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean addAll(Collection<? extends MapTile> c) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("Useless operation");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("Useless operation");
	}

}
