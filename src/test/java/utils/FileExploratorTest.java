package utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import main.Configuration;

import org.junit.Test;

/**
 * Lists the maps folder of a fresh home. Only .map files are listed and names come back without
 * the extension. map2 comes before map10, a natural order, whereas plain string order would put
 * "map10" first.
 */
public class FileExploratorTest{

	@Test
	public void playScreenListsMapsInNaturalOrder() throws Exception{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Configuration.init(new String[0]);
		new File(Configuration.gamePathMaps).mkdirs();
		// notes.txt is created so the listing shows it is filtered out.
		for(String name : new String[]{"map10.map", "map2.map", "notes.txt"}){
			new File(Configuration.gamePathMaps+name).createNewFile();
		}
		final List<String> names = new ArrayList<>();
		for(String path : FileExplorator.listMaps()){
			names.add(FileExplorator.getRessourceNameMap(path));
		}
		assertEquals(List.of("map2", "map10"), names);
	}
}
