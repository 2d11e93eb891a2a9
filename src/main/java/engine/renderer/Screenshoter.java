package engine.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import main.Configuration;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * This takes a screen buffer and saves it in another thread as a PNG file.
 */
public class Screenshoter extends Thread {
	
	private final int WIDTH;
	private final int HEIGHT;
	private final String PREFIX;
	private final ByteBuffer BUFFER;
	
	/**
	 * Reads the pixels here, on the calling thread, which must own the OpenGL context. run() only
	 * converts and writes the file.
	 */
	public Screenshoter(int width, int height, String prefix) {
		
		super("PP Screenshot: " + prefix);
		// Daemon, so a screenshot still being written when the program exits may be lost.
		setDaemon(true);

		WIDTH = width;
		HEIGHT = height;
		PREFIX = prefix;
		
		GL11.glReadBuffer(GL11.GL_BACK); // Read the pixels from the back buffer
		// 3 bytes per RGB pixel, for example 800x600 needs 1,440,000 bytes. Rows are packed
		// without padding, whatever the width.
		BUFFER = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 3);
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
		GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, BUFFER);
	}

	@Override
	public void run() {

		// First parse the files in the screenshot folder and extract their numbers
		Set<Integer> numbers = new HashSet<Integer>();
		
		try {
			File dir = new File(Configuration.gamePathScreenshots);
			dir.mkdirs();
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					String filename = file.getName();
					if (filename.startsWith(PREFIX)) {
						// For prefix "shot", "shot000012.png" leaves "000012", which parses as 12.
						// Names that don't parse are ignored.
						String digits = filename.substring(PREFIX.length(), filename.length() - 4); // -4 for extension (.png)
						try {
							int number = Integer.parseInt(digits);
							numbers.add(number);
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Error while parsing screenshots name: " + e.getMessage());
		}
		
		// Find the next available value in the screenshots (should not overwrite any of them!)
		int index = 0;
		// Takes the lowest unused number, so gaps are filled first. For example, {0, 1, 3} gives
		// 2.
		while (numbers.contains(index))
			index = index + 1;
		
		try {
			// Create file
			String filename = String.format("%s%s%06d.png", Configuration.gamePathScreenshots, PREFIX, index);
			File file = new File(filename);
			BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			
			// OpenGL rows go from bottom to top, image rows from top to bottom
			for (int x = 0; x < WIDTH; x++) {
				for (int y = 0; y < HEIGHT; y++) {
					// Row y starts WIDTH * y pixels in. For WIDTH 800, pixel (5, 2) starts at byte
					// (5 + 1600) * 3 = 4815.
					int i = (x + (WIDTH * y)) * 3;
					int r = BUFFER.get(i) & 0xFF;
					int g = BUFFER.get(i + 1) & 0xFF;
					int b = BUFFER.get(i + 2) & 0xFF;
					// Alpha is set fully opaque.
					image.setRGB(x, HEIGHT - (y + 1), (0xFF << 24) | (r << 16) | (g << 8) | b);
				}
			}
			
			ImageIO.write(image, "PNG", file);
			System.out.println("Screenshot " + filename + " taken.");
		} catch (Exception e) {
			System.err.println("Error while taking a screenshot: " + e.getMessage());
		}
	}
}
