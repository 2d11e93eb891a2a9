/*
 * Reads a PNG or a looping APNG into frames. decode then expands every frame into a full-canvas
 * RGBA byte buffer, filling areas outside a frame's region from frames already decoded. It also
 * records the most channels any frame needs, which getOutput maps to an OpenGL internal format.
 * decode must run before getData or getOutput. getWidth and getHeight come from the first frame,
 * which sizes every buffer.
 */
package utils;

import com.sixlegs.png.AnimatedPngImage;
import com.sixlegs.png.FrameControl;
import com.sixlegs.png.PngConfig;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import main.Configuration;

import org.lwjgl.opengl.EXTTextureCompressionS3TC;
import org.lwjgl.opengl.GL11;

public class ImageDecoder{

	private static byte getAlpha(int pixel){
		// getRGB returns ARGB, so 0x80FF0000 yields alpha 0x80 and red 0xFF. Casting to byte keeps
		// the low 8 bits.
		return (byte) (pixel>>24);
	}

	private static byte getRed(int pixel){
		return (byte) (pixel>>16);
	}

	private static byte getGreen(int pixel){
		return (byte) (pixel>>8);
	}

	private static byte getBlue(int pixel){
		return (byte) (pixel);
	}

	private static final PngConfig CONFIG = new PngConfig.Builder().gammaCorrect(false).readLimit(0).warningsFatal(true)
			.convertIndexed(true).build();

	private final BufferedImage[] IMAGES;
	private final FrameControl[] FRAME_CONTROLS;
	private final int PERIOD;
	private final ByteBuffer[] RESULTS;
	private int bpp = 0;

	public ImageDecoder(String path) throws Exception{
		final File file = new File(path);
		final AnimatedPngImage data = new AnimatedPngImage(CONFIG);
		data.read(file);

		// APNG uses 0 plays for endless looping, so animations with a fixed play count are
		// rejected.
		if(data.isAnimated() && data.getNumPlays() != 0){
			throw new UnsupportedOperationException("Only looped APNG are supported");
		}

		IMAGES = new BufferedImage[data.getNumFrames()];
		FRAME_CONTROLS = new FrameControl[data.getNumFrames()];
		RESULTS = new ByteBuffer[data.getNumFrames()];

		for(int i = 0; i<FRAME_CONTROLS.length; i++){
			FRAME_CONTROLS[i] = data.getFrame(i);
		}

		for(int i = 0; i<IMAGES.length; i++){
			IMAGES[i] = data.readFrame(file, FRAME_CONTROLS[i]);
		}

		if(data.isAnimated()){
			// Only the first frame's delay sets the period: it is multiplied by 1000 and
			// truncated. Still images use -1.
			PERIOD = (int) (FRAME_CONTROLS[0].getDelay()*1000);
		}else{
			PERIOD = -1;
		}

	}

	public int getWidth(){
		return IMAGES[0].getWidth();
	}

	public int getHeight(){
		return IMAGES[0].getHeight();
	}

	public void decode() throws Exception{
		for(int i = 0; i<IMAGES.length; i++){
			final BufferedImage image = IMAGES[i];
			final FrameControl control = FRAME_CONTROLS[i];
			final Rectangle bounds = control == null ? null : control.getBounds();
			final ByteBuffer buffer = ByteBuffer.allocateDirect(4*getWidth()*getHeight());
			boolean hasAlpha = false;
			boolean hasColor = false;
			for(int y = 0; y<getHeight(); y++){
				for(int x = 0; x<getWidth(); x++){
					final int pixel;
					if(bounds == null){
						pixel = image.getRGB(x, y);
					}else if(bounds.contains(x, y)){
						pixel = image.getRGB(x-bounds.x, y-bounds.y);
					}else if(i == 0){
						pixel = 0;
					}else{
						// The canvas as the previous frame left it: its dispose operation clears its
						// own region to transparent (1, background) or back to the canvas before it
						// (2, previous); 0 (none) keeps it.
						final FrameControl previous = FRAME_CONTROLS[i-1];
						// Disposal applies only inside the previous frame's region. Elsewhere the
						// earlier canvas passes through unchanged.
						final int dispose = previous.getBounds().contains(x, y) ? previous.getDispose() : 0;
						final int rgba = (dispose == 1 || (dispose == 2 && i == 1)) ? 0
								: RESULTS[dispose == 2 ? i-2 : i-1].getInt(4*(x+getWidth()*y));
						// Buffers are big-endian, so getInt reads RGBA as 0xRRGGBBAA, and rotating
						// right by 8 bits turns it into ARGB: 0x11223344 becomes 0x44112233.
						pixel = (rgba<<24) | (rgba>>>8);
					}
					final byte alpha = getAlpha(pixel);
					// -1 is the byte 0xFF, fully opaque. Any other alpha means the frame needs an
					// alpha channel.
					if(alpha != -1){
						hasAlpha = true;
					}
					if(alpha == 0){
						// Fully transparent pixels are stored as zeros and never count as
						// coloured.
						buffer.putInt(0);
					}else{
						final byte red = getRed(pixel);
						final byte green = getGreen(pixel);
						final byte blue = getBlue(pixel);
						buffer.put(red).put(green).put(blue).put(alpha);
						if(red != green || green != blue || blue != red){
							hasColor = true;
						}
					}
				}
			}

			// Resets the position to 0 for readers. The getInt calls on stored buffers are
			// absolute, so they are unaffected.
			buffer.flip();
			RESULTS[i] = buffer;
			int newBpp = hasColor ? 3 : 1;
			if(hasAlpha){
				newBpp++;
			}
			// Channel count is 1 for grey, 2 for grey with alpha, 3 for colour and 4 for colour
			// with alpha. The largest over all frames wins, so frames needing 1 and 2 give 2.
			bpp = Math.max(newBpp, bpp);
		}
	}

	public int getPeriod(){
		return PERIOD;
	}

	public ByteBuffer[] getData(){
		return RESULTS;
	}

	public int getOutput(){
		switch(bpp){
			case 1:
				return GL11.GL_LUMINANCE8;
			case 2:
				return GL11.GL_LUMINANCE8_ALPHA8;
			case 3:
				// DXT1 compression is chosen when the driver supports S3TC; otherwise uncompressed
				// RGB is used.
				return Configuration.getSupport().GL_EXT_texture_compression_s3tc ? EXTTextureCompressionS3TC.GL_COMPRESSED_RGB_S3TC_DXT1_EXT : GL11.GL_RGB8;
			case 4:
				return Configuration.getSupport().GL_EXT_texture_compression_s3tc ? EXTTextureCompressionS3TC.GL_COMPRESSED_RGBA_S3TC_DXT5_EXT : GL11.GL_RGBA8;
			default:
				throw new IllegalStateException("The decoder haven't decoded the image yet");
		}
	}

	public int getInput(){
		// Matches the R, G, B, A byte order that decode writes.
		return GL11.GL_RGBA;
	}

}
