/*
 * Checks the updater against an UpdateServer that serves a temporary folder. The first download
 * fills an empty temporary home. Later runs fetch only files that are missing or newer on the
 * server, and a full re-download replaces local edits. An unreachable server leaves the version at
 * 0 and still reports progress up to 1. Both tests set user.home and the download server property
 * before each Configuration.init call, and the asserted game paths then lie in that home.
 */
package engine.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import main.Configuration;
import main.LoadingHandler;

import org.junit.Test;

import updateserver.UpdateServer;

public class FileDownloaderTest{

	/**
	 * Every ratio the updater reports goes here; the offline test reads the last one.
	 */
	private final List<Float> progress = new ArrayList<>();
	private final LoadingHandler handler = (ratio, state) -> progress.add(ratio);

	private static File write(File root, String path, String text) throws Exception{
		final File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		// The fixed time is in milliseconds; the config check expects (version 1700000000), which
		// is this time divided by 1000.
		file.setLastModified(1700000000000L);
		return file;
	}

	@Test
	public void firstLaunchFetchesEverythingThenOnlyWhatIsMissingOrChanged() throws Exception{
		final File served = Files.createTempDirectory("served").toFile();
		write(served, "languages/english.lang", "(menuSolo \"Solo\")");
		write(served, "maps/arena.map", "(tile 0 0 floor 0)");
		write(served, "notes/ignored.txt", "not a resource folder");
		// The server is built on port 0, so the test reads its real address back with getAddress
		// instead of assuming one.
		final UpdateServer server = new UpdateServer(0, served);
		try{
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			System.setProperty("pinkpoint.downloadServer", server.getAddress());
			Configuration.init(new String[0]);

			FileDownloader.downloadFiles(true, handler);
			final File map = new File(Configuration.gamePathMaps+"arena.map");
			assertEquals("(tile 0 0 floor 0)", Files.readString(map.toPath()));
			assertTrue(new File(Configuration.gamePathLanguages+"english.lang").exists());
			// notes is served but is not a resource folder, so nothing of it is copied.
			assertFalse(new File(Configuration.gamePath+"notes").exists());
			assertTrue(Files.readString(new File(Configuration.gamePath+"config.txt").toPath())
					.contains("(version 1700000000)"));

			// Up to date: a local edit is not overwritten.
			Files.writeString(map.toPath(), "local");
			FileDownloader.downloadFiles(true, handler);
			assertEquals("local", Files.readString(map.toPath()));

			// A deleted file is fetched again, a file changed on the server too.
			new File(Configuration.gamePathLanguages+"english.lang").delete();
			final File changed = write(served, "maps/arena.map", "(tile 1 1 floor 0)");
			// Adding 5 s makes the served map newer than what was fetched; the recorded version
			// then follows its time in seconds, as the check two lines down shows.
			changed.setLastModified(changed.lastModified()+5000);
			FileDownloader.downloadFiles(true, handler);
			assertTrue(new File(Configuration.gamePathLanguages+"english.lang").exists());
			assertEquals("(tile 1 1 floor 0)", Files.readString(map.toPath()));
			assertEquals(changed.lastModified()/1000, Configuration.version);

			// Re-download starts again from revision 0.
			Files.writeString(map.toPath(), "local");
			// false asks for a full re-download, so the local edit is replaced even though the
			// file is up to date.
			FileDownloader.downloadFiles(false, handler);
			assertEquals("(tile 1 1 floor 0)", Files.readString(map.toPath()));
		}finally{
			server.stop();
		}
	}

	@Test
	public void unreachableServerLeavesTheGameOffline() throws Exception{
		final UpdateServer server = new UpdateServer(0, Files.createTempDirectory("served").toFile());
		final String address = server.getAddress();
		// Stopped before the download, so the address points at nothing listening.
		server.stop();
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("pinkpoint.downloadServer", address);
		Configuration.init(new String[0]);

		FileDownloader.downloadFiles(true, handler);
		// Nothing was fetched, so the version stays 0.
		assertEquals(0, Configuration.version);
		assertEquals(1f, progress.get(progress.size()-1), 0f);
	}
}
