/*
 * Holds one game session as static state: the map, every entity, per-tile bookkeeping, camera
 * positions for up to two players, screen shakes and bullet time. init builds this state from a
 * parsed map, start makes it active, update runs once per frame to either tick and render the
 * world or drive the pause menu, and destroy kills all entities and clears everything. Entities
 * join through addEntity and leave through removeEntity. Updatable ones are queued and only enter
 * or leave the update list inside tickWorld, which also moves each visible or drawable entity
 * between map tiles after its update. Queries such as trace, path and the vicinity searches read
 * the same map and tile contents.
 */
package game.world;

import controller.PlayerController;

import engine.renderer.RendererWorld;
import engine.ui.Button;
import engine.ui.Container;

import game.entities.AbstractPhysicalObject;
import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Entity;
import game.entities.Hierarchy.Spatial.Visible;
import game.entities.Hierarchy.Tiled;
import game.entities.Hierarchy.Updatable;
import game.entities.Player;
import game.entities.SingletonNPCSuggester;
import game.entities.SingletonSoundscapeManager;
import game.entities.SingletonWorldspawn;
import game.entities.SpawnerBossVersus;
import game.entities.SpawnerPlayer;
import game.entities.utils.MonsterSequence.Monster;
import game.map.GameMap;
import game.map.MapParser;
import game.map.MapTile;
import game.map.NavigationGraph;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadableOrientationReal;
import game.utils.ReadablePositionReal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import main.Configuration;
import main.Statistics;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.ReadableVector2f;

import utils.CircularBuffer;
import utils.LocalisedText;

public final class World
{
	/**
	 * Receives the nanoseconds each active frame spends in Display.update; the three counters
	 * below are rewritten by tickWorld on every tick.
	 */
	public static CircularBuffer debugUpdatePerTick = new CircularBuffer(5);
	public static int debugUpdatableCount = 0;
	public static int debugMonsterCount = 0;
	public static int debugMonsterPercent = 0;
	
	/**
	 * Source for getRandomMapTile.
	 */
	private static Random random = new Random();
	private static GameMap map;
	private static NavigationGraph navGraph;
	private static Container pauseMenu;

	/**
	 * Tiles that did not block physical objects when init ran; filled once per session and cleared
	 * by destroy.
	 */
	private final static ArrayList<MapTile> RANDOM_ACCESS = new ArrayList<>();
	/**
	 * Every entity added and not yet removed; destroy kills whatever is still here.
	 */
	private final static Set<Entity> ALL_ENTITIES = new HashSet<>();
	/**
	 * A LinkedList, so removing entries through the iterator in the middle of a tick costs
	 * constant time.
	 */
	private final static List<Updatable> UPDATABLE_LIST = new LinkedList<>();
	/**
	 * Updatables added since the last merge; buffering them keeps UPDATABLE_LIST unchanged while
	 * tickWorld iterates it.
	 */
	private final static List<Updatable> UPDATABLE_ADDITIONAL = new ArrayList<>();
	/**
	 * Pending removals, applied when the tick loop next reaches each entity.
	 */
	private final static Set<Updatable> UPDATABLE_DELETED = new HashSet<>();
	/**
	 * Tile each visible entity was last registered on, needed to unregister it from that tile
	 * after it moves.
	 */
	private final static Map<Visible, MapTile> VISIBLE_PREVIOUS = new HashMap<>();
	/**
	 * Tiles each drawable entity was last registered on, compared against its new set after every
	 * update.
	 */
	private final static Map<Drawable, Set<MapTile>> DRAWABLE_PREVIOUS = new HashMap<>();
	private final static List<Shake> SHAKES = new ArrayList<>();
	private final static List<BulletTime> BULLET_TIMES = new ArrayList<>();

	/**
	 * Camera state per player: positions are copies of the player's position plus shake offsets,
	 * and orientations hold only the shake angle.
	 */
	private static PlayerController player1Controller;
	private static PositionReal player1Position;
	private static OrientationReal player1Orientation;
	private static PlayerController player2Controller;
	private static PositionReal player2Position;
	private static OrientationReal player2Orientation;
	/**
	 * Multiplier applied to the next frame's deltaTime; tickWorld rebuilds it from the live bullet
	 * times.
	 */
	public static float timeScale = 1f;

	private static SingletonWorldspawn worldspawn;
	private static SingletonSoundscapeManager soundscapeManager;
	private static SingletonNPCSuggester npcSuggester;

	public static Player getPlayer1()
	{
		return worldspawn.getPlayer1();
	}

	public static PlayerController getPlayer1Controller()
	{
		return player1Controller;
	}

	public static ReadablePositionReal getPlayer1Position()
	{
		return player1Position;
	}

	public static ReadableOrientationReal getPlayer1Orientation()
	{
		return player1Orientation;
	}

	public static Player getPlayer2()
	{
		return worldspawn.getPlayer2();
	}

	public static PlayerController getPlayer2Controller()
	{
		return player2Controller;
	}

	public static ReadablePositionReal getPlayer2Position()
	{
		return player2Position;
	}

	public static ReadableOrientationReal getPlayer2Orientation()
	{
		return player2Orientation;
	}

	public static SingletonWorldspawn getWorldspawn()
	{
		return worldspawn;
	}

	public static SingletonNPCSuggester getNPCSuggester()
	{
		return npcSuggester;
	}

	/**
	 * Stays true while inactive or paused; only the gameOver state ends the loop.
	 */
	public static boolean isLooping()
	{
		return gameState != GameState.gameOver;
	}

	public static boolean shouldFullscreen()
	{
		return gameState == GameState.active;
	}

	/**
	 * Expects the static collections to be empty, as destroy leaves them, because RANDOM_ACCESS
	 * and the others are appended to rather than replaced.
	 */
	public static void init(MapParser parser, PlayerController controller1, PlayerController controller2, boolean isVersus)
	{
		gameState = GameState.inactive;

		pauseMenu = new Container();

		// Leaving the pause menu also unmutes the soundscape that tickWorld muted when pausing.
		Button resume = new Button(LocalisedText.getStringFor("menuResume"), 50, 50, 300, 75)
		{
			@Override
			public void onReleased()
			{
				gameState = GameState.active;
				soundscapeManager.setMute(false);
			}
		};
		pauseMenu.addComponent(resume);

		Button quit = new Button(LocalisedText.getStringFor("menuQuit"), 50, 150, 300, 75)
		{
			@Override
			public void onReleased()
			{
				// Setting gameOver makes isLooping return false.
				gameState = GameState.gameOver;
			}
		};
		pauseMenu.addComponent(quit);

		map = parser.getMap();

		List<SpawnerBossVersus> bossSpawners = new ArrayList<>();
		List<SpawnerPlayer> playerSpawners = new ArrayList<>();
		Entity entity;

		// birth() runs in the loop's update clause, so it is called after the body for every
		// entity, spawners included.
		for(Iterator<Entity> iterator = parser.getEntities().iterator(); iterator.hasNext(); entity.birth())
		{
			entity = iterator.next();
			if(entity instanceof SpawnerBossVersus)
			{
				bossSpawners.add((SpawnerBossVersus) entity);
			}
			else if(entity instanceof SpawnerPlayer)
			{
				playerSpawners.add((SpawnerPlayer) entity);
			}
		}

		// Versus games skip the navigation graph. Otherwise a stored graph for the map is read,
		// and when readGraph returns null one is built and written out.
		if(!isVersus)
		{
			navGraph = NavigationGraph.readGraph(map);
			if(navGraph == null)
			{
				navGraph = new NavigationGraph(map);
				navGraph.constructGraph();
				NavigationGraph.writeGraph(navGraph);
			}
		}

		for(MapTile tile : map)
		{
			if(!tile.isBlockingPhysicalObject())
			{
				RANDOM_ACCESS.add(tile);
			}
		}
		// The list never grows after this point, so spare capacity is released.
		RANDOM_ACCESS.trimToSize();

		player1Controller = controller1;
		player2Controller = controller2;
		// NaN until tickWorld copies a live player's position.
		player1Position = new PositionReal(Float.NaN, Float.NaN);
		player1Orientation = new OrientationReal(0f);
		// Player 2's position exists only with a second controller, but its orientation is always
		// created because tickWorld resets it on every tick.
		player2Position = (player2Controller == null) ? null : new PositionReal(Float.NaN, Float.NaN);
		player2Orientation = new OrientationReal(0f);
		
		// Multiplayer is decided by whether a second controller was given.
		worldspawn = new SingletonWorldspawn(bossSpawners.toArray(new SpawnerBossVersus[0]), playerSpawners.toArray(new SpawnerPlayer[0]), controller2 != null, isVersus, map.getName());
		worldspawn.birth();
		
		soundscapeManager = new SingletonSoundscapeManager();
		soundscapeManager.birth();
		
		npcSuggester = new SingletonNPCSuggester();
		npcSuggester.birth();
		
		// Reset because the static field would otherwise carry a slowdown over from the previous
		// session.
		timeScale = 1f;

		RendererWorld.init();
	}

	/**
	 * Must follow init. Resetting lastUpdate keeps loading time out of the first frame's
	 * deltaTime.
	 */
	public static void start()
	{
		gameState = GameState.active;

		if(player1Controller != null)
		{
			player1Controller.start();
		}
		if(player2Controller != null)
		{
			player2Controller.start();
		}
		lastUpdate = System.nanoTime();
	}

	public static void destroy()
	{
		if(player1Controller != null)
		{
			player1Controller.stop();
		}
		if(player2Controller != null)
		{
			player2Controller.stop();
		}
		// Statistics are recorded only for non-versus games.
		if(!worldspawn.isVersus())
		{
			Statistics.updateAndWrite(worldspawn);
		}

		// Iterates over an array copy so the set can change while entities are killed without
		// breaking the loop.
		for(Entity entity : ALL_ENTITIES.toArray(new Entity[0]))
		{
			entity.kill();
		}
		
		map.destroy();
		
		UPDATABLE_LIST.clear();
		UPDATABLE_ADDITIONAL.clear();
		UPDATABLE_DELETED.clear();
		VISIBLE_PREVIOUS.clear();
		DRAWABLE_PREVIOUS.clear();
		RANDOM_ACCESS.clear();
		SHAKES.clear();
		BULLET_TIMES.clear();
		
		map = null;
		navGraph = null;
		pauseMenu = null;
		player1Controller = null;
		player1Position = null;
		player1Orientation = null;
		player2Controller = null;
		player2Position = null;
		player2Orientation = null;
		worldspawn = null;
		soundscapeManager = null;
		npcSuggester = null;

		RendererWorld.destroy();
	}

	private static enum GameState
	{
		inactive, active, paused, gameOver
	};

	/**
	 * Null until the first init, so calling update before then throws NullPointerException at the
	 * switch.
	 */
	private static GameState gameState = null;
	private static long lastUpdate;

	/**
	 * Called once per frame after start; the states set by tickWorld or the pause buttons take
	 * effect on the next call.
	 */
	public static void update()
	{
		switch(gameState)
		{
			case inactive:
			{
				throw new IllegalStateException("Tried updating the world while it's state is inactive.");
			}

			case active:
			{
				// Compute deltaTime
				long nsUpdate = System.nanoTime();
				// The elapsed time is at least 1 ns, scaled by timeScale, then capped at 0.039 s.
				// For example, a 50 ms frame gives 0.025 s at timeScale 0.5, and 0.05 s clipped to
				// 0.039 s at timeScale 1.
				float dtUpdate = timeScale * Math.max(1L, nsUpdate - lastUpdate) / 1e9f;
				lastUpdate = nsUpdate;
				float deltaTime = Math.min(.039f, dtUpdate);

				tickWorld(deltaTime);

				// Render
				RendererWorld.render();

				// Only the time spent in Display.update is recorded.
				long nsEmpty = System.nanoTime();
				Display.update();
				debugUpdatePerTick.add(System.nanoTime() - nsEmpty);

				break;
			}
			case paused:
			{
				tickPause();
				// Render
				GL11.glViewport(0, 0, Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT);
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
				pauseMenu.render();

				Display.update();
				// Refreshed on every paused frame so the first frame after resuming does not count
				// the time spent paused.
				lastUpdate = System.nanoTime();
				Display.sync(Configuration.MENU_FPS);

				// While the window is unfocused the menu loop also sleeps; an interruption just
				// ends the sleep early.
				if(!Display.isActive())
				{
					try
					{
						Thread.sleep(Configuration.MENU_INACTIVE_SLEEP);
					}
					catch(InterruptedException e)
					{
					}
				}

				break;
			}
			case gameOver:
			{
				throw new IllegalStateException("Tried updating the world while his state is gameOver.");
			}
		}
	}

	public static void tickPause()
	{
		long time = System.currentTimeMillis();
		pauseMenu.update(time);
	}

	/**
	 * Runs in this order: state checks, shakes, bullet times, entity updates, camera, soundscape.
	 * A state change made here does not stop the rest of this tick.
	 */
	public static void tickWorld(float deltaTime)
	{
		boolean escapePressed = Keyboard.isKeyDown(Keyboard.KEY_ESCAPE);
		boolean pause1Pressed = player1Controller != null && player1Controller.isPausePressed();
		boolean pause2Pressed = player2Controller != null && player2Controller.isPausePressed();

		// Losing window focus counts as a pause request.
		boolean pause = !Display.isActive() || escapePressed || pause1Pressed || pause2Pressed;

		// Game over wins over every other case. Once the round has ended, a pause request finishes
		// the session and the controllers are deactivated.
		if(worldspawn.isGameOver())
		{
			gameState = GameState.gameOver;
		}
		else if(worldspawn.isEnded())
		{
			if(pause)
			{
				gameState = GameState.gameOver;
			}
			player1Controller.setActive(false);
			if(player2Controller != null)
			{
				player2Controller.setActive(false);
			}
		}
		else if(pause)
		{
			// Pausing mutes the soundscape and requests garbage collection while no gameplay runs.
			gameState = GameState.paused;
			soundscapeManager.setMute(true);
			System.gc();
			System.runFinalization();
		}

		// Update time attribue
		for(Iterator<Shake> iterShakes = SHAKES.iterator(); iterShakes.hasNext();)
		{
			Shake shake = iterShakes.next();
			shake.update(deltaTime);
			if(shake.shouldDelete())
			{
				iterShakes.remove();
			}
		}
		Iterator<BulletTime> iterBulletTimes = BULLET_TIMES.iterator();
		long time = System.currentTimeMillis();
		// Each tick timeScale is rebuilt from 1 as the minimum over live bullet times, so when
		// they overlap the strongest slowdown wins. The value takes effect on the next frame's
		// deltaTime.
		// deltaTime was scaled by the previous value.
		final float deltaTimeScale = timeScale;
		timeScale = 1f;
		for(; iterBulletTimes.hasNext();)
		{
			BulletTime bullet = iterBulletTimes.next();
			if(bullet.isFinished(time))
			{
				iterBulletTimes.remove();
			}
			else
			{
				timeScale = Math.min(timeScale, bullet.getTimeFactor(time));
			}
		}

		// Update monde
		UPDATABLE_LIST.addAll(UPDATABLE_ADDITIONAL);
		UPDATABLE_ADDITIONAL.clear();
		{
			// Entities added during this pass go to UPDATABLE_ADDITIONAL, so this iterator never
			// sees a concurrent change. Those merged just above are updated in this same pass.
			ListIterator<Updatable> iter = UPDATABLE_LIST.listIterator();
			while(iter.hasNext())
			{
				Updatable current = iter.next();
				// A deleted entity is not updated. removeEntityFromMap reads VISIBLE_PREVIOUS and
				// DRAWABLE_PREVIOUS, so it must run before those entries are dropped.
				if(UPDATABLE_DELETED.contains(current))
				{
					iter.remove();
					UPDATABLE_DELETED.remove(current);
					removeEntityFromMap((Entity) current);
					if(current.isSpatialVisible())
					{
						VISIBLE_PREVIOUS.remove(current);
					}
					if(current.isDrawable())
					{
						DRAWABLE_PREVIOUS.remove(current);
					}
				}
				else if(current.isDrawable() || current.isSpatialVisible())
				{
					Visible asVisible = current.isSpatialVisible() ? (Visible) current : null;
					Drawable asDrawable = current.isDrawable() ? (Drawable) current : null;

					// Old tiles are read before the update so that a move can be detected
					// afterwards.
					MapTile oldTile = (asVisible == null) ? null : VISIBLE_PREVIOUS.get(asVisible);
					Set<MapTile> oldTiles = (asDrawable == null) ? null : DRAWABLE_PREVIOUS.get(asDrawable);

					if(current instanceof Player)
					{
						// The player is slowed down less by bullet time than the rest of the world
						float trueDt = deltaTime / deltaTimeScale;
						float bound = BulletTime.MINIMUM_BULLET_TIME_FOR_PLAYER;
						float playerScale = 1f - (1f - timeScale) * (1f - bound);
						current.update(trueDt * playerScale);
					}
					else
					{
						current.update(deltaTime);
					}

					MapTile newTile = (asVisible == null) ? null : asVisible.getMapTile();
					Set<MapTile> newTiles = (asDrawable == null) ? null : asDrawable.getMapTiles();

					// A visible entity that changed tile is moved from its old tile to its new
					// one, and the record is updated.
					if(current.isSpatialVisible() && (oldTile != newTile))
					{
						oldTile.removeVisible(asVisible);
						newTile.addVisible(asVisible);
						VISIBLE_PREVIOUS.put(asVisible, newTile);
					}
					if(current.isDrawable())
					{
						// Set differences in both directions mean tiles present in both sets keep
						// the entity without a remove and re-add.
						for(MapTile tile : oldTiles)
						{
							if(!newTiles.contains(tile))
							{
								tile.removeDrawable(asDrawable);
							}
						}
						for(MapTile tile : newTiles)
						{
							if(!oldTiles.contains(tile))
							{
								tile.addDrawable(asDrawable);
							}
						}
						DRAWABLE_PREVIOUS.put(asDrawable, newTiles);
					}

					asVisible = null;
					asDrawable = null;
					oldTile = null;
					oldTiles = null;
					newTile = null;
					newTiles = null;
				}
				else
				{
					// Updatables that are neither drawable nor visible only need updating.
					current.update(deltaTime);
				}
			}
			debugUpdatableCount = UPDATABLE_LIST.size();
			debugMonsterCount = World.getNPCSuggester().getNumber();
			if(World.getWorldspawn().getSequence() != null)
			{
				int currentMonsterNumber = 0, currentMonsterMax = 0;
				for(Monster monster : Monster.values())
				{
					currentMonsterNumber += World.getNPCSuggester().getNumberOf(monster.CLASS);
					currentMonsterMax += World.getWorldspawn().getSequence().getNumber()[monster.ordinal()];
				}
				// Total live monsters over the total in the sequence, across every Monster kind;
				// for example, 30 of 120 gives 25.
				debugMonsterPercent = (int) ((float) currentMonsterNumber / (float) currentMonsterMax * 100f);
			}
		}

		// Update player position
		Player player1 = worldspawn.getPlayer1();
		Player player2 = worldspawn.getPlayer2();
		if(player1 != null)
		{
			player1Position.setPosition(player1.getPos());
		}
		if(player2 != null)
		{
			player2Position.setPosition(player2.getPos());
		}

		// Orientation restarts at zero each tick. Each shake then reads the position already
		// shifted by the shakes before it.
		player1Orientation.setRadian(0f);
		player2Orientation.setRadian(0f);
		for(Shake shake : SHAKES)
		{
			if(player1 != null)
			{
				player1Position.translate(shake.getOffset(player1Position));
				player1Orientation.addRadian(shake.getAngle(player1Position));
			}
			if(player2 != null)
			{
				player2Position.translate(shake.getOffset(player2Position));
				player2Orientation.addRadian(shake.getAngle(player2Position));
			}
		}

		// Update soudscape
		int xSound1 = player1Position.getTileX();
		int ySound1 = player1Position.getTileY();
		soundscapeManager.set1(map.getMapTile(xSound1, ySound1).getSoundscape());
		if(worldspawn.isMultiplayer())
		{
			int xSound2 = player2Position.getTileX();
			int ySound2 = player2Position.getTileY();
			soundscapeManager.set2(map.getMapTile(xSound2, ySound2).getSoundscape());
		}
	}

	/**
	 * Current tiles are recorded first because addEntityToMap reads them from the two maps.
	 * Updatables enter the update loop only at the next merge.
	 */
	public static void addEntity(Entity entity)
	{
		if(entity.isSpatialVisible())
		{
			Visible asVisible = (Visible) entity;
			VISIBLE_PREVIOUS.put(asVisible, asVisible.getMapTile());
			asVisible = null;
		}
		if(entity.isDrawable())
		{
			Drawable asDrawable = (Drawable) entity;
			DRAWABLE_PREVIOUS.put(asDrawable, asDrawable.getMapTiles());
			asDrawable = null;
		}
		if(entity.isUpdatable())
		{
			Updatable asUpdatable = (Updatable) entity;
			UPDATABLE_ADDITIONAL.add(asUpdatable);
			asUpdatable = null;
		}

		addEntityToMap(entity);
		ALL_ENTITIES.add(entity);
	}

	/**
	 * Updatables leave their tiles later, inside the tick loop; other entities leave immediately.
	 * ALL_ENTITIES drops the entity at once either way.
	 */
	public static void removeEntity(Entity entity)
	{
		if(entity.isUpdatable())
		{
			UPDATABLE_DELETED.add((Updatable) entity);
		}
		else
		{
			removeEntityFromMap(entity);
		}
		ALL_ENTITIES.remove(entity);
	}

	/**
	 * A visible entity is never put in a tile's tiled slot, even if it is also tiled.
	 */
	private static void addEntityToMap(Entity entity)
	{
		boolean DRAWABLE = entity.isDrawable();
		boolean VISIBLE = entity.isSpatialVisible();
		boolean TILED = entity.isTiled();

		if(DRAWABLE)
		{
			Drawable drawableEntity = (Drawable) entity;
			for(MapTile tile : DRAWABLE_PREVIOUS.get(drawableEntity))
			{
				tile.addDrawable(drawableEntity);
			}
			drawableEntity = null;
		}
		if(VISIBLE)
		{
			Visible visibleEntity = (Visible) entity;
			VISIBLE_PREVIOUS.get(visibleEntity).addVisible(visibleEntity);
			visibleEntity = null;
		}
		else if(TILED)
		{
			Tiled tiledEntity = (Tiled) entity;
			MapTile tile = getMapTile(tiledEntity.getTileX(), tiledEntity.getTileY());
			if(tile.getTiled() != null)
			{
				// Each tile holds one tiled entity, so an existing one is removed first. If that
				// entity is updatable its slot cleanup is deferred, and the identity check in
				// removeEntityFromMap keeps the newcomer in place.
				removeEntity(tile.getTiled());
			}
			tile.setTiled(tiledEntity);
			tiledEntity = null;
			tile = null;
		}
	}

	/**
	 * Relies on VISIBLE_PREVIOUS and DRAWABLE_PREVIOUS still holding the entity's tiles.
	 */
	private static void removeEntityFromMap(Entity entity)
	{
		boolean DRAWABLE = entity.isDrawable();
		boolean VISIBLE = entity.isSpatialVisible();
		boolean TILED = entity.isTiled();

		if(DRAWABLE)
		{
			Drawable drawableEntity = (Drawable) entity;
			for(MapTile tile : DRAWABLE_PREVIOUS.get(drawableEntity))
			{
				tile.removeDrawable(drawableEntity);
			}
			drawableEntity = null;
		}
		if(VISIBLE)
		{
			Visible visibleEntity = (Visible) entity;
			VISIBLE_PREVIOUS.get(visibleEntity).removeVisible(visibleEntity);
			visibleEntity = null;
		}
		else if(TILED)
		{
			Tiled tiledEntity = (Tiled) entity;
			MapTile tile = getMapTile(tiledEntity.getTileX(), tiledEntity.getTileY());
			// A tiled entity placed since on the same tile stays.
			if(tile.getTiled() == tiledEntity)
			{
				tile.unsetTiled();
			}
			tiledEntity = null;
			tile = null;
		}
	}

	public static GameMap getMap()
	{
		return map;
	}

	/**
	 * The vicinity searches treat a null result as no tile.
	 */
	public static MapTile getMapTile(int x, int y)
	{
		return map.getMapTile(x, y);
	}

	public static MapTile getMapTile(ReadablePositionReal pos)
	{
		int tileX = pos.getTileX();
		int tileY = pos.getTileY();
		return getMapTile(tileX, tileY);
	}

	/**
	 * Same as the full overload, with nothing excluded.
	 */
	public static List<TraceResult> trace(ReadablePositionReal start, ReadableVector2f vector, boolean blockedByBlockingPhysicalObject, boolean blockedByBlockingBullet, boolean blockedByWall, boolean botherWithPhysicalObject, boolean stopToFirstPhysicalObject)
	{
		Set<? extends AbstractPhysicalObject> emptySet = Collections.emptySet();
		List<Class<? extends AbstractPhysicalObject>> emptyList = Collections.emptyList();
		return trace(start, vector, blockedByBlockingPhysicalObject, blockedByBlockingBullet, blockedByWall, botherWithPhysicalObject, stopToFirstPhysicalObject, emptySet, emptyList);
	}

	public static List<TraceResult> trace(ReadablePositionReal start, ReadableVector2f vector, boolean blockedByBlockingPhysicalObject, boolean blockedByBlockingBullet, boolean blockedByWall, boolean botherWithPhysicalObject, boolean stopToFirstPhysicalObject, Set<? extends AbstractPhysicalObject> dontBotherWith, List<Class<? extends AbstractPhysicalObject>> dontBotherFrom)
	{
		return new Tracer(start, vector, blockedByBlockingPhysicalObject, blockedByBlockingBullet, blockedByWall, botherWithPhysicalObject, stopToFirstPhysicalObject, dontBotherWith, dontBotherFrom).trace();
	}

	public static MapTile[] path(MapTile start, MapTile end)
	{
		return navGraph.getPath(start, end);
	}

	/**
	 * Collects physical objects from the 3x3 block of tiles around the position's tile.
	 */
	public static List<AbstractPhysicalObject> getPhysicalObjectInVicinity(ReadablePositionReal pos)
	{
		List<AbstractPhysicalObject> resultat = new ArrayList<>();
		MapTile centre = getMapTile(pos.getTileX(), pos.getTileY());
		for(int x = centre.getX() - 1; x <= centre.getX() + 1; x++)
		{
			for(int y = centre.getY() - 1; y <= centre.getY() + 1; y++)
			{
				MapTile tile = getMapTile(x, y);
				if(tile != null)
				{
					tile.fillWithPhysicalObject(resultat);
				}
			}
		}
		return resultat;
	}

	public static List<AbstractPhysicalObject> getPhysicalObjectAround(ReadablePositionReal pos, float radius)
	{
		List<AbstractPhysicalObject> resultat = new ArrayList<>();
		MapTile centre = getMapTile(pos.getTileX(), pos.getTileY());
		// Radius rounded up plus one tile of margin; radius 1.2 gives diff 3, a 7x7 block.
		int diff = (int) Math.ceil(radius) + 1;
		for(int x = centre.getX() - diff; x <= centre.getX() + diff; x++)
		{
			for(int y = centre.getY() - diff; y <= centre.getY() + diff; y++)
			{
				MapTile tile = getMapTile(x, y);
				if(tile != null)
				{
					for(Visible visible : tile.getVisibleList())
					{
						if(visible instanceof AbstractPhysicalObject)
						{
							AbstractPhysicalObject object = (AbstractPhysicalObject) visible;
							// Squared distance is compared with the squared sum of both radii,
							// which avoids a square root.
							float squaredRadius = radius + object.RADIUS;
							squaredRadius *= squaredRadius;

							if(PositionReal.squaredDistance(pos, object.getPos()) < squaredRadius)
							{
								resultat.add(object);
							}
						}
					}
				}
			}
		}
		return resultat;
	}

	/**
	 * Uses fov as the search radius and keeps an object only when the trace toward it, with walls
	 * always blocking, returns no result.
	 */
	public static List<AbstractPhysicalObject> getPhysicalObjectAroundLOS(ReadablePositionReal pos, float fov, boolean blockedByPhysicalObject, boolean blockedByBullet)
	{
		List<AbstractPhysicalObject> resultat = getPhysicalObjectAround(pos, fov);
		for(Iterator<AbstractPhysicalObject> iter = resultat.iterator(); iter.hasNext();)
		{
			AbstractPhysicalObject object = iter.next();
			ReadableVector2f vector = PositionReal.vector(pos, object.getPos());
			List<TraceResult> trace = World.trace(pos, vector, blockedByPhysicalObject, blockedByBullet, true, false, false);
			if(!trace.isEmpty())
			{
				iter.remove();
			}
		}
		return resultat;
	}

	/**
	 * Box test in whole tiles: with demiTilePerLine 10 and the player on tile x 50, tiles 40 to 60
	 * inclusive pass. Player 2 is checked only in multiplayer.
	 */
	public static boolean isOnScreen(ReadablePositionReal pos)
	{
		int tileX = pos.getTileX();
		int tileY = pos.getTileY();
		if(	tileX <= player1Position.getTileX() + RendererWorld.demiTilePerLine &&
			tileX >= player1Position.getTileX() - RendererWorld.demiTilePerLine &&
			tileY <= player1Position.getTileY() + RendererWorld.demiTilePerColumn &&
			tileY >= player1Position.getTileY() - RendererWorld.demiTilePerColumn)
		{
			return true;
		}
		if(	worldspawn.isMultiplayer() &&
			tileX <= player2Position.getTileX() + RendererWorld.demiTilePerLine &&
			tileX >= player2Position.getTileX() - RendererWorld.demiTilePerLine &&
			tileY <= player2Position.getTileY() + RendererWorld.demiTilePerColumn &&
			tileY >= player2Position.getTileY() - RendererWorld.demiTilePerColumn)
		{
			return true;
		}
		return false;
	}

	/**
	 * Picks uniformly and retries while the chosen tile blocks physical objects. An empty list
	 * makes nextInt throw IllegalArgumentException.
	 */
	public static MapTile getRandomMapTile()
	{
		MapTile resultat = RANDOM_ACCESS.get(random.nextInt(RANDOM_ACCESS.size()));
		if(resultat.isBlockingPhysicalObject())
		{
			return getRandomMapTile();
		}
		return resultat;
	}

	public static void shake(float x, float y, float amplitude, float amplitudeRadian, float rolloffDistance, float rolloffTime, float life, float period)
	{
		SHAKES.add(new Shake(new PositionReal(x, y), amplitude, amplitudeRadian, rolloffDistance, rolloffTime, life, period));
	}

	public static void shake(ReadablePositionReal epicenter, float amplitude, float amplitudeRadian, float rolloffDistance, float rolloffTime, float life, float period)
	{
		SHAKES.add(new Shake(epicenter, amplitude, amplitudeRadian, rolloffDistance, rolloffTime, life, period));
	}

	/**
	 * The start time uses currentTimeMillis, the same clock tickWorld passes to isFinished and
	 * getTimeFactor.
	 */
	public static void bulletTime(float timeFactor, float fadeIn, float period, float fadeOut)
	{
		BULLET_TIMES.add(new BulletTime(System.currentTimeMillis(), timeFactor, fadeIn, period, fadeOut));
		BulletTime.ACTIVATION_SOUND.play(0, false, 1f, 1f);
	}

	/**
	 * These three helpers delegate straight to the current map.
	 */
	public static boolean isBlockingPhysicalObject(int x, int y)
	{
		return map.isBlockingPhysicalObject(x, y);
	}

	public static boolean isBlockingBullet(int x, int y)
	{
		return map.isBlockingBullet(x, y);
	}

	public static boolean isWall(int x, int y)
	{
		return map.isWall(x, y);
	}

	/**
	 * Never instantiated; all members are static.
	 */
	private World()
	{
	}
}
