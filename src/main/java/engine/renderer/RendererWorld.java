/*
 * Draws each frame of the game world and its HUD through static methods and static state. init
 * derives screen metrics and tile counts from the display or the configured window, builds
 * framebuffers and a background renderer when they are supported and low FX is off, and sets a
 * projection scaled to meters; it must run before render, and destroy releases the framebuffers.
 * render clears the framebuffers, sets one viewport per player and, for each view, runs the
 * private scene pass followed by renderHud. The scene pass gathers drawables and tiles around the
 * view into shared static lists, draws them in priority order with shadow, occlusion, metaball,
 * refraction and desaturation steps placed at fixed priorities, then empties those lists so the
 * next view starts from empty ones.
 */
package engine.renderer;

import static org.lwjgl.opengl.GL11.*;

import controller.PlayerController;

import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.AbstractPhysicalObject;
import game.entities.AbstractSpell;
import game.entities.Hierarchy.Drawable;
import game.entities.ItemGem;
import game.entities.ItemMana;
import game.entities.Player;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadableOrientationReal;
import game.utils.ReadablePositionReal;
import game.world.Choice;
import game.world.World;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import main.Configuration;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

import utils.CircularBuffer;
import utils.FontEnum;
import utils.LocalisedText;

/**
 * Holds no instance state; every member is static and the private constructor at the bottom keeps
 * the class from being created.
 */
public final class RendererWorld {

	/**
	 * Scale of the occlusion projection cast behind walls.
	 * */
	private static final float FOV_SIZE = 128;

	/**
	 * Store array of drawable prority to avoid object creation (values()
	 * clone).
	 * */
	private static final Drawable.Priority[] PRIORITIES = Drawable.Priority.values();

	/**
	 * Avoid object creation.
	 * */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy, K:mm a", Locale.US);

	/**
	 * Size of a tile shadow.
	 * */
	private static final float SHADOW_SIZE = 0.5f;

	/**
	 * Coordinate, in drawCorner's tile-center frame, where the shadow gradients reach full
	 * transparency; at 0 those vertices sit on the tile center.
	 */
	private static final float LIGHT_SIZE = 0f;

	/**
	 * Size of a shadow corner.
	 * */
	private static final float CORNER_LIGHT_SIZE = 0.5f - (float) Math.sqrt(0.5f * 0.25f);

	/**
	 * Texture to apply for the shadow cone, corner shadow, and plain shadow.
	 * */
	private static final Texture SHADOW_IN = TextureTable.get("engine/shadow_in");
	/**
	 * SHADOW_IN is used where both sides of a corner block, SHADOW_PLAIN where one side blocks and
	 * SHADOW_OUT where only the diagonal does.
	 */
	private static final Texture SHADOW_OUT = TextureTable.get("engine/shadow_out");
	private static final Texture SHADOW_PLAIN = TextureTable.get("engine/shadow_plain");

	/**
	 * Wall bullet geometry for some shadow rendering.
	 * */
	private static final float BLOCK_BULLET_WIDTH = 0.25f;

	/**
	 * Opacity of the tile shadow.
	 * */
	private static final float SHADOW_VALUE = 0.95f;

	/**
	 * GLOW texture saved here to avoid useless-reloading.
	 * */
	private static final Texture GLOW_EXPO = TextureTable.get("engine/glow_expo_alpha");

	/**
	 * One shared orientation handed to every object shadow instead of the object's own, so all
	 * shadow quads get the same rotation.
	 */
	private static final ReadableOrientationReal SHADOW_ORIENT = new OrientationReal();

	/**
	 * Half-extent of an object's shadow quad relative to its radius; a radius of 0.5 gives a quad
	 * spanning 1.4 meters each way.
	 */
	private static final float SHADOW_SIZE_MULTIPLIER = 1.4f;

	/**
	 * Alpha 150 of 255 keeps object shadows partly see-through.
	 */
	private static final ReadableColor SHADOW_COLOR = new Color(0, 0, 0, 150);

	private static final ReadableColor BACKGROUND_COLOR = new Color(10, 20, 30);

	private static final ReadableColor BACKGROUND_LAYER_COLOR = new Color(0, 5, 10);

	private static final Texture BACKGROUND_LAYER_TEXTURE = TextureTable.get("ui/mask");

	/**
	 * Fill written over the whole refraction map before refracting drawables draw into it, so
	 * pixels they leave untouched carry this value into the refraction shader.
	 */
	private static final ReadableColor REFRACTION_NEUTRAL_COLOR = new Color(127, 127, 0, 255);

	/**
	 * Bound to texture unit 1 while the metaball buffer is drawn through the metaball shader.
	 */
	private static final Texture METABALL_WARP = TextureTable.get("effects/mana_warp");

	/**
	 * Number of distinct drawables gathered in the latest scene pass, shown by the debug HUD.
	 */
	private static int debugDrawableCount = 0;
	/**
	 * Last 20 per-frame FPS samples; the debug HUD shows their average from getMoyenne.
	 */
	private static CircularBuffer debugFPSCount = new CircularBuffer(20);
	/**
	 * -1 marks that no frame has been timed yet, so the first call to render records a time
	 * without adding a sample.
	 */
	private static long debugFPSLastMS = -1;


	/**
	 * Drawable entity are all store there prior to the drawing.
	 * */
	private static final EnumMap<Drawable.Priority, List<Drawable>> PRIORITY_MAP;

	/**
	 * Avoid duplicate checked drawable.
	 * */
	private static final Set<Drawable> CHECKED_ENTITIES;

	/**
	 * Temp list for tile display
	 * */
	private static final List<RendererQuad> TILES_TO_DRAW;

	/**
	 * Temp list for wall occlusion
	 * */
	private static final List<MapTile> WALL_TO_DRAW;

	/**
	 * Temp list for tiles blocking physical objects
	 * */
	private static final List<MapTile> BLOCK_OBJECTS_TO_DRAW;

	/**
	 * Temp list for tiles blocking bullets
	 * */
	private static final List<MapTile> BLOCK_BULLETS_TO_DRAW;

	/**
	 * Temp list for tiles receiving a shadow
	 * */
	private static final List<MapTile> SHADOWED_TILES;

	/**
	 * Temp list for physical objects casting a shadow
	 * */
	private static final List<AbstractPhysicalObject> SHADOWED_OBJECTS;

	static {
		// Initiate EnumMap.
		PRIORITY_MAP = new EnumMap<Drawable.Priority, List<Drawable>>(Drawable.Priority.class);
		// Every priority gets its list here, so the scene pass can call PRIORITY_MAP.get for any
		// priority without a null check; the lists are reused and only cleared, never replaced.
		for (final Drawable.Priority priority : PRIORITIES) {
			PRIORITY_MAP.put(priority, new ArrayList<Drawable>());
		}
		CHECKED_ENTITIES = new HashSet<Drawable>();
		TILES_TO_DRAW = new ArrayList<RendererQuad>();
		WALL_TO_DRAW = new ArrayList<MapTile>();
		BLOCK_OBJECTS_TO_DRAW = new ArrayList<MapTile>();
		BLOCK_BULLETS_TO_DRAW = new ArrayList<MapTile>();
		SHADOWED_TILES = new ArrayList<MapTile>();
		SHADOWED_OBJECTS = new ArrayList<AbstractPhysicalObject>();
	}

	/**
	 * Screen metrics in pixels, set by init; demi and quarter values are integer halves, so a
	 * width of 1366 gives demiWidth 683 and quarterWidth 341.
	 */
	private static int width;
	private static int demiWidth;
	private static int quarterWidth;
	private static int height;
	private static int demiHeight;
	private static int pixelPerMeter;
	/**
	 * Tiles that fit across and down one view, plus 2; the demi values are integer halves that
	 * bound the scan window around the viewer in the scene pass.
	 */
	public static int tilePerLine;
	public static int tilePerColumn;
	public static int demiTilePerLine;
	public static int demiTilePerColumn;

	/**
	 * Left null by init when framebuffers or shaders are unsupported or low FX is on; every use in
	 * this class sits behind a null check or a flag derived from one.
	 */
	public static BackgroundRenderer backgroundRenderer;
	public static FrameBuffer backgroundBuffer;
	public static FrameBuffer genericBufferScene;
	public static FrameBuffer metaballBuffer;
	public static FrameBuffer refractionBufferMap;
	public static FrameBuffer refractionBufferScene;

	/**
	 * Remembers whether F12 was down on the previous frame, so holding the key takes one
	 * screenshot instead of one per frame.
	 */
	private static boolean lastScreenshot = false;

	/**
	 * Temp vector for commodity
	 * */
	private static final Vector2f VECTOR1 = new Vector2f();
	/**
	 * Scratch vectors reused by renderOcclusion for the projected corner offsets; they hold no
	 * state between calls.
	 */
	private static final Vector2f VECTOR2 = new Vector2f();
	private static final Vector2f VECTOR3 = new Vector2f();

	public static final ReadableColor SCORE_COEFF_COLOR = new Color(177, 41, 84);
	private static final ReadableColor HUD_SELECTION_UNPRESSED = new Color(255, 255, 255, 100);
	private static final ReadableColor HUD_SELECTION_PRESSED = new Color(255, 255, 255, 255);

	/**
	 * Side of the HUD clock in pixels; the clock is centered half this size below the top edge.
	 */
	private static final int HUD_CLOCK_SIZE = 64;
	private static final Texture HUD_CLOCK_BACKGROUND = TextureTable.get("ui/hud_clock_background");
	private static final Texture HUD_CLOCK_MINUTES = TextureTable.get("ui/hud_clock_minutes");
	private static final Texture HUD_CLOCK_SECONDS = TextureTable.get("ui/hud_clock_seconds");

	private static final int HUD_HEART_WIDTH = 100;
	private static final int HUD_HEART_WIDTH_GLOW = 100;
	private static final Texture HUD_HEART_ACTIVE = TextureTable.get("ui/hud_heart_active");
	private static final Texture HUD_HEART_INACTIVE = TextureTable.get("ui/hud_heart_inactive");
	private static final Texture HUD_HEART_GLOW = TextureTable.get("engine/glow_expo_alpha");
	private static final Color HUD_HEART_COLOR = new Color(255, 255, 255);
	private static final Color HUD_HEART_GLOW_COLOR = new Color(100, 60, 230);
	private static final Texture HUD_GAUGE_EXTERIOR = TextureTable.get("ui/hud_gauge_exterior");
	private static final Texture HUD_GAUGE_INTERIOR = TextureTable.get("ui/hud_gauge_interior");
	private static final Texture HUD_GAUGE_MARK = TextureTable.get("ui/hud_gauge_mark");
	private static final Texture HUD_GAUGE_LIMIT = TextureTable.get("ui/hud_gauge_limit");
	private static final ReadableColor HUD_LIFE_COLOR = new Color(177, 41, 84);
	private static final ReadableColor HUD_MANA_COLOR = new Color(100, 60, 230);
	/**
	 * Gauge radius and center in pixels from the view's bottom-left corner; player 2's center is
	 * mirrored to demiWidth - 70. START_ANGLE is the degree where player 1's arcs begin.
	 */
	private static final int HUD_GAUGE_RADIUS = 80;
	private static final int HUD_GAUGE_CENTERX = 70;
	private static final int HUD_GAUGE_CENTERY = 66;
	private static final float START_ANGLE = 350;

	private static final int HUD_SPELL_BORDER_SIZE = 160;
	private static final int HUD_SPELL_ICON_SIZE = 32;
	private static final int HUD_SPELL_ICON_SIZE_WHEEL = 40;
	private static final int HUD_SPELL_BAR_OFFSETX = 155;
	private static final int HUD_SPELL_BAR_WIDTH = 52;
	private static final int HUD_SPELL_BAR_OFFSETY = 35;
	private static final ReadableColor HUD_SPELL_CANT = new Color(230, 50, 100);
	private static final ReadableColor HUD_SPELL_BORDER_SELECTED = new Color(255, 255, 255, 80);
	private static final ReadableColor HUD_SPELL_BORDER_NORMAL = new Color(100, 60, 230, 70);
	private static final Texture HUD_SPELL_BORDER = TextureTable.get("ui/hud_spells_border");

	private static final Color HUD_DAMAGE_COLOR = new Color(255, 0, 0);
	private static final Texture HUD_DAMAGE_TEXTURE = TextureTable.get("ui/mask");

	/**
	 * Cooldown above which the spell icon shows the remaining time.
	 * */
	private static final float GRAPHICAL_COOLDOWN = 10;


	/**
	 * Reads the display mode, the configuration and the world spawn and map, so those must be
	 * ready first; it must also run before render, which relies on the metrics, tile counts and
	 * projection set here.
	 */
	public static void init() {

		if (Configuration.shouldFullscreen()) {
			width = Display.getDisplayMode().getWidth();
			demiWidth = width / 2;
			quarterWidth = demiWidth / 2;
			height = Display.getDisplayMode().getHeight();
			demiHeight = height / 2;
			// Fullscreen fixes the vertical scale: a 1080-pixel-high display gives 1080 / 22 = 49
			// pixels per meter, so about 22 meters fit from bottom to top.
			pixelPerMeter = height / 22;
		} else {
			width = Configuration.MENU_WIDTH;
			demiWidth = width / 2;
			quarterWidth = demiWidth / 2;
			height = Configuration.MENU_HEIGHT;
			demiHeight = height / 2;
			// Windowed mode fixes the horizontal scale instead: a width of 1280 gives 1280 / 29 =
			// 44 pixels per meter.
			pixelPerMeter = width / 29;
		}
		// Plus 2, it might be easier (avoid a mod in calculation).
		if (World.getWorldspawn().isMultiplayer()) {
			// In split screen each view is only half the window wide; with a 1920 width and 49
			// pixels per meter that is 960 / 49 + 2 = 21 tiles instead of 41.
			tilePerLine = demiWidth / pixelPerMeter + 2;
		} else {
			tilePerLine = width / pixelPerMeter + 2;
		}
		tilePerColumn = height / pixelPerMeter + 2;
		// Integer halves; the scan from center - demi to center + demi inclusive covers 2 * demi +
		// 1 tiles, so 41 tiles per line gives demiTilePerLine 20 and 41 scanned columns.
		demiTilePerLine = tilePerLine / 2;
		demiTilePerColumn = tilePerColumn / 2;

		if (FrameBuffer.isSupported() && ShaderEnum.isSupported() && !Configuration.isLowFXEnabled) {
			// The map's gameplay hash is passed to the background renderer together with the
			// half-size of one view in meters, which uses quarterWidth in split screen because
			// each view is demiWidth wide.
			final long hash = World.getMap().hashCodeGameplay();
			if (World.getWorldspawn().isMultiplayer()) {
				backgroundRenderer = new BackgroundRenderer(hash, (float) quarterWidth / pixelPerMeter, (float) demiHeight
						/ pixelPerMeter);
			} else {
				backgroundRenderer = new BackgroundRenderer(hash, (float) demiWidth / pixelPerMeter, (float) demiHeight
						/ pixelPerMeter);
			}
			// All five buffers are full window size; the last argument hands the split-screen flag
			// to FrameBuffer.
			backgroundBuffer = new FrameBuffer(width, height, false, World.getWorldspawn().isMultiplayer());
			genericBufferScene = new FrameBuffer(width, height, false, World.getWorldspawn().isMultiplayer());
			metaballBuffer = new FrameBuffer(width, height, true, World.getWorldspawn().isMultiplayer());
			refractionBufferMap = new FrameBuffer(width, height, false, World.getWorldspawn().isMultiplayer());
			refractionBufferScene = new FrameBuffer(width, height, false, World.getWorldspawn().isMultiplayer());
		} else {
			backgroundRenderer = null;
			backgroundBuffer = null;
			genericBufferScene = null;
			metaballBuffer = null;
			refractionBufferMap = null;
			refractionBufferScene = null;
		}

		// The projection is centered on the origin with one view's pixel size and then scaled so
		// one unit is one meter; a 1920 by 1080 single view at 49 pixels per meter shows about
		// ±19.6 by ±11 meters around the viewer.
		glMatrixMode(GL_PROJECTION);
		glLoadIdentity();
		if (World.getWorldspawn().isMultiplayer()) {
			glOrtho(-quarterWidth, quarterWidth, -demiHeight, demiHeight, -1, 1);
		} else {
			glOrtho(-demiWidth, demiWidth, -demiHeight, demiHeight, -1, 1);
		}
		glScalef(pixelPerMeter, pixelPerMeter, 1);
		glMatrixMode(GL_MODELVIEW);
	}

	/**
	 * Destroys each framebuffer that exists and drops the background renderer; the buffer fields
	 * keep their references, and init is what builds new ones for a later session.
	 */
	public static void destroy() {
		backgroundRenderer = null;
		if (backgroundBuffer != null) {
			backgroundBuffer.destroy();
		}
		if (genericBufferScene != null) {
			genericBufferScene.destroy();
		}
		if (metaballBuffer != null) {
			metaballBuffer.destroy();
		}
		if (refractionBufferMap != null) {
			refractionBufferMap.destroy();
		}
		if (refractionBufferScene != null) {
			refractionBufferScene.destroy();
		}
	}

	/**
	 * Draws one whole frame: times it, clears the framebuffers, renders each player's view and
	 * HUD, then polls the screenshot key.
	 */
	public static void render() {

		// Calculating FPS
		final long currentMS = System.currentTimeMillis();
		// The sample is instantaneous FPS from the gap since the last frame; a 16 ms gap adds 1000
		// / 16 = 62.5.
		if (debugFPSLastMS != -1) {
			final long delta = currentMS - debugFPSLastMS;
			debugFPSCount.add(1000f / (float) delta);
		}
		debugFPSLastMS = currentMS;

		// Clean framebuffer
		if (backgroundBuffer != null) {
			// Each buffer that exists is cleared once per frame, before any view draws into it.
			backgroundBuffer.clear();
		}
		if (genericBufferScene != null) {
			genericBufferScene.clear();
		}
		if (metaballBuffer != null) {
			metaballBuffer.clear();
		}
		if (refractionBufferMap != null) {
			refractionBufferMap.clear();
		}
		if (refractionBufferScene != null) {
			refractionBufferScene.clear();
		}

		// Render game.
		final ReadablePositionReal posPlayer1, posPlayer2;
		final ReadableOrientationReal orientPlayer1, orientPlayer2;
		if (World.getWorldspawn().isMultiplayer()) {
			posPlayer1 = World.getPlayer1Position();
			orientPlayer1 = World.getPlayer1Orientation();
			posPlayer2 = World.getPlayer2Position();
			orientPlayer2 = World.getPlayer2Orientation();
			// The window is cleared once, then player 1 draws in the left half and player 2 in the
			// right half; each HUD is drawn right after its own scene so it shares that view's
			// viewport.
			glClear(GL_COLOR_BUFFER_BIT);
			glViewport(0, 0, demiWidth, height);
			render(posPlayer1, orientPlayer1, true, World.getPlayer1());
			renderHud(true, World.getPlayer1());
			glViewport(demiWidth, 0, demiWidth, height);
			render(posPlayer2, orientPlayer2, false, World.getPlayer2());
			renderHud(false, World.getPlayer2());
		} else {
			posPlayer1 = World.getPlayer1Position();
			orientPlayer1 = World.getPlayer1Orientation();
			glClear(GL_COLOR_BUFFER_BIT);
			glViewport(0, 0, width, height);
			render(posPlayer1, orientPlayer1, true, World.getPlayer1());
			renderHud(true, World.getPlayer1());
		}

		// Screenshot
		if (Keyboard.isKeyDown(Keyboard.KEY_F12)) {
			// Only the frame where F12 goes from up to down takes a screenshot; the flag is
			// updated every frame whether or not one was taken.
			if (!lastScreenshot) {
				// Screenshot
				new Screenshoter(width, height, World.getMap().getName()).run();
			}
			lastScreenshot = true;
		} else {
			lastScreenshot = false;
		}

	}

	/**
	 * Scene pass for one view. It sets the view transform, renders the background into its buffer,
	 * scans the tiles around positionToRender to fill the static lists, draws everything in
	 * priority order with the framebuffer effects switched in at fixed priorities, and clears the
	 * lists before returning. playerToRenderFrom may be null, in which case positionToRender is
	 * used where the player's position would be.
	 */
	private static void render(final ReadablePositionReal positionToRender, final ReadableOrientationReal orientToRender,
			final boolean isPlayer1, final Player playerToRenderFrom) {
		glLoadIdentity();

		final boolean useBackground = backgroundRenderer != null && backgroundBuffer != null;

		// Early out if no partie has been started.
		if (!World.getWorldspawn().isStarted() && useBackground) {
			// Before the game starts only the background is drawn, at the origin: in split screen
			// player 1's view is shifted right by a quarter of the window width in meters and
			// player 2's left by the same amount, and a single view is not shifted. Returning here
			// skips the gathering, so the static lists stay empty.
			if (!isPlayer1) {
				glTranslatef(-demiWidth / (float) pixelPerMeter, 0, 0);
			}
			if (World.getWorldspawn().isMultiplayer()) {
				glTranslatef(demiWidth / (float) pixelPerMeter * 0.5f, 0, 0);
			}
			backgroundRenderer.render(new PositionReal());
			return;
		}

		// Rotate and position the current view.
		glRotatef(orientToRender.degree(), 0, 0, 1);
		// OpenGL applies the last call first to each vertex, so world points are first moved so
		// the viewer sits at the origin and then rotated about it by the view's orientation.
		glTranslatef(-positionToRender.getX(), -positionToRender.getY(), 0);

		// Render background if possible.
		if (useBackground) {
			// The background goes into backgroundBuffer rather than onto the screen; at
			// priorityRefraction that buffer textures the wall occlusion through the background
			// shader.
			backgroundBuffer.startRendering();

			// Cannot use the call on world coordinate, because they might
			// be
			// cut off by the currently rotated viewport.
			if (World.getWorldspawn().isMultiplayer()) {
				RendererQuad.renderOnViewport(0, 0, demiWidth, height, null, BACKGROUND_COLOR);
				RendererQuad.renderOnViewport(0, 0, demiWidth, height, BACKGROUND_LAYER_TEXTURE, BACKGROUND_LAYER_COLOR);
			} else {
				RendererQuad.renderOnViewport(0, 0, width, height, null, BACKGROUND_COLOR);
				RendererQuad.renderOnViewport(0, 0, width, height, BACKGROUND_LAYER_TEXTURE, BACKGROUND_LAYER_COLOR);
			}

			// Render the background from the player position if there is one.
			if (playerToRenderFrom == null) {
				backgroundRenderer.render(positionToRender);
			} else {
				backgroundRenderer.render(playerToRenderFrom.getPos());
			}
			backgroundBuffer.stopRendering();
		}

		// Getting the center values of the map area to draw.
		final int centerX = positionToRender.getTileX();
		final int centerY = positionToRender.getTileY();

		// Calculating the displacement near the center
		final int startX = centerX - demiTilePerLine;
		final int startY = centerY - demiTilePerColumn;
		final int endX = centerX + demiTilePerLine;
		final int endY = centerY + demiTilePerColumn;

		// Browse the concerned MapTile to get the lightFX information.
		debugDrawableCount = 0;
		// Scans the inclusive window of tiles around the viewer's tile; tiles for which getMapTile
		// returns null are skipped.
		for (int x = startX; x <= endX; x++) {
			for (int y = startY; y <= endY; y++) {
				final MapTile currentTile = World.getMapTile(x, y);
				if (currentTile != null) {
					// Store Drawable drawable in their own list (by priority).
					for (final Drawable.Priority priority : PRIORITIES) {
						for (final Drawable entity : currentTile.getDrawableList(priority)) {
							// A drawable listed on several tiles is added only once, under the
							// priority at which it is first met; the set is cleared at the end of
							// the pass.
							if (CHECKED_ENTITIES.contains(entity)) {
								continue;
							}
							// Physical objects are queued for a ground shadow only when low FX is
							// off and the object asks for one.
							if (!Configuration.isLowFXEnabled && entity instanceof AbstractPhysicalObject) {
								final AbstractPhysicalObject asObject = (AbstractPhysicalObject) entity;
								if (asObject.shouldRenderShadow()) {
									SHADOWED_OBJECTS.add(asObject);
								}
							}
							PRIORITY_MAP.get(priority).add(entity);
							CHECKED_ENTITIES.add(entity);
							debugDrawableCount++;
						}
					}

					// Walls only feed the occlusion pass; every other tile is drawn as a floor
					// quad and then classified for shadows.
					if (currentTile.isWall()) {
						// Store wall in a list to draw their occolusion, their
						// occolusion will be at the end of the priority list,
						// so they will cover over elements.
						WALL_TO_DRAW.add(currentTile);

					} else {
						// Storing tile MapTile info here for drawing, even if
						// covered.
						TILES_TO_DRAW.add(currentTile.getRenderer());

						// Stocking of the tile for rendering the shadoww
						if (currentTile.isBlockingPhysicalObject()) {
							// A blocking tile that also stops bullets gets the bullet outline from
							// renderBlockBullet; one that stops only physical objects is covered
							// by a plain shadow.
							if (currentTile.isBlockingBullet()) {
								BLOCK_BULLETS_TO_DRAW.add(currentTile);
							} else {
								BLOCK_OBJECTS_TO_DRAW.add(currentTile);
							}
						} else {
							// A walkable tile is queued for edge shadows unless all eight
							// neighbours block; a tile with no blocking neighbour is still queued,
							// and renderShadow then draws nothing for it.
							final int X_PLUS = x + 1;
							final int X_MOIN = x - 1;
							final int Y_PLUS = y + 1;
							final int Y_MOIN = y - 1;
							final boolean EST = World.isBlockingPhysicalObject(X_PLUS, y);
							final boolean NORD = World.isBlockingPhysicalObject(x, Y_PLUS);
							final boolean OUEST = World.isBlockingPhysicalObject(X_MOIN, y);
							final boolean SUD = World.isBlockingPhysicalObject(x, Y_MOIN);

							final boolean NORDEST = World.isBlockingPhysicalObject(X_PLUS, Y_PLUS);
							final boolean NORDOUEST = World.isBlockingPhysicalObject(X_MOIN, Y_PLUS);
							final boolean SUDOUEST = World.isBlockingPhysicalObject(X_MOIN, Y_MOIN);
							final boolean SUDEST = World.isBlockingPhysicalObject(X_PLUS, Y_MOIN);

							if (((EST) && (NORDEST) && (NORD) && (NORDOUEST) && (OUEST) && (SUDOUEST) && (SUD) && (SUDEST))) {
							} else {
								SHADOWED_TILES.add(currentTile);
							}
						}
					}
				}
			}
		}

		// Decide which framebuffer effects are needed.
		final boolean renderScene = genericBufferScene != null;
		// Each effect runs only when its buffers exist and it has something to draw; when a buffer
		// is missing its priority list is emptied, so metaball and refraction drawables are then
		// not drawn at all. Refraction also needs the scene buffer, because it draws the scene
		// back out of it.
		boolean metaball;
		if (metaballBuffer != null) {
			metaball = !PRIORITY_MAP.get(Drawable.Priority.priorityMetaball).isEmpty();
		} else {
			PRIORITY_MAP.get(Drawable.Priority.priorityMetaball).clear();
			metaball = false;
		}
		boolean refraction;
		if (refractionBufferMap != null && refractionBufferScene != null && renderScene) {
			refraction = !PRIORITY_MAP.get(Drawable.Priority.priorityRefraction).isEmpty();
		} else {
			PRIORITY_MAP.get(Drawable.Priority.priorityRefraction).clear();
			refraction = false;
		}

		// Show the batched tile render list, necessary before "defering" tiles
		// using framebuffer rendering (scene, metaball) for performance issue.
		if (renderScene) {
			// With a scene buffer, floor tiles and the following drawables go into it for the
			// later filters; without one they go straight to the current target.
			genericBufferScene.startRendering();
		}

		// Floor tiles are drawn before any priority list, so every drawable lands on top of them.
		for (final RendererQuad tile : TILES_TO_DRAW) {
			tile.render();
		}

		// Display priority map: should be in priority order.
		for (final Drawable.Priority priority : PRIORITIES) {

			// Rendering shadows.
			if (priority == Drawable.Priority.priority6) {

				// Cliff shadow.
				for (final MapTile tile : SHADOWED_TILES) {
					// Shadows are drawn when the loop reaches priority6, before that priority's
					// own drawables, so they cover the floor and lower priorities but lie under
					// priority6 and later; tile edge shadows come first, then plain shadows, then
					// object shadows after the colour is reset to white.
					renderShadow(tile);
				}
				for (final MapTile tile : BLOCK_OBJECTS_TO_DRAW) {
					renderPlainShadow(tile);
				}

				// Reset color to white for the rest of the rendering.
				GL11.glColor4f(1f, 1f, 1f, 1f);

				// Physical Object shadow.
				if (SHADOWED_OBJECTS != null) {
					for (final AbstractPhysicalObject object : SHADOWED_OBJECTS) {
						renderShadow(object);
					}
				}
			}

			// Switch to metaball lighting mode.
			if (priority == Drawable.Priority.priorityMetaball && metaball) {
				// Metaball drawables add up with GL_ONE, GL_ONE into their own buffer; the scene
				// buffer is paused so they do not reach it directly.
				GL11.glBlendFunc(GL_ONE, GL_ONE);
				if (renderScene) {
					genericBufferScene.stopRendering();
				}
				metaballBuffer.startRendering();
			}

			// Wall occlusion and bullet-blocking tiles.
			if (priority == Drawable.Priority.priorityRefraction) {

				// Occlusion and bullet outlines are drawn at priorityRefraction, before that
				// priority's drawables: without a background in a flat dark colour with no texture
				// bound, otherwise with the background buffer through the background shader.
				if (!useBackground) {
					GL11.glColor4f(0, 0.03f, 0.05f, 1);
					GL11.glBindTexture(GL_TEXTURE_2D, 0);
				} else {
					GL11.glColor4f(1, 1, 1, 1);
					backgroundBuffer.loadOpenGL();

					// Player 2's viewport starts at demiWidth, so that offset goes to the shader;
					// the buffer size goes in as reciprocals, e.g. 1 / 1920 for a 1920-wide
					// buffer.
					float offset_x = !isPlayer1 ? demiWidth : 0f;
					float inverse_x = 1f / backgroundBuffer.getWidth();
					float inverse_y = 1f / backgroundBuffer.getHeight();
					ShaderEnum.background.start(0, offset_x, inverse_x, inverse_y);
				}

				// Rendering tile occolusions.
				for (final MapTile tile : WALL_TO_DRAW) {
					// Occlusion is cast from the player's own position when there is a player,
					// otherwise from the view position.
					if (playerToRenderFrom == null) {
						renderOcclusion(tile, positionToRender);
					} else {
						renderOcclusion(tile, playerToRenderFrom.getPos());
					}
				}
				// Rendering block bullets.
				for (final MapTile tile : BLOCK_BULLETS_TO_DRAW) {
					renderBlockBullet(tile);
				}

				if (!useBackground) {
					GL11.glColor4f(1, 1, 1, 1);
				} else {
					ShaderEnum.stop();
				}
			}

			// Refraction scene capture.
			if (priority == Drawable.Priority.priorityRefraction && refraction) {
				// With refraction on, the scene buffer is paused and the refraction map is filled
				// with the neutral colour across the whole view, so this priority's drawables draw
				// into the map rather than the scene.
				genericBufferScene.stopRendering();
				refractionBufferMap.startRendering();
				if (World.getWorldspawn().isMultiplayer()) {
					RendererQuad.renderOnViewport(0, 0, demiWidth, height, null, REFRACTION_NEUTRAL_COLOR);
				} else {
					RendererQuad.renderOnViewport(0, 0, width, height, null, REFRACTION_NEUTRAL_COLOR);
				}
			}

			// Rendering each priority list.
			for (final Drawable entity : PRIORITY_MAP.get(priority)) {
				// Within each priority, drawables are drawn in the order they were gathered.
				entity.getRenderer().render();
			}

			// Once the metaball drawables are in their buffer, normal alpha blending is restored,
			// the warp texture goes on unit 1 while unit 0 stays active, and the buffer is drawn
			// through the metaball shader back into the scene buffer, or to the current target
			// when there is none.
			if (priority == Drawable.Priority.priorityMetaball && metaball) {
				// Restore standard blending.
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				GL13.glActiveTexture(GL13.GL_TEXTURE1);
				METABALL_WARP.loadOpenGL();
				GL13.glActiveTexture(GL13.GL_TEXTURE0);

				// Metaball drawing.
				ShaderEnum.metaball.start(0, 1);
				if (renderScene) {
					metaballBuffer.stopRendering();
					genericBufferScene.startRendering();
					metaballBuffer.render(isPlayer1);
				} else {
					metaballBuffer.stopAndRender(isPlayer1);
				}
				ShaderEnum.stop();
			}

			// Dead filter.
			if (priority == Drawable.Priority.priorityRefraction && renderScene) {

				// Refraction capture time.
				final FrameBuffer scene;
				// The scene is composited here: with refraction the scene buffer is drawn through
				// the refraction shader, with the map on unit 1, into refractionBufferScene, and
				// that buffer is shown; otherwise the scene buffer itself is shown. Drawables of
				// later priorities are drawn after this composite.
				if (refraction) {
					refractionBufferMap.stopRendering();

					// Refraction.
					GL13.glActiveTexture(GL13.GL_TEXTURE1);
					refractionBufferMap.loadOpenGL();
					GL13.glActiveTexture(GL13.GL_TEXTURE0);
					// factorY scales factorX by the buffer's aspect ratio; a 1920 by 1080 buffer
					// gives 0.04 × 1.778 ≈ 0.071.
					final float factorX = 0.04f;
					final float factorY = ((float) refractionBufferMap.getWidth() / (float) refractionBufferMap.getHeight())
							* factorX;
					ShaderEnum.refraction.start(0, 1, factorX, factorY, orientToRender.radian());
					refractionBufferScene.startRendering();
					genericBufferScene.render(isPlayer1);
					ShaderEnum.stop();
					scene = refractionBufferScene;
				} else {
					scene = genericBufferScene;
				}

				// With a player, desaturation follows getDesaturationLife of the critical ratio;
				// with no player it follows the time since that player's death, going from 1 down
				// to 0 after about 6.7 seconds.
				final float desaturation;
				if (playerToRenderFrom != null) {
					desaturation = getDesaturationLife(playerToRenderFrom.getCriticalRatio());
				} else if (isPlayer1) {
					desaturation = getDesaturationTime(World.getWorldspawn().getPlayer1TimeSinceDeath());
				} else {
					desaturation = getDesaturationTime(World.getWorldspawn().getPlayer2TimeSinceDeath());
				}
				ShaderEnum.desaturate.start(0, desaturation, 0.4f, 0, 0);
				scene.stopAndRender(isPlayer1);
				ShaderEnum.stop();
			}

		}

		// Empty all the lists (one unique Array for each prority).
		for (final Drawable.Priority priority : PRIORITIES) {
			// The lists are static and shared by both views, so they must be emptied here for the
			// next view or frame; left filled, the same entities would be drawn again and
			// CHECKED_ENTITIES would skip them on the next scan.
			PRIORITY_MAP.get(priority).clear();
		}
		CHECKED_ENTITIES.clear();

		// Empty the temps Array for tile drawing
		TILES_TO_DRAW.clear();
		WALL_TO_DRAW.clear();
		BLOCK_OBJECTS_TO_DRAW.clear();
		BLOCK_BULLETS_TO_DRAW.clear();
		SHADOWED_TILES.clear();
		SHADOWED_OBJECTS.clear();
	}

	/**
	 * Draws the shadow a wall tile casts away from pos: the tile's edges facing the viewer are
	 * extended outward along the rays from pos through their corners, scaled by FOV_SIZE, so the
	 * projected shape reaches far past the screen.
	 */
	private static void renderOcclusion(final MapTile tile, final ReadablePositionReal pos) {

		final int tileXPos = pos.getTileX();
		final int tileYPos = pos.getTileY();
		final int x = tile.getX();
		final int y = tile.getY();
		final int plusX = x + 1;
		final int plusY = y + 1;

		// Does not work for tile on entity tile, so it is filtered out.
		if (x == tileXPos && y == tileYPos) {
			return;
		}

		// Position of the viewer relative to the wall tile.
		final int CAS;
		// The viewer's tile is placed in one of eight sectors around the wall tile,
		// counter-clockwise from east: 1 east, 2 north-east, 3 north, 4 north-west, 5 west, 6
		// south-west, 7 south, 8 south-east.
		if ((tileXPos > x) && (tileYPos == y)) {
			CAS = 1;
		} else if ((tileXPos > x) && (tileYPos > y)) {
			CAS = 2;
		} else if ((tileXPos == x) && (tileYPos > y)) {
			CAS = 3;
		} else if ((tileXPos < x) && (tileYPos > y)) {
			CAS = 4;
		} else if ((tileXPos < x) && (tileYPos == y)) {
			CAS = 5;
		} else if ((tileXPos < x) && (tileYPos < y)) {
			CAS = 6;
		} else if ((tileXPos == x) && (tileYPos < y)) {
			CAS = 7;
		} else {
			// (tileXPos > x) && (tileYPos < y)
			CAS = 8;
		}

		// Project the visible edges away from the viewer.
		switch (CAS) {
		// Odd sectors see one edge, drawn as a quad from its two corners to their projections;
		// even sectors see two edges, drawn as a six-vertex strip through three corners. Example:
		// a viewer at (3.5, 5.5) on tile (3, 5) and a wall at (5, 5) is sector 5, and the west
		// edge projects by (1.5, -0.5) × 128 and (1.5, 0.5) × 128, reaching about 192 meters east.
		case 1:

			VECTOR1.set(plusX - pos.getX(), plusY - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(plusX - pos.getX(), y - pos.getY());
			VECTOR2.scale(FOV_SIZE);

			glBegin(GL_QUADS);
			glVertex2f(plusX, plusY);
			glVertex2f(plusX, y);
			glVertex2f(plusX + VECTOR2.x, y + VECTOR2.y);
			glVertex2f(plusX + VECTOR1.x, plusY + VECTOR1.y);
			glEnd();

			break;
		case 2:

			VECTOR1.set(x - pos.getX(), plusY - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(plusX - pos.getX(), plusY - pos.getY());
			VECTOR2.scale(FOV_SIZE);
			VECTOR3.set(plusX - pos.getX(), y - pos.getY());
			VECTOR3.scale(FOV_SIZE);

			glBegin(GL_TRIANGLE_STRIP);
			glVertex2f(x, plusY);
			glVertex2f(x + VECTOR1.x, plusY + VECTOR1.y);
			glVertex2f(plusX, plusY);
			glVertex2f(plusX + VECTOR2.x, plusY + VECTOR2.y);
			glVertex2f(plusX, y);
			glVertex2f(plusX + VECTOR3.x, y + VECTOR3.y);
			glEnd();

			break;
		case 3:

			VECTOR1.set(x - pos.getX(), plusY - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(plusX - pos.getX(), plusY - pos.getY());
			VECTOR2.scale(FOV_SIZE);

			glBegin(GL_QUADS);
			glVertex2f(x, plusY);
			glVertex2f(plusX, plusY);
			glVertex2f(plusX + VECTOR2.x, plusY + VECTOR2.y);
			glVertex2f(x + VECTOR1.x, plusY + VECTOR1.y);
			glEnd();

			break;
		case 4:

			VECTOR1.set(x - pos.getX(), y - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(x - pos.getX(), plusY - pos.getY());
			VECTOR2.scale(FOV_SIZE);
			VECTOR3.set(plusX - pos.getX(), plusY - pos.getY());
			VECTOR3.scale(FOV_SIZE);

			glBegin(GL_TRIANGLE_STRIP);
			glVertex2f(x, y);
			glVertex2f(x + VECTOR1.x, y + VECTOR1.y);
			glVertex2f(x, plusY);
			glVertex2f(x + VECTOR2.x, plusY + VECTOR2.y);
			glVertex2f(plusX, plusY);
			glVertex2f(plusX + VECTOR3.x, plusY + VECTOR3.y);
			glEnd();

			break;
		case 5:

			VECTOR1.set(x - pos.getX(), y - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(x - pos.getX(), plusY - pos.getY());
			VECTOR2.scale(FOV_SIZE);

			glBegin(GL_QUADS);
			glVertex2f(x, y);
			glVertex2f(x, plusY);
			glVertex2f(x + VECTOR2.x, plusY + VECTOR2.y);
			glVertex2f(x + VECTOR1.x, y + VECTOR1.y);
			glEnd();

			break;
		case 6:

			VECTOR1.set(plusX - pos.getX(), y - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(x - pos.getX(), y - pos.getY());
			VECTOR2.scale(FOV_SIZE);
			VECTOR3.set(x - pos.getX(), plusY - pos.getY());
			VECTOR3.scale(FOV_SIZE);

			glBegin(GL_TRIANGLE_STRIP);
			glVertex2f(plusX, y);
			glVertex2f(plusX + VECTOR1.x, y + VECTOR1.y);
			glVertex2f(x, y);
			glVertex2f(x + VECTOR2.x, y + VECTOR2.y);
			glVertex2f(x, plusY);
			glVertex2f(x + VECTOR3.x, plusY + VECTOR3.y);
			glEnd();

			break;
		case 7:

			VECTOR1.set(plusX - pos.getX(), y - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(x - pos.getX(), y - pos.getY());
			VECTOR2.scale(FOV_SIZE);

			glBegin(GL_QUADS);
			glVertex2f(plusX, y);
			glVertex2f(x, y);
			glVertex2f(x + VECTOR2.x, y + VECTOR2.y);
			glVertex2f(plusX + VECTOR1.x, y + VECTOR1.y);
			glEnd();

			break;
		case 8:

			VECTOR1.set(plusX - pos.getX(), plusY - pos.getY());
			VECTOR1.scale(FOV_SIZE);
			VECTOR2.set(plusX - pos.getX(), y - pos.getY());
			VECTOR2.scale(FOV_SIZE);
			VECTOR3.set(x - pos.getX(), y - pos.getY());
			VECTOR3.scale(FOV_SIZE);

			glBegin(GL_TRIANGLE_STRIP);
			glVertex2f(plusX, plusY);
			glVertex2f(plusX + VECTOR1.x, plusY + VECTOR1.y);
			glVertex2f(plusX, y);
			glVertex2f(plusX + VECTOR2.x, y + VECTOR2.y);
			glVertex2f(x, y);
			glVertex2f(x + VECTOR3.x, y + VECTOR3.y);
			glEnd();

			break;
		}
	}

	/**
	 * Outlines a bullet-blocking tile: a band on each side whose neighbour does not block bullets,
	 * plus a small square at each inner corner where both adjacent sides block but the diagonal
	 * does not. Angles 0 to 3 are east, north, west and south in quarter turns.
	 */
	private static void renderBlockBullet(final MapTile tile) {

		final int X = tile.getX();
		final int Y = tile.getY();
		final int X_PLUS = X + 1;
		final int X_MOIN = X - 1;
		final int Y_PLUS = Y + 1;
		final int Y_MOIN = Y - 1;

		final boolean EST = World.isBlockingBullet(X_PLUS, Y);
		final boolean NORD = World.isBlockingBullet(X, Y_PLUS);
		final boolean OUEST = World.isBlockingBullet(X_MOIN, Y);
		final boolean SUD = World.isBlockingBullet(X, Y_MOIN);

		final boolean NORDEST = World.isBlockingBullet(X_PLUS, Y_PLUS);
		final boolean NORDOUEST = World.isBlockingBullet(X_MOIN, Y_PLUS);
		final boolean SUDOUEST = World.isBlockingBullet(X_MOIN, Y_MOIN);
		final boolean SUDEST = World.isBlockingBullet(X_PLUS, Y_MOIN);

		// Side rendering.
		if (!EST)
			renderQuad(tile, false, 0);

		if (!NORD)
			renderQuad(tile, false, 1);

		if (!OUEST)
			renderQuad(tile, false, 2);

		if (!SUD)
			renderQuad(tile, false, 3);

		if (!NORDEST && NORD && EST)
			renderQuad(tile, true, 0);

		if (!NORDOUEST && NORD && OUEST)
			renderQuad(tile, true, 1);

		if (!SUDOUEST && SUD && OUEST)
			renderQuad(tile, true, 2);

		if (!SUDEST && SUD && EST)
			renderQuad(tile, true, 3);
	}

	/**
	 * Works in a frame centered on the tile and rotated by angle quarter turns counter-clockwise;
	 * unrotated, the side band runs from x = 0.25 to 0.5 along the whole east side and the corner
	 * square fills 0.25 to 0.5 on both axes.
	 */
	private static void renderQuad(final MapTile tile, final boolean corner, final int angle) {
		final float X = tile.getX() + 0.5f;
		final float Y = tile.getY() + 0.5f;
		GL11.glPushMatrix();
		GL11.glTranslatef(X, Y, 0);
		GL11.glRotatef(angle * 90, 0, 0, 1);

		final float temp = BLOCK_BULLET_WIDTH;
		if (corner) {
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(temp, temp);
			GL11.glVertex2f(0.5f, temp);
			GL11.glVertex2f(0.5f, 0.5f);
			GL11.glVertex2f(temp, 0.5f);
			GL11.glEnd();
		} else {
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(temp, -0.5f);
			GL11.glVertex2f(0.5f, -0.5f);
			GL11.glVertex2f(0.5f, 0.5f);
			GL11.glVertex2f(temp, 0.5f);
			GL11.glEnd();
		}

		GL11.glPopMatrix();
	}

	/**
	 * Unbinds any texture and covers the whole tile with the shadow colour; the colour remains set
	 * afterwards until the scene pass resets it to white.
	 */
	private static void renderPlainShadow(final MapTile tile) {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		GL11.glPushMatrix();
		GL11.glTranslatef(tile.getX(), tile.getY(), 0);
		setColorShadow();

		// Whole tile quad.
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(0, 0);
		GL11.glVertex2f(1, 0);
		GL11.glVertex2f(1, 1);
		GL11.glVertex2f(0, 1);
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	/**
	 * Draws the glow texture as a square of half-size RADIUS × 1.4 centered on the object, using
	 * SHADOW_ORIENT.
	 */
	private static void renderShadow(final AbstractPhysicalObject object) {
		final float size = object.RADIUS * SHADOW_SIZE_MULTIPLIER;
		RendererQuad.renderOnMap(object.getPos(), SHADOW_ORIENT, size, -size, size, -size, GLOW_EXPO, SHADOW_COLOR);
	}

	/**
	 * Shades a walkable tile's four quadrants by which neighbours block physical objects; each
	 * quadrant picks at most one look, checked in order: outer corner when only the diagonal
	 * blocks, inner corner when both sides block, else an edge when one side blocks.
	 */
	private static void renderShadow(final MapTile tile) {

		// Position.
		final int X = tile.getX();
		final int X_PLUS = X + 1;
		final int X_MOIN = X - 1;
		final int Y = tile.getY();
		final int Y_PLUS = Y + 1;
		final int Y_MOIN = Y - 1;

		// Blocking neighbours.
		final boolean EST = World.isBlockingPhysicalObject(X_PLUS, Y);
		final boolean NORDEST = World.isBlockingPhysicalObject(X_PLUS, Y_PLUS);
		final boolean NORD = World.isBlockingPhysicalObject(X, Y_PLUS);
		final boolean NORDOUEST = World.isBlockingPhysicalObject(X_MOIN, Y_PLUS);
		final boolean OUEST = World.isBlockingPhysicalObject(X_MOIN, Y);
		final boolean SUDOUEST = World.isBlockingPhysicalObject(X_MOIN, Y_MOIN);
		final boolean SUD = World.isBlockingPhysicalObject(X, Y_MOIN);
		final boolean SUDEST = World.isBlockingPhysicalObject(X_PLUS, Y_MOIN);

		// NE shadow corner.
		if (NORDEST && !NORD && !EST) {
			// In drawCorner's frame the left flag shades the local y = 0.5 edge and the right flag
			// the x = 0.5 edge; after rotation that means north and east for NE, west and north
			// for NW, south and west for SW, and east and south for SE, which is why the
			// single-side calls swap flags between quadrants.
			drawCorner(tile, 0, false, false);
		} else if (NORD && EST) {
			drawCorner(tile, 0, true, true);
		} else if (NORD) {
			drawCorner(tile, 0, true, false);
		} else if (EST) {
			drawCorner(tile, 0, false, true);
		}

		// NW shadow corner.
		if (NORDOUEST && !NORD && !OUEST) {
			drawCorner(tile, 1, false, false);
		} else if (NORD && OUEST) {
			drawCorner(tile, 1, true, true);
		} else if (NORD) {
			drawCorner(tile, 1, false, true);
		} else if (OUEST) {
			drawCorner(tile, 1, true, false);
		}

		// SW shadow corner.
		if (SUDOUEST && !SUD && !OUEST) {
			drawCorner(tile, 2, false, false);
		} else if (SUD && OUEST) {
			drawCorner(tile, 2, true, true);
		} else if (SUD) {
			drawCorner(tile, 2, true, false);
		} else if (OUEST) {
			drawCorner(tile, 2, false, true);
		}

		// SE shadow corner.
		if (SUDEST && !SUD && !EST) {
			drawCorner(tile, 3, false, false);
		} else if (SUD && EST) {
			drawCorner(tile, 3, true, true);
		} else if (SUD) {
			drawCorner(tile, 3, false, true);
		} else if (EST) {
			drawCorner(tile, 3, true, false);
		}
	}

	/**
	 * Draws one shadowed corner of the tile, rotated by <tt>angle</tt> quarter
	 * turns; <tt>displayLeft</tt> and <tt>displayRight</tt> select which
	 * adjoining sides cast the shadow.
	 */
	private static void drawCorner(final MapTile tile, final int angle, final boolean displayLeft, final boolean displayRight) {

		// The quadrant is drawn in two layers around the tile center: first a textured quad chosen
		// by the flags, then an untextured gradient from the shadow colour at the blocked edge to
		// transparent toward the center.
		final float X = tile.getX() + 0.5f;
		final float Y = tile.getY() + 0.5f;

		// Texture bind for layer 1.
		GL11.glColor4f(1f, 1f, 1f, 1f);

		if (displayLeft && displayRight) {
			RendererQuad.renderOnMap(X, Y, angle * 90f, 0.5f, 0f, 0.5f, 0f, SHADOW_IN, Color.WHITE);
		} else {
			// The left-only case turns an extra quarter and passes different extents, so the one
			// SHADOW_PLAIN texture serves the other side.
			if (displayLeft && !displayRight) {
				RendererQuad.renderOnMap(X, Y, (angle + 1) * 90f, 0.5f, 0f, 0f, -0.5f, SHADOW_PLAIN, Color.WHITE);
			} else if (!displayLeft && displayRight) {
				RendererQuad.renderOnMap(X, Y, angle * 90f, 0.5f, 0f, 0.5f, 0f, SHADOW_PLAIN, Color.WHITE);
			} else {
				RendererQuad.renderOnMap(X, Y, angle * 90f, 0.5f, 0f, 0.5f, 0f, SHADOW_OUT, Color.WHITE);
			}

		}

		// Transformation.
		GL11.glPushMatrix();
		// The gradient layer has its own push and pop so this translation and rotation do not
		// carry into later drawing.
		GL11.glTranslatef(X, Y, 0);
		GL11.glRotatef(angle * 90, 0, 0, 1);

		// Texture bind for layer 2.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

		// Rendering.
		if (displayLeft && displayRight) {

			// Top corner.
			GL11.glBegin(GL11.GL_QUADS);
			// Inner corner: two quads each run from a blocked edge at full shadow colour to the
			// tile center at full transparency; their two center vertices coincide, so each quad
			// collapses to a triangle.
			setColorShadow();
			GL11.glVertex2f(0.5f, 0f);
			GL11.glVertex2f(0.5f, 0.5f);
			setColorTrans();
			GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
			GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
			GL11.glEnd();

			// Left corner.
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
			GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
			setColorShadow();
			GL11.glVertex2f(0.5f, 0.5f);
			GL11.glVertex2f(0f, 0.5f);
			GL11.glEnd();
		} else {
			// Single blocked side: a quad fades from the shadow colour on the blocked local edge
			// to transparent along the line at LIGHT_SIZE.
			if (displayLeft && !displayRight) {
				// Top corner.
				GL11.glBegin(GL11.GL_QUADS);
				setColorShadow();
				GL11.glVertex2f(0.0f, 0.5f);
				GL11.glVertex2f(0.5f, 0.5f);
				setColorTrans();
				GL11.glVertex2f(0.5f, LIGHT_SIZE);
				GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
				GL11.glEnd();
			} else {
				if (!displayLeft && displayRight) {
					// Top corner.
					GL11.glBegin(GL11.GL_QUADS);
					setColorShadow();
					GL11.glVertex2f(0.5f, 0f);
					GL11.glVertex2f(0.5f, 0.5f);
					setColorTrans();
					GL11.glVertex2f(LIGHT_SIZE, 0.5f);
					GL11.glVertex2f(LIGHT_SIZE, LIGHT_SIZE);
					GL11.glEnd();
				} else {
					// Outer corner: a fan from the shadow-coloured corner (0.5, 0.5) to three
					// transparent points at distance 0.5, so the shadow fades out in a rough
					// quarter circle.
					GL11.glBegin(GL11.GL_TRIANGLE_FAN);
					setColorShadow();
					GL11.glVertex2f(0.5f, 0.5f);
					setColorTrans();
					GL11.glVertex2f(0.5f, LIGHT_SIZE);
					GL11.glVertex2f(CORNER_LIGHT_SIZE, CORNER_LIGHT_SIZE);
					GL11.glVertex2f(LIGHT_SIZE, 0.5f);
					GL11.glEnd();
				}
			}
		}
		GL11.glPopMatrix();
	}

	/**
	 * Near-opaque dark blue-green colour for shadowed vertices; between it and setColorTrans the
	 * colour is interpolated across each primitive.
	 */
	private static void setColorShadow() {
		GL11.glColor4f(0.01f, 0.07f, 0.1f, 0.95f);
	}

	private static void setColorTrans() {
		GL11.glColor4f(0f, 0f, 0f, 0f);
	}

	/**
	 * Draws one view's HUD in pixel coordinates. Before the game starts with no player it shows
	 * the ready or choice screen and returns; otherwise it draws the damage overlay, clock, score,
	 * message and debug text, then either the game-over text, the living player's gauge, heart and
	 * spells, or the death text.
	 */
	private static void renderHud(final boolean isPlayer1, final Player playerToRenderFrom) {

		final int xCenter;
		// Horizontal anchor for the clock, score and message: demiWidth for player 1 and 0 for
		// player 2.
		if (isPlayer1) {
			xCenter = demiWidth;
		} else {
			xCenter = 0;
		}

		// The menu text is centred on the view using center, while the countdown uses xCenter.
		if (playerToRenderFrom == null && !World.getWorldspawn().isStarted()) {

			// Neutral HUD for the menu.
			final boolean ready;
			if (isPlayer1) {
				ready = World.getWorldspawn().getPlayer1Ready();
			} else {
				ready = World.getWorldspawn().getPlayer2Ready();
			}
			// The countdown appears only once both players are ready, and only on views whose
			// player is ready.
			final boolean bothReady = World.getWorldspawn().getPlayer1Ready() && World.getWorldspawn().getPlayer2Ready();

			final int center;
			if (World.getWorldspawn().isMultiplayer()) {
				center = quarterWidth;
			} else {
				center = demiWidth;
			}
			if (ready) {
				RendererText.renderOnViewport(LocalisedText.getStringFor("readyReady"), FontEnum.sansThirteenBlack, Color.WHITE,
						center, demiHeight, 42, true);

				if (bothReady) {
					RendererText.renderOnViewport(LocalisedText.getStringFor("readyTimer", World.getWorldspawn()
							.getReadyTimer()), FontEnum.dejaVuSerif, Color.WHITE, xCenter, demiHeight + 80, 36, true);
				}

			} else {
				final PlayerController con;
				if (isPlayer1) {
					con = World.getPlayer1Controller();
				} else {
					con = World.getPlayer2Controller();
				}
				final Choice choice;
				if (isPlayer1) {
					choice = World.getWorldspawn().getPlayer1Choice();
				} else {
					choice = World.getWorldspawn().getPlayer2Choice();
				}

				RendererText.renderOnViewport(choice.NAME, FontEnum.sansThirteenBlack, Color.WHITE, center, demiHeight + 40, 32,
						true);
				RendererText.renderOnViewport(con.getDirectionString(), FontEnum.dejaVuSerif, Color.WHITE, center, demiHeight - 40,
						20, true);

				RendererText.renderOnViewport(con.getFireString(), FontEnum.dejaVuSerif, con.isFirePressed()
						? HUD_SELECTION_PRESSED : HUD_SELECTION_UNPRESSED, center, demiHeight - 60, 20, true);
				RendererText.renderOnViewport(con.getCastSpellString(), FontEnum.dejaVuSerif, con.isCastSpellPressed()
						? HUD_SELECTION_PRESSED : HUD_SELECTION_UNPRESSED, center, demiHeight - 80, 20, true);
				RendererText
						.renderOnViewport(con.getReadyString(), FontEnum.dejaVuSerif, Color.WHITE, center, demiHeight - 110, 16,
								true);
			}
			return;
		}

		if (playerToRenderFrom != null) {

			// The red overlay's alpha is 50 × ratio + 100 minus 100 per second since
			// getTimeSinceCritical began, kept within 0 to 150; see getAlphaOverlay.
			HUD_DAMAGE_COLOR.setAlpha(getAlphaOverlay(playerToRenderFrom.getCriticalRatio(),
					playerToRenderFrom.getTimeSinceCritical()));

			if (World.getWorldspawn().isMultiplayer()) {
				RendererQuad.renderOnViewport(0, 0, demiWidth, height, HUD_DAMAGE_TEXTURE, HUD_DAMAGE_COLOR);
			} else {
				RendererQuad.renderOnViewport(0, 0, width, height, HUD_DAMAGE_TEXTURE, HUD_DAMAGE_COLOR);
			}
		}

		// HUD Clock
		float secondes = World.getWorldspawn().getSeconds() / 60f * 360f;
		// Each hand turns 6 degrees per unit, negated so it runs the other way from positive
		// rotation, and offset by 90; 0 maps to 90 degrees and 15 to -90 + 90 = 0 degrees.
		secondes = -secondes + 90f;
		float minutes = World.getWorldspawn().getMinutes() / 60f * 360f;
		minutes = -minutes + 90f;
		RendererQuad.renderOnViewport(xCenter, height - HUD_CLOCK_SIZE / 2, 0f, HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2,
				HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2, HUD_CLOCK_BACKGROUND, Color.WHITE);
		RendererQuad.renderOnViewport(xCenter, height - HUD_CLOCK_SIZE / 2, secondes, HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2,
				HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2, HUD_CLOCK_SECONDS, Color.WHITE);
		RendererQuad.renderOnViewport(xCenter, height - HUD_CLOCK_SIZE / 2, minutes, HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2,
				HUD_CLOCK_SIZE / 2, -HUD_CLOCK_SIZE / 2, HUD_CLOCK_MINUTES, Color.WHITE);

		// Draw time.
		RendererText.renderOnViewport(World.getWorldspawn().getTimeString(), FontEnum.sansThirteenBlack, Color.WHITE, xCenter,
				height - HUD_CLOCK_SIZE / 2, 30, true);

		// Score (score coeff size scale with a score multiplicator).
		final float scoreSize = World.getWorldspawn().getScoreSize();
		final float coeffSize = World.getWorldspawn().getCoeffSize();
		// Both Y values drop as the font sizes grow, and the multiplier also drops with the score
		// size so it stays below the score; with a height of 1080 and score size 40, scoreY is
		// 1080 - 32 - 5 - 28 = 1015.
		final float scoreY = height - HUD_CLOCK_SIZE / 2 - 5f - scoreSize * 0.7f;
		final float coeffY = height - HUD_CLOCK_SIZE / 2 - 30f - scoreSize * 0.5f - coeffSize * 0.4f;

		// Each text is drawn as an outline first and then filled on top; the multiplier is skipped
		// in versus games.
		RendererText.renderOnViewportOutline(World.getWorldspawn().getScoreString(), FontEnum.tondu, xCenter, scoreY, scoreSize,
				true);
		if (!World.getWorldspawn().isVersus()) {
			RendererText.renderOnViewportOutline(World.getWorldspawn().getCoeffString(), FontEnum.tondu, xCenter, coeffY,
					coeffSize, true);
		}

		RendererText.renderOnViewport(World.getWorldspawn().getScoreString(), FontEnum.tondu, Color.WHITE, xCenter, scoreY,
				scoreSize, true);
		if (!World.getWorldspawn().isVersus()) {
			RendererText.renderOnViewport(World.getWorldspawn().getCoeffString(), FontEnum.tondu, SCORE_COEFF_COLOR, xCenter,
					coeffY, coeffSize, true);
		}

		// Drawing special message.
		final String message = World.getWorldspawn().getMessageString();
		// A null message draws nothing; otherwise it gets the same outline-then-fill pair, 170
		// pixels below the top.
		if (message != null) {
			RendererText.renderOnViewportOutline(message, FontEnum.tondu, xCenter, height - 170, World.getWorldspawn()
					.getMessageSize(), true);
			RendererText.renderOnViewport(message, FontEnum.tondu, World.getWorldspawn().getMessageColor(), xCenter,
					height - 170, World.getWorldspawn().getMessageSize(), true);
		}

		// Debug information.
		if (isPlayer1 && Configuration.debugMode > 0) {

			// Debug text only appears on player 1's view. The date map pairs the index just after
			// the last comma with the life colour.
			final String today = DATE_FORMAT.format(new Date());
			RendererText.renderOnViewport(today, FontEnum.dejaVuSerif,
					Collections.singletonMap(today.lastIndexOf(',') + 1, HUD_LIFE_COLOR), 5, height - 20, 15, false);

			int more = 0;
			// Just some nerd information.
			if (Configuration.debugMode > 1) {
				RendererText.renderOnViewport("rev " + Configuration.version, FontEnum.dejaVuSerif, Color.WHITE, 10,
						height - 35, 12, false);
				RendererText.renderOnViewport("drawable: " + debugDrawableCount, FontEnum.dejaVuSerif, Color.WHITE, 10,
						height - 50, 12, false);
				RendererText.renderOnViewport("updatable: " + World.debugUpdatableCount, FontEnum.dejaVuSerif, Color.WHITE, 10,
						height - 65, 12, false);
				RendererText.renderOnViewport("FPS: " + (int) debugFPSCount.getMoyenne(), FontEnum.dejaVuSerif, Color.WHITE, 10,
						height - 80, 12, false);
				RendererText
						.renderOnViewport(String.format(Locale.US, "unused ns: %.0f", World.debugUpdatePerTick.getMoyenne()),
								FontEnum.dejaVuSerif, Color.WHITE, 10, height - 95, 12, false);
				// Moves the count lines below the five extra debug lines.
				more = 85;
			}

			if (World.getWorldspawn().isVersus()) {
				RendererText.renderOnViewport("mana count: " + ItemMana.manaCount, FontEnum.dejaVuSerif,
						Collections.singletonMap(11, HUD_MANA_COLOR), 10, height - 35 - more, 12, false);
			} else {
				final String monsterCount;
				// When a boss exists it is shown apart from the other monsters, so a count of 12
				// reads "11+1".
				if (World.getWorldspawn().getBoss() == null) {
					monsterCount = Integer.toString(World.debugMonsterCount);
				} else {
					monsterCount = Integer.toString(World.debugMonsterCount - 1) + "+1";
				}

				RendererText.renderOnViewport("monsters: " + monsterCount + " (" + Integer.toString(World.debugMonsterPercent)
						+ "%)", FontEnum.dejaVuSerif, Color.WHITE, 10, height - 35 - more, 12, false);
				RendererText.renderOnViewport("mana count: " + ItemMana.manaCount, FontEnum.dejaVuSerif,
						Collections.singletonMap(11, HUD_MANA_COLOR), 10, height - 50 - more, 12, false);
				RendererText.renderOnViewport("gem count: " + ItemGem.gemCount, FontEnum.dejaVuSerif,
						Collections.singletonMap(10, ItemGem.GEM_COLOR), 10, height - 65 - more, 12, false);
			}
		}

		// Game over splash screen.
		if (World.getWorldspawn().isEnded()) {
			// Game over shows a tip outside versus and then returns, so no gauge or spells are
			// drawn.
			if (!World.getWorldspawn().isVersus()) {
				RendererText.renderOnViewport(World.getWorldspawn().getTip(), FontEnum.dejaVuSans, Color.WHITE, xCenter, demiHeight
						- 56, 16, true);
			}
			RendererText.renderOnViewport(LocalisedText.getStringFor("gameover"), FontEnum.dejaVuSerif, Color.WHITE, xCenter,
					demiHeight, 42, true);
			return;
		}

		// Alive HUD for the game.
		if (playerToRenderFrom != null) {

			final float gaugeX;
			if (isPlayer1) {
				gaugeX = HUD_GAUGE_CENTERX;
			} else {
				gaugeX = demiWidth - HUD_GAUGE_CENTERX;
			}

			// HUD Glow
			HUD_HEART_GLOW_COLOR.setAlpha(getAlphaGlow(playerToRenderFrom.getTimeSinceNoMana()));
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, 0f, HUD_HEART_WIDTH_GLOW, -HUD_HEART_WIDTH_GLOW,
					HUD_HEART_WIDTH_GLOW, -HUD_HEART_WIDTH_GLOW, HUD_HEART_GLOW, HUD_HEART_GLOW_COLOR);

			// Real gauge.
			final int lifePoint = playerToRenderFrom.getMaxHealthPoint() * 2;
			final int manaPoint = 318;
			final float total = lifePoint + manaPoint;
			final float lifeFraction = playerToRenderFrom.getHealthPoint() * 2 / total;
			final float manaFraction = playerToRenderFrom.getManaPoint() * 3 / total;
			// Player 1's arcs start at 350 degrees with life turning counter-clockwise and mana
			// clockwise; player 2 starts at -170 with both directions mirrored. limitDistance
			// marks where a full life arc would end.
			final float gaugeAngle = isPlayer1 ? START_ANGLE : -170;
			final float limitDistance = lifePoint / total * 360f * (isPlayer1 ? 1 : -1);
			final float angleLife = lifeFraction * 360f * (isPlayer1 ? 1 : -1);
			final float angleMana = manaFraction * 360f * (isPlayer1 ? -1 : 1);
			// The interior texture is bound once and both arcs are drawn over it with glColor
			// tints, then white is restored for the quads below.
			HUD_GAUGE_INTERIOR.loadOpenGL();
			GL11.glColor3f(HUD_LIFE_COLOR.getRed() / 255f, HUD_LIFE_COLOR.getGreen() / 255f, HUD_LIFE_COLOR.getBlue() / 255f);
			drawAngle(gaugeX, HUD_GAUGE_CENTERY, gaugeAngle, angleLife);
			GL11.glColor3f(HUD_MANA_COLOR.getRed() / 255f, HUD_MANA_COLOR.getGreen() / 255f, HUD_MANA_COLOR.getBlue() / 255f);
			drawAngle(gaugeX, HUD_GAUGE_CENTERY, gaugeAngle, angleMana);
			GL11.glColor3f(1f, 1f, 1f);

			// Gauge drawing.
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, 0f, HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS,
					HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS, HUD_GAUGE_EXTERIOR, Color.WHITE);
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, gaugeAngle, HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS,
					HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS, HUD_GAUGE_MARK, Color.WHITE);
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, gaugeAngle + angleLife, HUD_GAUGE_RADIUS,
					-HUD_GAUGE_RADIUS, HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS, HUD_GAUGE_MARK, Color.WHITE);
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, gaugeAngle + angleMana, HUD_GAUGE_RADIUS,
					-HUD_GAUGE_RADIUS, HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS, HUD_GAUGE_MARK, Color.WHITE);
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, gaugeAngle + limitDistance, HUD_GAUGE_RADIUS,
					-HUD_GAUGE_RADIUS, HUD_GAUGE_RADIUS, -HUD_GAUGE_RADIUS, HUD_GAUGE_LIMIT, Color.WHITE);

			// Beating heart.
			float heartWidth = HUD_HEART_WIDTH + getOffsetHeart(playerToRenderFrom.getTimeSinceLastHeartbeat());
			float heartHeight = 10000f / heartWidth;
			heartWidth /= 2f;
			heartHeight /= 2f;
			// The inactive heart is drawn over the active one with an alpha rising 80 per second
			// since mana ran out, fully opaque after about 3.2 seconds, while the glow above fades
			// 40 per second from 140 to 0.
			HUD_HEART_COLOR.setAlpha(getAlphaActive(playerToRenderFrom.getTimeSinceNoMana()));
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, 0f, (int) heartWidth, (int) -heartWidth,
					(int) heartHeight, (int) -heartHeight, HUD_HEART_ACTIVE, Color.WHITE);
			RendererQuad.renderOnViewport((int) gaugeX, HUD_GAUGE_CENTERY, 0f, (int) heartWidth, (int) -heartWidth,
					(int) heartHeight, (int) -heartHeight, HUD_HEART_INACTIVE, HUD_HEART_COLOR);

			// Drawing available spells.
			final AbstractSpell[] spells = playerToRenderFrom.getSortedSpells();

			int spellBarX;
			if (isPlayer1) {
				spellBarX = HUD_SPELL_BAR_OFFSETX;
			} else {
				// Player 2's bar is right-aligned: it starts so the last icon's center sits 155
				// pixels from the right edge of the view; with four spells the first center is
				// demiWidth - 155 - 156.
				spellBarX = demiWidth - HUD_SPELL_BAR_OFFSETX - HUD_SPELL_BAR_WIDTH * (spells.length - 1);
			}
			final float spellBarY = HUD_SPELL_BAR_OFFSETY;

			for (final AbstractSpell spell : spells) {
				drawIcon(spell, spellBarX, spellBarY, false);
				spellBarX += HUD_SPELL_BAR_WIDTH;
			}

			// Draw the current selected spell if needed.
			if (playerToRenderFrom.isSpellPressed()) {
				final float xCenterPlayer;
				if (World.getWorldspawn().isMultiplayer()) {
					xCenterPlayer = quarterWidth;
				} else {
					xCenterPlayer = demiWidth;
				}
				// Four wheel slots start at π/2 and step a quarter turn clockwise: top, right,
				// bottom, left, reading getSpells at indexes 0 to 3. Each border quad is rotated
				// 45 degrees less than its slot angle and each icon sits 137 pixels from the view
				// center.
				final float add = (float) Math.PI / 2f;
				float angle = (float) Math.PI / 2f;
				for (int i = 0; i < 4; i++) {

					ReadableColor borderColor = HUD_SPELL_BORDER_NORMAL;
					if (playerToRenderFrom.getSelectedSpell() == i) {
						borderColor = HUD_SPELL_BORDER_SELECTED;
					}
					RendererQuad.renderOnViewport((int) xCenterPlayer, demiHeight, (float) Math.toDegrees(angle) - 45f,
							HUD_SPELL_BORDER_SIZE, 0, HUD_SPELL_BORDER_SIZE, 0, HUD_SPELL_BORDER, borderColor);

					final float ampl = 137;
					final float spellX = xCenterPlayer + (float) Math.cos(angle) * ampl;
					final float spellY = demiHeight + (float) Math.sin(angle) * ampl;
					drawIcon(playerToRenderFrom.getSpells()[i], spellX, spellY, true);
					angle -= add;
				}
			}

		} else {

			// Blank HUDs for dead mans on the field.
			if (World.getWorldspawn().isCoop()) {
				RendererText.renderOnViewport(LocalisedText.getStringFor("respawnCoop"), FontEnum.dejaVuSans, Color.WHITE,
						quarterWidth, demiHeight, 16, true);
			}
			RendererText.renderOnViewport(LocalisedText.getStringFor("death"), FontEnum.dejaVuSerif, Color.WHITE, quarterWidth,
					demiHeight + 30, 24, true);
		}
	}

	/**
	 * Fills an arc of the gauge ring from angleStart through angleLength degrees, in pixel
	 * coordinates, by drawing it as wedges of at most 45 degrees; a 100-degree arc becomes two
	 * full wedges and one of 10 / 45.
	 */
	private static void drawAngle(final float centerX, final float centerY, final float angleStart, final float angleLength) {
		if (angleLength < 0) {
			// Negative lengths are drawn from the other end.
			drawAngle(centerX, centerY, angleStart + angleLength, -angleLength);
			return;
		}

		// The modelview matrix is saved and reset, then the projection is saved and replaced with
		// a pixel ortho for the view; the transforms below land on the projection matrix, and both
		// are popped in reverse order at the end.
		GL11.glPushMatrix();
		GL11.glLoadIdentity();

		glMatrixMode(GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		if (World.getWorldspawn().isMultiplayer()) {
			glOrtho(0, demiWidth, 0, height, -1, 1);
		} else {
			glOrtho(0, width, 0, height, -1, 1);
		}

		// Transformation.
		GL11.glTranslatef(centerX, centerY, 0);
		GL11.glScalef(HUD_GAUGE_RADIUS, HUD_GAUGE_RADIUS, 1);
		GL11.glRotatef(angleStart, 0, 0, 1);

		// Each loop step draws a full 45-degree wedge and rotates for the next; an arc of exactly
		// 45 skips the loop and draws one full wedge in the final call.
		float temp = angleLength;
		while (temp > 45f) {
			temp -= 45f;
			drawAngle(1f);
			GL11.glRotatef(45f, 0, 0, 1);
		}
		drawAngle(temp / 45f);

		GL11.glPopMatrix();

		glMatrixMode(GL_MODELVIEW);
		GL11.glPopMatrix();
	}

	/**
	 * Draws one wedge from the center to (1, 0) and (1, tan(fraction × 45°)); texture coordinates
	 * map the unit square onto the texture around its center at half scale with y flipped, so
	 * fraction 1 reaches (1, 1) at texture (1, 0).
	 */
	private static void drawAngle(final float fraction) {
		final float angle = (float) Math.PI / 4f * fraction;
		final float y = (float) Math.tan(angle);
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glTexCoord2f(0.5f, 0.5f);
		GL11.glVertex2f(0f, 0f);
		GL11.glTexCoord2f(1f, 0.5f);
		GL11.glVertex2f(1, 0);
		GL11.glTexCoord2f(1f, 0.5f - y * 0.5f);
		GL11.glVertex2f(1, y);
		GL11.glEnd();
	}

	private static void drawIcon(final AbstractSpell spell, final float centerX, final float centerY, final boolean wheel) {

		// Cooldown fraction drives how much of the icon is filled.
		final float percent = cooldownAsPercent(spell);
		// The cooldown fraction splits the icon: the bottom 1 - percent is drawn at alpha 0.8 and
		// the top percent at 0.3, both tinted with HUD_SPELL_CANT when mana is short. A percent of
		// 0.25 leaves the bottom three quarters bright.
		final boolean enoughMana = spell.enoughMana();

		// Transform and backup projection.
		GL11.glPushMatrix();
		// Same save-and-replace of both matrices as drawAngle, with the projection translated to
		// the icon's lower-left corner and scaled to its size.
		GL11.glLoadIdentity();
		glMatrixMode(GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		if (World.getWorldspawn().isMultiplayer()) {
			glOrtho(0, demiWidth, 0, height, -1, 1);
		} else {
			glOrtho(0, width, 0, height, -1, 1);
		}

		// Transformation.
		final float size = wheel ? HUD_SPELL_ICON_SIZE_WHEEL : HUD_SPELL_ICON_SIZE;
		GL11.glTranslatef(centerX - size / 2f, centerY - size / 2f, 0);
		GL11.glScalef(size, size, size);

		// The icon texture is looked up by name on each call.
		final Texture icon = TextureTable.get("ui/checkbox_unchecked");
		icon.loadOpenGL();
		if (enoughMana) {
			GL11.glColor4f(1f, 1f, 1f, 0.8f);
		} else {
			GL11.glColor4f(HUD_SPELL_CANT.getRed() / 255f, HUD_SPELL_CANT.getGreen() / 255f, HUD_SPELL_CANT.getBlue() / 255f,
					0.8f);
		}
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0f, percent);
		GL11.glVertex2f(0f, 1f - percent);
		GL11.glTexCoord2f(1f, percent);
		GL11.glVertex2f(1f, 1f - percent);
		GL11.glTexCoord2f(1f, 1f);
		GL11.glVertex2f(1f, 0f);
		GL11.glTexCoord2f(0f, 1f);
		GL11.glVertex2f(0f, 0f);
		GL11.glEnd();
		if (enoughMana) {
			GL11.glColor4f(1f, 1f, 1f, 0.3f);
		} else {
			GL11.glColor4f(HUD_SPELL_CANT.getRed() / 255f, HUD_SPELL_CANT.getGreen() / 255f, HUD_SPELL_CANT.getBlue() / 255f,
					0.3f);
		}
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0f, 0f);
		GL11.glVertex2f(0f, 1f);
		GL11.glTexCoord2f(1f, 0f);
		GL11.glVertex2f(1f, 1f);
		GL11.glTexCoord2f(1f, percent);
		GL11.glVertex2f(1f, 1f - percent);
		GL11.glTexCoord2f(0f, percent);
		GL11.glVertex2f(0f, 1f - percent);
		GL11.glEnd();
		GL11.glColor4f(1f, 1f, 1f, 1f);

		// Reset.
		GL11.glPopMatrix();
		glMatrixMode(GL_MODELVIEW);
		GL11.glPopMatrix();

		// The wheel shows the spell name, with the cooldown added while it is above 0; the bar
		// shows only a number, and only above GRAPHICAL_COOLDOWN.
		final float cooldown = spell.cooldown();
		final ReadableColor textColor = enoughMana ? Color.WHITE : HUD_SPELL_CANT;
		if (wheel) {
			String spellString = spell.getName();
			if (cooldown > 0f) {
				spellString = LocalisedText.getStringFor("spellAndCooldown", spellString, cooldown);
			}
			RendererText.renderOnViewport(spellString, FontEnum.dejaVuSans, textColor, centerX, centerY - 32f, 18f, true);
		} else {
			if (cooldown > GRAPHICAL_COOLDOWN) {
				final String display = LocalisedText.getStringFor("spellCooldown", cooldown);
				RendererText.renderOnViewport(display, FontEnum.dejaVuSerif, textColor, centerX, centerY, 22, true);
			}
		}
	}

	/**
	 * Returns the remaining cooldown as a 0-to-1 fill. Spells whose full cooldown is under
	 * GRAPHICAL_COOLDOWN use their own length, so 1 of 4 seconds gives 0.25; longer ones show 1
	 * while more than 10 seconds remain and then count down over the last 10, so 5 seconds left
	 * gives 0.5.
	 */
	public static float cooldownAsPercent(final AbstractSpell spell) {
		final float cooldown = spell.cooldown();
		if (spell.COOLDOWN < GRAPHICAL_COOLDOWN) {
			return cooldown / spell.COOLDOWN;
		} else if (cooldown > GRAPHICAL_COOLDOWN) {
			return 1f;
		} else {
			return cooldown / GRAPHICAL_COOLDOWN;
		}
	}

	/**
	 * Damped wobble: 20 × 100^-t × sin(30 t), zero at t = 0 and shrinking by a factor of 100 each
	 * second; at t = 0.05 it is about 20 × 0.794 × 0.997 ≈ 15.8 pixels. Negative times are treated
	 * as 0.
	 */
	private static float getOffsetHeart(float time) {
		time = Math.max(0f, time);
		return 20f * (float) Math.pow(100, -time) * (float) Math.sin(time * 30);
	}

	/**
	 * Maps ratio 0 to 0, 0.5 to 0.5 and 1 to 1 along a cosine curve, so the value changes slowly
	 * near both ends.
	 */
	private static float getDesaturationLife(final float ratio) {
		return (float) Math.cos((ratio + 1f) * Math.PI) * 0.5f + 0.5f;
	}

	/**
	 * Falls by 0.15 per second from 1 and stops at 0, reached after about 6.7 seconds.
	 */
	private static float getDesaturationTime(final float time) {
		final float result = 1f - time * 0.15f;
		return Math.max(0f, result);
	}

	/**
	 * Ratio 1 at time 0 gives 150; ratio 0.5 after 0.5 seconds gives 125 - 50 = 75; the cast
	 * truncates before the 0 to 150 clamp.
	 */
	private static int getAlphaOverlay(final float ratio, final float time) {
		float alpha = 50f * ratio + 100f;
		alpha -= time * 100;
		int result = (int) alpha;
		result = Math.min(result, 150);
		result = Math.max(result, 0);
		return result;
	}

	/**
	 * 140 at time 0, 100 after one second, 0 from 3.5 seconds on; negative times are capped at
	 * 140.
	 */
	private static int getAlphaGlow(final float time) {
		final float aff = 140f - time * 40f;
		int result = (int) aff;
		result = Math.min(result, 140);
		result = Math.max(result, 0);
		return result;
	}

	/**
	 * Rises 80 per second and caps at 255; negative times give 0.
	 */
	private static int getAlphaActive(final float time) {
		final float aff = time * 80f;
		int result = (int) aff;
		result = Math.min(result, 255);
		result = Math.max(result, 0);
		return result;
	}

	/**
	 * Static class, not to be instantiated.
	 */
	private RendererWorld() {

	}

}
