/*
 * Stand-in for com.sixlegs.png.AnimatedPngImage, which no registry serves. It reads the chunks of
 * a PNG file itself (acTL, fcTL, fdAT); each frame is rebuilt as a plain PNG (the file's header
 * chunks with the frame's size and data) and decoded by javax.imageio. A file without acTL is one
 * frame with no FrameControl. Only the members utils.ImageDecoder calls.
 */
package com.sixlegs.png;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class AnimatedPngImage{

	private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

	private final PngConfig config;
	private byte[] header;
	private final List<byte[]> ancillary = new ArrayList<>();
	private final List<FrameControl> frames = new ArrayList<>();
	private final Map<FrameControl, ByteArrayOutputStream> frameData = new IdentityHashMap<>();
	private final ByteArrayOutputStream defaultData = new ByteArrayOutputStream();
	private boolean animated;
	private int numPlays;

	public AnimatedPngImage(PngConfig config){
		this.config = config;
	}

	public void read(File file) throws IOException{
		if(config.readLimit>0 && file.length()>config.readLimit){
			throw new IOException("File is larger than the read limit: "+file);
		}
		try(DataInputStream in = new DataInputStream(new FileInputStream(file))){
			final byte[] signature = new byte[8];
			in.readFully(signature);
			if(!java.util.Arrays.equals(signature, SIGNATURE)){
				throw new IOException("Not a PNG file: "+file);
			}
			FrameControl current = null;
			while(true){
				final int length = in.readInt();
				final byte[] typeBytes = new byte[4];
				in.readFully(typeBytes);
				final String type = new String(typeBytes, "US-ASCII");
				final byte[] data = new byte[length];
				in.readFully(data);
				// The stored CRC of each chunk is read and dropped without being checked, whereas
				// the sixlegs library verifies every chunk's CRC against its contents.
				in.readInt();
				final DataInputStream chunk = new DataInputStream(new ByteArrayInputStream(data));
				switch(type){
					case "IHDR":
						header = data;
						break;
					case "acTL":
						animated = true;
						chunk.readInt();
						numPlays = chunk.readInt();
						break;
					case "fcTL":
						chunk.readInt();
						final int width = chunk.readInt(), height = chunk.readInt();
						final int x = chunk.readInt(), y = chunk.readInt();
						final int num = chunk.readUnsignedShort();
						final int den = chunk.readUnsignedShort();
						final int dispose = chunk.readUnsignedByte();
						current = new FrameControl(new Rectangle(x, y, width, height), num/(float) (den == 0 ? 100 : den), dispose);
						frames.add(current);
						frameData.put(current, new ByteArrayOutputStream());
						break;
					case "IDAT":
						(current == null ? defaultData : frameData.get(current)).write(data);
						break;
					case "fdAT":
						frameData.get(current).write(data, 4, data.length-4);
						break;
					case "IEND":
						return;
					default:
						ancillary.add(chunkBytes(type, data));
				}
			}
		}
	}

	private static byte[] chunkBytes(String type, byte[] data) throws IOException{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		final byte[] typeBytes = type.getBytes("US-ASCII");
		final CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
		return bytes.toByteArray();
	}

	public boolean isAnimated(){
		return animated;
	}

	public int getNumPlays(){
		return numPlays;
	}

	public int getNumFrames(){
		return animated ? frames.size() : 1;
	}

	public FrameControl getFrame(int index){
		return animated ? frames.get(index) : null;
	}

	/** Decodes one frame (the whole image when control is null); the file is the one read before. */
	public BufferedImage readFrame(File file, FrameControl control) throws IOException{
		final byte[] frameHeader = header.clone();
		final ByteArrayOutputStream data = control == null ? defaultData : frameData.get(control);
		if(control != null){
			final Rectangle bounds = control.getBounds();
			final ByteArrayOutputStream size = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(size);
			out.writeInt(bounds.width);
			out.writeInt(bounds.height);
			System.arraycopy(size.toByteArray(), 0, frameHeader, 0, 8);
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(SIGNATURE);
		png.write(chunkBytes("IHDR", frameHeader));
		for(byte[] chunk : ancillary){
			png.write(chunk);
		}
		png.write(chunkBytes("IDAT", data.toByteArray()));
		png.write(chunkBytes("IEND", new byte[0]));
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		if(image == null){
			throw new IOException("Cannot decode "+file);
		}
		return image;
	}
}
