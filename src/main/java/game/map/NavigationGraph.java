package game.map;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import main.Configuration;

/**
 * A class to calculate and save the navigation graph of a game map. Do not
 * forget to initialize the navigation graph once the map has been created or
 * loaded, by calling {@link #constructGraph()}.
 */
public class NavigationGraph implements Serializable {

	/**
	 * Changing this value, or the serialized fields, makes existing .nav files fail to read, so
	 * readGraph returns null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Accepts null and ignores IOException on close, so the finally blocks run every close call.
	 */
	private static void close(final Closeable stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (final IOException e) {
			}
	}

	/**
	 * Opens an object stream that only resolves the classes of the game and
	 * the basic classes of java.lang and java.util.
	 */
	private static ObjectInputStream openGraphInput(final InputStream in) throws IOException {
		// Only classes in java.lang, java.util, game and game.* packages are resolved; any other
		// class in the stream raises InvalidClassException, which readGraph turns into a null
		// result.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Array descriptors such as "[[Lgame.map.MapTile;" are reduced to their element
				// class name so the package check applies to the element type.
				while (name.startsWith("["))
					name = name.substring(1);
				if (name.startsWith("L") && name.endsWith(";"))
					name = name.substring(1, name.length() - 1);
				else if (name.length() == 1)
					return super.resolveClass(desc);
				final int dot = name.lastIndexOf('.');
				final String pkg = dot > 0 ? name.substring(0, dot) : "";
				if (!pkg.equals("java.lang") && !pkg.equals("java.util") && !pkg.equals("game")
						&& !pkg.startsWith("game."))
					throw new InvalidClassException(desc.getName(), "Unexpected class in navigation graph");
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Writes the specified navigation graph in a .nav file in the game map
	 * folder, using the name of the map.
	 */
	public static void writeGraph(final NavigationGraph graph) {
		// readGraph builds the same file name from the map name, so the two must stay in step.
		final String filename = Configuration.gamePathMaps + graph.gameMap.getName() + ".nav";

		OutputStream outRaw = null;
		GZIPOutputStream outZip = null;
		ObjectOutputStream outSer = null;
		try {
			outRaw = new BufferedOutputStream(new FileOutputStream(filename));
			outZip = new GZIPOutputStream(outRaw);
			outSer = new ObjectOutputStream(outZip);
			outSer.writeObject(graph);
			// finish writes the GZIP trailer before the streams are closed.
			outZip.finish();
		} catch (final Exception e) {
			System.err.println("An error occured while writing the navigation graph " + graph.gameMap.getName() + ": "
					+ e.getMessage());
		} finally {
			close(outRaw);
			close(outZip);
			close(outSer);
		}
	}

	/**
	 * Reads the navigation graph corresponding to the given map. The map and
	 * the navigation graph associated to it must be linked using the name
	 * of the map. Returns <code>null</code> if the graph could not be read or
	 * does not fit with the map.
	 */
	public static NavigationGraph readGraph(final GameMap map) {
		final String filename = Configuration.gamePathMaps + map.getName() + ".nav";

		InputStream inRaw = null;
		GZIPInputStream inZip = null;
		ObjectInputStream inSer = null;
		NavigationGraph graph = null;
		try {
			inRaw = new BufferedInputStream(new FileInputStream(filename));
			inZip = new GZIPInputStream(inRaw);
			inSer = openGraphInput(inZip);
			graph = (NavigationGraph) inSer.readObject();
			if (graph == null)
				throw new IllegalStateException("The navigation graph is null");
			
			// check if the graph fits with the map - ONLY gameplay
			graph.gameMap = map;
			// gameMap is transient, so it must be set again before the stored gameplay hash is
			// compared with the map's.
			final long graphHashGameplay = graph.MAP_HASH_GAMEPLAY;
			final long mapHashGameplay = graph.gameMap.hashCodeGameplay();
			if (graphHashGameplay != mapHashGameplay)
				throw new IllegalStateException("The navigation graph doesn't fit with the map");
		} catch (final Exception e) {
			System.err.println("An error occured while reading the navigation graph " + map.getName() + ": "
					+ e.getMessage());
			graph = null;
		} finally {
			close(inRaw);
			close(inZip);
			close(inSer);
		}
		return graph;
	}

	private static class PathInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private float length;

		/**
		 * IMPORTANT: not the correct path in fact! The first and the last tiles
		 * are not taken into account.
		 */
		private MapTile[] path;

		private MapTile[] construct(final MapTile start, final MapTile end) {
			// path exists?
			if (Float.isInfinite(length))
				return new MapTile[0];
			// The insertion order gives start, then the corners, then end, and the set drops a
			// tile that appears twice, such as start when it is itself a corner.
			final Set<MapTile> set = new LinkedHashSet<>();
			set.add(start);
			set.addAll(Arrays.asList(path));
			set.add(end);
			return set.toArray(new MapTile[set.size()]);
		}

	}

	private static class TileInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private float length;

		private MapTile tile;

	}

	/* STATIC methods */

	private static float distance(final MapTile tile1, final MapTile tile2) {
		return (float) Math.hypot(tile2.getX() - tile1.getX(), tile2.getY() - tile1.getY());
	}

	/** Floor computed by truncation, corrected for negative values. */
	private static int myFloor(final float f) {
		// The cast truncates toward zero, so negative values are moved down by one: -0.5 gives 0 -
		// 1 = -1.
		int value = (int) f;
		if (f < 0)
			value -= 1;
		return value;
	}

	/* variables */

	/** Not serialized; set again when the graph is read. */
	private transient GameMap gameMap = null;

	private final long MAP_HASH_GAMEPLAY;

	private final Map<MapTile, Map<MapTile, PathInfo>> PATH_MAP = new HashMap<>();

	private final Map<MapTile, TileInfo[]> CORNER_MAP = new HashMap<>();

	/* constructors */

	/**
	 * Constructs a navigation graph associated to the specified game map. To be
	 * usable, the graph needs to be constructed once the game map is complete,
	 * by calling {@link #constructGraph()}.
	 */
	public NavigationGraph(final GameMap map) {
		this.gameMap = map;
		// The hash is taken when the graph is created and saved with it, so a graph read later
		// only fits a map whose gameplay hash has not changed.
		MAP_HASH_GAMEPLAY = gameMap.hashCodeGameplay();
	}

	/* public methods */
	
	/**
	 * Gets the shortest path found by the graph from the first specified tile
	 * to the second one. The path does not take into account the current
	 * collision tile per tile; there is a high chance it is strictly equal to
	 * the path calculated considering the collision tile per tile, but it is
	 * not guaranted. Returns the single element array of <code>start</code>
	 * when the two specified tiles are equal, and the array of
	 * <code>start</code> and <code>end</code> when the two points are linked
	 * (either by looking if there are no blocks between them in case they are
	 * on the same row or column, or if there are no blocks between them in an
	 * _approximated_ direct line between these two tiles). Returns
	 * <code>null</code> if the tiles are not linked to any corner, and an
	 * empty array if no path exists between their corners.
	 */
	public MapTile[] getPath(final MapTile start, final MapTile end) {
		// same tiles?
		if (start == end)
			return new MapTile[] { start };

		// quick way to eliminate most other cases
		if (areLinked(start, end))
			return new MapTile[] { start, end };

		final TileInfo[] startCorners = CORNER_MAP.get(start);
		final TileInfo[] endCorners = CORNER_MAP.get(end);
		// a blocked tile has no corner entry
		if (startCorners == null || endCorners == null)
			return null;

		float bestDistance = Float.POSITIVE_INFINITY;
		PathInfo bestPathInfo = null;

		for (final TileInfo startCorner : startCorners)
			for (final TileInfo endCorner : endCorners) {
				final PathInfo info = PATH_MAP.get(startCorner.tile).get(endCorner.tile);
				// Distance from start to its corner, plus the corner-to-corner path, plus the
				// distance from the other corner to end.
				final float totalLength = startCorner.length + info.length + endCorner.length;
				// An infinite total never beats the initial bound, so bestPathInfo stays null when
				// every candidate is infinite or either tile has no linked corner.
				if (totalLength < bestDistance) {
					bestDistance = totalLength;
					bestPathInfo = info;
				}
			}

		// case when the two tiles are not linked to any corner
		if (bestPathInfo == null)
			return null;

		return bestPathInfo.construct(start, end);
	}

	/**
	 * Creates the shortest tile connection graph. This calculation can take a while.
	 */
	public void constructGraph() {
		boolean graphError = false;
		final long ms = System.currentTimeMillis();

		/*
		 * Initial information gathering: free tiles, map tile corners, and
		 * linked corners.
		 */

		final List<MapTile> freeTiles = new ArrayList<>();
		// Only free tiles receive an entry in CORNER_MAP, so blocked tiles have no linked corners.
		for (final MapTile tile : gameMap)
			if (!tile.isBlockingPhysicalObject())
				freeTiles.add(tile);

		final List<MapTile> corners = new ArrayList<>();
		for (final MapTile tile : freeTiles)
			if (isCorner(tile))
				corners.add(tile);

		final Map<MapTile, List<MapTile>> linkedCorners = new HashMap<>();
		for (final MapTile start : corners) {
			final List<MapTile> linkeds = new ArrayList<>();
			for (final MapTile end : corners)
				if (start != end && areLinked(start, end))
					linkeds.add(end);
			// Every corner gets a list, possibly empty, so the Dijkstra loop never meets a missing
			// entry.
			linkedCorners.put(start, linkeds);
		}

		/*
		 * PATH_MAP calculation
		 */

		// Dijkstra algorithm for each potential path's starting point
		for (final MapTile start : corners) {

			// initialization
			final Map<MapTile, MapTile> pred = new HashMap<>();
			final Map<MapTile, Float> dist = new HashMap<>();

			// Note: all corners merelly useful to calculate the shortest path,
			// not by direct interest for the path starting (ending) at the current start corner.

			for (final MapTile corner : corners) {
				pred.put(corner, null);
				dist.put(corner, Float.POSITIVE_INFINITY);
			}
			dist.put(start, 0f);

			final List<MapTile> queue = new ArrayList<>(corners);
			while (!queue.isEmpty()) {
				// get nearest tile of queue
				MapTile nearest = null;
				float distanceNearest = 0;
				int indexNearest = 0;
				for (int i = 0; i < queue.size(); i++) {
					final MapTile current = queue.get(i);
					final float distanceCurrent = dist.get(current);
					if (nearest == null || distanceCurrent < distanceNearest) {
						nearest = current;
						distanceNearest = distanceCurrent;
						indexNearest = i;
					}
				}

				// Swapping the chosen tile to the end lets it be removed without shifting the rest
				// of the list.
				Collections.swap(queue, indexNearest, queue.size() - 1);
				queue.remove(queue.size() - 1);

				// Dijkstra's relaxation
				final List<MapTile> neighbors = linkedCorners.get(nearest);
				for (int i = 0; i < neighbors.size(); i++) {
					final MapTile son = neighbors.get(i);
					// For unreached tiles distanceNearest is infinite, so the sum stays infinite
					// and never relaxes a neighbour.
					final float distance = distance(nearest, son) + distanceNearest;
					if (dist.get(son) > distance) {
						pred.put(son, nearest);
						dist.put(son, distance);
					}
				}
			}

			final Map<MapTile, PathInfo> map = new HashMap<>();
			for (final MapTile corner : corners) {
				final PathInfo info = new PathInfo();
				info.length = dist.get(corner);

				// path exists?
				if (!Float.isInfinite(info.length)) {

					// path reconstruction
					final Deque<MapTile> path = new LinkedList<>();
					MapTile current = corner;
					path.addFirst(current);
					// The start corner has a null predecessor, so the walk ends there. Unreached
					// corners are handled in the else branch.
					while ((current = pred.get(current)) != null) {
						path.addFirst(current);
						if (current == start)
							break;
					}
					info.path = path.toArray(new MapTile[path.size()]);

				} else {
					info.path = new MapTile[0];
					// Any unreachable corner pair marks the whole graph as disconnected in the
					// final message.
					graphError = true;
				}

				map.put(corner, info);
			}
			PATH_MAP.put(start, map);
		}

		/*
		 * CORNER_MAP calculation
		 */

		for (final MapTile tile : freeTiles) {
			final List<TileInfo> linkedCornersTemp = new ArrayList<>();
			for (final MapTile corner : corners) {
				if (areLinked(tile, corner)) {
					final TileInfo info = new TileInfo();
					linkedCornersTemp.add(info);
					info.length = distance(tile, corner);
					info.tile = corner;
				}
			}

			final TileInfo[] result = linkedCornersTemp.toArray(new TileInfo[linkedCornersTemp.size()]);
			CORNER_MAP.put(tile, result);
		}

		/*
		 * End calculations and end of method
		 */

		System.out.println("Navigation graph created in " + (System.currentTimeMillis() - ms) + " ms.");
		if (graphError)
			System.err.println("The navigation graph is disconnected. Some tiles can't be reached.");
	}

	/* private methods */

	private boolean isCorner(final MapTile tile) {
		if (tile.isBlockingPhysicalObject())
			return false;

		final int x = tile.getX();
		final int plusX = x + 1;
		final int moinsX = x - 1;
		final int y = tile.getY();
		final int plusY = y + 1;
		final int moinsY = y - 1;

		// Tiles are compared with their eight neighbours. A tile is a corner when a diagonal
		// neighbour is blocked and both orthogonal neighbours next to it are free.
		final boolean EST = gameMap.isBlockingPhysicalObject(plusX, y);
		final boolean NORD_EST = gameMap.isBlockingPhysicalObject(plusX, plusY);
		final boolean NORD = gameMap.isBlockingPhysicalObject(x, plusY);
		final boolean NORD_OUEST = gameMap.isBlockingPhysicalObject(moinsX, plusY);
		final boolean OUEST = gameMap.isBlockingPhysicalObject(moinsX, y);
		final boolean SUD_OUEST = gameMap.isBlockingPhysicalObject(moinsX, moinsY);
		final boolean SUD = gameMap.isBlockingPhysicalObject(x, moinsY);
		final boolean SUD_EST = gameMap.isBlockingPhysicalObject(plusX, moinsY);

		// a corner has a blocked diagonal neighbour with both adjacent sides free
		if (!EST && NORD_EST && !NORD)
			return true;
		if (!NORD && NORD_OUEST && !OUEST)
			return true;
		if (!OUEST && SUD_OUEST && !SUD)
			return true;
		if (!SUD && SUD_EST && !EST)
			return true;

		return false;
	}

	/**
	 * Checks whether no blocking tile lies between the two tiles; approximated
	 * in the diagonal case.
	 */
	private boolean areLinked(final MapTile tile1, final MapTile tile2) {
		final int x1 = tile1.getX();
		final int y1 = tile1.getY();
		final int x2 = tile2.getX();
		final int y2 = tile2.getY();

		// special algorithm if the two tiles on the same column or row
		if (x1 == x2) {
			// The range includes both end tiles, so a blocked endpoint also makes the tiles
			// unlinked.
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
				if (gameMap.isBlockingPhysicalObject(x1, y))
					return false;
			return true;
		}
		if (y1 == y2) {
			for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
				if (gameMap.isBlockingPhysicalObject(x, y1))
					return false;
			return true;
		}
		
		/* Diagonal case */

		// line direct equation
		final float slope = (float) (y2 - y1) / (x2 - x1);
		// The line passes through the tile centres, hence the 0.5 added to both coordinates.
		final float offset = y1 + 0.5f - slope * (x1 + 0.5f);

		final int xIncrement = (x2 > x1) ? 1 : -1;
		final int yIncrement = (y2 > y1) ? 1 : -1;

		// Half-height of the band checked around the line: half a tile plus half the rise over one
		// column.
		final float height = (1f + Math.abs(slope)) / 2;

		/* Smallest possible check between two diagonals, columns by column. */
		for (int x = x1;; x += xIncrement) {
			// Per column the band around the centre line spans the rows hit between x and x + 1.
			// For (0,0) to (2,1): slope 0.5, offset 0.25, height 0.75, so column 0 gives lower -1
			// and upper 1, and after clamping rows 0 and 1 are checked.
			int lower; // corresponds to down if the slope is positive, to up if not
			int upper;
			if (xIncrement == 1 && yIncrement == 1) {
				lower = myFloor(x * slope + offset - height);
				upper = myFloor((x + 1) * slope + offset + height);
			} else if (xIncrement == -1 && yIncrement == 1) {
				lower = myFloor((x + 1) * slope + offset - height);
				upper = myFloor(x * slope + offset + height);
			} else if (xIncrement == 1 && yIncrement == -1) {
				lower = myFloor(x * slope + offset + height);
				upper = myFloor((x + 1) * slope + offset - height);
			} else {
				lower = myFloor((x + 1) * slope + offset + height);
				upper = myFloor(x * slope + offset - height);
			}

			// keep the interval within the rows of the two tiles
			final int min = Math.min(y1, y2);
			final int max = Math.max(y1, y2);

			// Clamping keeps the row walk between the two tiles' rows, so it never checks rows
			// beyond either end.
			lower = Math.max(lower, min);
			lower = Math.min(lower, max);
			upper = Math.max(upper, min);
			upper = Math.min(upper, max);

			// check obtained interval with block loop
			for (int y = lower;; y += yIncrement) {
				if (gameMap.isBlockingPhysicalObject(x, y))
					return false;
				if (y == upper)
					break;
			}

			if (x == x2)
				break;
		}
		return true;
	}

}
