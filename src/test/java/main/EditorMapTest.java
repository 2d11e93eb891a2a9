package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import editor.EntityBlock;
import editor.EntityDecal;
import editor.EntitySpawner;
import editor.GameMapEditor;
import editor.ui.PointMapEditor;

import game.entities.Hierarchy;
import game.map.MapParser;
import game.world.Material;
import game.world.World;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Builds a 6 by 4 map in code and saves it through the map editor's private save method. The file
 * is then checked three ways: the editor reopens it and rewrites it at the same length, MapParser
 * reads its tiles and entities, and the game plays it. PointMapEditor's private fields are reached
 * by reflection to install the map and the target file and to read the console, view and scroll
 * bar. GameFixture loads the display and assets first.
 */
public class EditorMapTest extends GameFixture{

	@Test
	public void mapSavedByTheEditorPlaysInTheGame() throws Exception{
		// Off the event thread, as PointMapEditor.main runs them.
		final PointMapEditor pointMapEditor = new PointMapEditor();
		pointMapEditor.init();
		pointMapEditor.start();
		final GameMapEditor map = new GameMapEditor();
		for(int x = 0; x<6; x++){
			for(int y = 0; y<4; y++){
				final GameMapEditor.Tile tile = new GameMapEditor.Tile("tiles/grass_floor", x, y, 90);
				// Columns 0 to 2 get default and 3 to 5 hangar; tile (4, 1) is checked for hangar
				// after reopening.
				tile.soundscape = x<3 ? "default" : "hangar";
				map.putMapTile(tile);
			}
		}
		map.putTiled(new EntitySpawner(0, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(5, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(0, 3, EntitySpawner.Type.boss));
		map.putTiled(new EntityBlock(2, 2, true));
		map.DECAL_LIST.add(new EntityDecal(1.5f, 1.25f, (float) Math.PI/2, 1, "decals/oil_stain", Hierarchy.Drawable.Priority.priority8,
				editor.ImageTable.get("decals/oil_stain")));
		final File file = new File(Configuration.gamePathMaps+"made.map");
		// The map and file replace the editor's own, so saveMap writes this map to made.map.
		field("mapEditor").set(pointMapEditor, map);
		field("mapFile").set(pointMapEditor, file);
		final JTextArea console = (JTextArea) field("console").get(pointMapEditor);
		// Painted with the view's offset in the window, tile (1, 0) stays just above and right of the centre.
		final JComponent view = (JComponent) field("mapView").get(pointMapEditor);
		// The image is 40 pixels larger each way, and the translate by 40 imitates the view's
		// offset inside the window.
		final BufferedImage window = new BufferedImage(view.getWidth()+40, view.getHeight()+40, BufferedImage.TYPE_INT_RGB);
		final Graphics2D graphics = window.createGraphics();
		graphics.translate(40, 40);
		view.paint(graphics);
		// The pixel is 48 right and 16 up of the view's centre; & 0xFFFFFF drops alpha, so the
		// check is that the pixel is not black.
		assertNotEquals(0, window.getRGB(40+view.getWidth()/2+48, 40+view.getHeight()/2-16) & 0xFFFFFF);

		// The game needs 2 boss and 2 player spawners: below that, the editor warns and saves anyway.
		save(pointMapEditor);
		assertTrue(console.getText().contains("!>\u00a0You should have at least 2 boss spawners"));
		map.putTiled(new EntitySpawner(5, 3, EntitySpawner.Type.boss));
		final int before = console.getText().length();
		// Ten saves grow the console enough for scrolling to matter, and with 2 of each spawner
		// none of them warns.
		for(int i = 0; i<10; i++) save(pointMapEditor);
		assertFalse(console.getText().substring(before).contains("!>"));
		// The console shows the newest message's last line.
		final JScrollBar scroll = (JScrollBar) field("consoleScroll").get(pointMapEditor);
		// Value plus visible amount equal to the maximum means the bar is at the bottom.
		assertEquals(scroll.getMaximum(), scroll.getValue()+scroll.getVisibleAmount());
		((JFrame) field("mainFrame").get(pointMapEditor)).dispose();

		final GameMapEditor reopened = GameMapEditor.openMap(file);
		assertEquals("hangar", reopened.getMapTile(4, 1).soundscape);
		assertEquals(2, reopened.getNumberOfPlayerSpawn());
		assertEquals(2, reopened.getNumberOfBossSpawn());
		// Rewriting the reopened map gives the same byte length as the editor's save.
		final File again = File.createTempFile("again", ".map");
		reopened.writeMap(again);
		assertEquals(file.length(), again.length());

		final MapParser parsed = new MapParser(file.getPath());
		assertEquals(Material.grass, parsed.getMap().getMapTile(3, 2).getMaterial());
		// x = 6 is one past the last column (0 to 5), and it reads as a blank tile.
		assertEquals(" ", parsed.getMap().getMapTile(6, 0).getSimpleString());
		// 2 player and 2 boss spawners, the block and the decal make 6.
		assertEquals(6, parsed.getEntities().size());
		play("made", new RunningRight());
		assertNotNull(World.getPlayer1());
		World.destroy();
	}

	private static Field field(String name) throws Exception{
		final Field field = PointMapEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** File > Save, then one more turn of the event queue, where the console scrolls once it has grown. */
	private static void save(PointMapEditor editor) throws Exception{
		final Method save = PointMapEditor.class.getDeclaredMethod("saveMap");
		save.setAccessible(true);
		// invokeAndWait runs the save on the event thread and blocks until it is done; reflection
		// failures become AssertionError.
		SwingUtilities.invokeAndWait(() -> {
			try{ save.invoke(editor); }catch(ReflectiveOperationException e){ throw new AssertionError(e); }
		});
		// The empty task returns only after the tasks queued by the save have run.
		SwingUtilities.invokeAndWait(() -> {});
	}
}
