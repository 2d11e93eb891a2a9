package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import editor.EntityBlock;
import editor.EntityDecal;
import editor.EntitySpawner;
import editor.GameMapEditor;

import game.entities.Hierarchy;
import game.map.MapParser;
import game.world.Material;
import game.world.World;

import java.io.File;

import org.junit.Test;

public class EditorMapTest extends GameFixture{

	@Test
	public void mapSavedByTheEditorPlaysInTheGame() throws Exception{
		editor.ImageTable.loadTextures();
		final GameMapEditor map = new GameMapEditor();
		for(int x = 0; x<6; x++){
			for(int y = 0; y<4; y++){
				final GameMapEditor.Tile tile = new GameMapEditor.Tile("tiles/grass_floor", x, y, 90);
				tile.soundscape = x<3 ? "default" : "hangar";
				map.putMapTile(tile);
			}
		}
		map.putTiled(new EntitySpawner(0, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(5, 0, EntitySpawner.Type.player));
		map.putTiled(new EntitySpawner(0, 3, EntitySpawner.Type.boss));
		map.putTiled(new EntitySpawner(5, 3, EntitySpawner.Type.boss));
		map.putTiled(new EntityBlock(2, 2, true));
		map.DECAL_LIST.add(new EntityDecal(1.5f, 1.25f, (float) Math.PI/2, 1, "decals/oil_stain", Hierarchy.Drawable.Priority.priority8,
				editor.ImageTable.get("decals/oil_stain")));
		final File file = new File(Configuration.gamePathMaps+"made.map");
		map.writeMap(file);

		final GameMapEditor reopened = GameMapEditor.openMap(file);
		assertEquals("hangar", reopened.getMapTile(4, 1).soundscape);
		assertEquals(2, reopened.getNumberOfPlayerSpawn());
		assertEquals(2, reopened.getNumberOfBossSpawn());
		final File again = File.createTempFile("again", ".map");
		reopened.writeMap(again);
		assertEquals(file.length(), again.length());

		final MapParser parsed = new MapParser(file.getPath());
		assertEquals(Material.grass, parsed.getMap().getMapTile(3, 2).getMaterial());
		assertEquals(" ", parsed.getMap().getMapTile(6, 0).getSimpleString());
		assertEquals(6, parsed.getEntities().size());
		play("made", new RunningRight());
		assertNotNull(World.getPlayer1());
		World.destroy();
	}
}
