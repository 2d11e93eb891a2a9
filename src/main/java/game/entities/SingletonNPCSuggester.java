/*
 * Suggests tiles for placing NPCs, biased toward areas near tracked players. updateMemory gives a
 * player a fresh region grown outward from their tile across non-blocking tiles, starting at
 * START_EXTENSION rings. update widens each region by one ring every UPDATE_TIME and swaps it for
 * a whole-map subset once MAX_EXTENSION rings are reached; dead players are dropped.
 * suggestMapTile picks a tracked player at random, then a random tile in that player's region.
 * Separately, the singleton keeps a per-class NPC count through add and remove.
 */
package game.entities;

import game.map.MapTile;
import game.world.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SingletonNPCSuggester extends Hierarchy.Logical implements Hierarchy.Updatable {

	private static final Random RANDOM;
	static {
		RANDOM = new Random();
	}

	private static final float UPDATE_TIME = 0.2f;
	private static final int MAX_EXTENSION = 30;
	private static final int START_EXTENSION = 2;
	/**
	 * A stateless whole-map subset shared by every player whose region has reached its limit.
	 */
	private static final MapTileSubSet GLOBAL_SUB_SET = new EveryMapTileSubSet();

	private static interface MapTileSubSet {
		public MapTile getRandomMapTile();

		public void extend();

		public int getExtension();
	}

	private static class EveryMapTileSubSet implements MapTileSubSet {
		@Override
		public MapTile getRandomMapTile() {
			return World.getRandomMapTile();
		}

		@Override
		public void extend() {
			/*
			 * NOP
			 */
		}

		@Override
		public int getExtension() {
			// Reports the maximum so that update keeps this subset in place instead of trying to
			// extend it.
			return MAX_EXTENSION;
		}
	}

	private static class ExtendableMapTileSubSet implements MapTileSubSet {

		/**
		 * The periphery holds only the outermost ring, the next frontier to expand. ALL_SET
		 * answers membership checks and ALL_TILES allows indexed random picks; both always contain
		 * the same tiles.
		 */
		private List<MapTile> peripheryList = new LinkedList<MapTile>();
		private final Set<MapTile> ALL_SET = new HashSet<MapTile>();
		private final List<MapTile> ALL_TILES = new ArrayList<MapTile>();

		private int extension = 0;

		/**
		 * The centre is added without a blocking check, then grown START_EXTENSION times before
		 * first use.
		 */
		private ExtendableMapTileSubSet(MapTile centre) {
			this.peripheryList.add(centre);
			this.ALL_SET.add(centre);
			this.ALL_TILES.add(centre);

			for (int i = 0; i < START_EXTENSION; i++) {
				this.extend();
			}
		}

		@Override
		public MapTile getRandomMapTile() {
			// Uniform over every tile reached so far; never empty, since the centre is always
			// present.
			return ALL_TILES.get(RANDOM.nextInt(this.ALL_TILES.size()));
		}

		@Override
		public void extend() {
			// One breadth-first step over the four neighbours. On open floor, the first extend
			// adds 4 tiles and the second adds 8, giving 13 tiles in a diamond. The counter still
			// increments when no new tile is found.
			List<MapTile> newPeriphery = new LinkedList<MapTile>();
			for (MapTile tile : this.peripheryList) {
				int x = tile.getX();
				int y = tile.getY();
				MapTile est = World.getMapTile(x + 1, y);
				MapTile nord = World.getMapTile(x, y + 1);
				MapTile ouest = World.getMapTile(x - 1, y);
				MapTile sud = World.getMapTile(x, y - 1);
				if (est != null && !est.isBlockingPhysicalObject()
						&& !this.ALL_SET.contains(est)) {
					newPeriphery.add(est);
					this.ALL_SET.add(est);
					this.ALL_TILES.add(est);
				}
				if (nord != null && !nord.isBlockingPhysicalObject()
						&& !this.ALL_SET.contains(nord)) {
					newPeriphery.add(nord);
					this.ALL_SET.add(nord);
					this.ALL_TILES.add(nord);
				}
				if (ouest != null && !ouest.isBlockingPhysicalObject()
						&& !this.ALL_SET.contains(ouest)) {
					newPeriphery.add(ouest);
					this.ALL_SET.add(ouest);
					this.ALL_TILES.add(ouest);
				}
				if (sud != null && !sud.isBlockingPhysicalObject()
						&& !this.ALL_SET.contains(sud)) {
					newPeriphery.add(sud);
					this.ALL_SET.add(sud);
					this.ALL_TILES.add(sud);
				}
			}
			this.peripheryList = newPeriphery;
			this.extension++;
		}

		@Override
		public int getExtension() {
			return this.extension;
		}
	}

	private final Map<Class<? extends AbstractNPC>, Integer> EVERY_NPCS = new HashMap<Class<? extends AbstractNPC>, Integer>();
	/**
	 * Insertion order is kept, and updateMemory moves a re-tracked player to the end.
	 */
	private final Map<Player, MapTileSubSet> MAP = new LinkedHashMap<Player, MapTileSubSet>();

	private float updateTime = 0f;

	/**
	 * Only for {@link Player}.<br/>
	 * Recentres the tracked area on the player's current tile.
	 * 
	 * @param player
	 */
	public void updateMemory(Player player) {
		// Removing before putting discards any grown or global region, so the player restarts at
		// START_EXTENSION around the new centre.
		this.MAP.remove(player);
		MapTile centre = player.getMapTile();
		ExtendableMapTileSubSet subSet = new ExtendableMapTileSubSet(centre);
		this.MAP.put(
				player,
				subSet);
	}

	/**
	 * Read-only.<br/>
	 * <br/>
	 * Returns a random candidate tile to be filled with NPC.
	 * 
	 * @return
	 */
	public MapTile suggestMapTile() {
		// Works from a snapshot of the keys; each tracked player is equally likely regardless of
		// region size.
		Player[] players = this.MAP.keySet().toArray(
				new Player[0]);
		if (players.length == 0) {
			// no player tracked
			return World.getRandomMapTile();
		} else {
			Player player = players[RANDOM.nextInt(players.length)];
			return this.MAP.get(player).getRandomMapTile();
		}
	}

	@Override
	public void update(float deltaTime) {
		this.updateTime += deltaTime;
		if (this.updateTime > SingletonNPCSuggester.UPDATE_TIME) {
			// Subtracting the step keeps the remainder, but only one step runs per call, however
			// large deltaTime is.
			this.updateTime -= SingletonNPCSuggester.UPDATE_TIME;
			// Iterates over a copy because entries are removed or replaced inside the loop.
			for (Player player : this.MAP.keySet().toArray(
					new Player[0])) {
				if (player.isDead()) {
					this.MAP.remove(player);
				} else {
					MapTileSubSet subSet = this.MAP.get(player);
					// Once MAX_EXTENSION rings are reached, the player's region becomes the whole
					// map.
					if (subSet.getExtension() >= MAX_EXTENSION) {
						this.MAP.put(player, GLOBAL_SUB_SET);
					} else {
						subSet.extend();
					}
				}
			}
		}
	}

	public int getNumberOf(Class<? extends AbstractNPC> type) {
		if (this.EVERY_NPCS.containsKey(type)) {
			return this.EVERY_NPCS.get(type);
		} else {
			return 0;
		}
	}

	public int getNumber() {
		int result = 0;
		// Sums the per-class counts; an empty map gives 0.
		for (Class<? extends AbstractNPC> type : this.EVERY_NPCS.keySet()) {
			result = result + this.getNumberOf(type);
		}
		return result;
	}

	protected void add(Class<? extends AbstractNPC> type) {
		if (this.EVERY_NPCS.containsKey(type)) {
			this.EVERY_NPCS.put(
					type,
					this.EVERY_NPCS.get(type) + 1);
		} else {
			this.EVERY_NPCS.put(
					type,
					1);
		}
	}

	protected void remove(Class<? extends AbstractNPC> type) {
		if (this.EVERY_NPCS.containsKey(type)) {
			this.EVERY_NPCS.put(
					type,
					this.EVERY_NPCS.get(type) - 1);
		} else {
			// A type never added is recorded at 0 rather than going negative.
			this.EVERY_NPCS.put(
					type,
					0);
		}
	}
}
