package editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import editor.EntitySpawner;
import editor.GameMapEditor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PointMapEditorTest{

	/** Save warns below the game's spawner minimum (2 of each); the console then shows the newest message's last line. */
	@Test
	public void saveWarnsBelowTheGameSpawnerMinimum() throws Exception{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		final PointMapEditor editor = new PointMapEditor();
		// Off the event thread, as PointMapEditor.main runs them.
		editor.init();
		editor.start();
		final GameMapEditor map = new GameMapEditor();
		map.putTiled(new EntitySpawner(0, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(1, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(2, 0, EntitySpawner.Type.boss));
		field("mapEditor").set(editor, map);
		field("mapFile").set(editor, File.createTempFile("editor", ".map"));
		final JTextArea console = (JTextArea) field("console").get(editor);

		save(editor);
		assertTrue(console.getText().contains("!>\u00a0You should have at least 2 boss spawners"));

		map.putTiled(new EntitySpawner(3, 0, EntitySpawner.Type.boss));
		final int before = console.getText().length();
		for(int i = 0; i<10; i++) save(editor);
		assertFalse(console.getText().substring(before).contains("!>"));
		final JScrollBar scroll = (JScrollBar) field("consoleScroll").get(editor);
		assertEquals(scroll.getMaximum(), scroll.getValue()+scroll.getVisibleAmount());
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
		SwingUtilities.invokeAndWait(() -> {
			try{ save.invoke(editor); }catch(ReflectiveOperationException e){ throw new AssertionError(e); }
		});
		SwingUtilities.invokeAndWait(() -> {});
	}
}
