package engine.texture;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import utils.ImageDecoder;

/**
 * <code>ImageConverter</code> est une classe qui permet de convertir une image en <code>Texture</code> ou en <code>Image</code>, ainsi qu'en tableau de <code>Texture</code> ou d'<code>Image</code>.
 * 
 */
public final class ImageConverter {
	
	/**
	 * Convertit une image en une <code>Texture</code> d'OpenGL.
	 * @param path Le chemin vers le fichier.
	 * @return Une <code>Texture</code> d'OpenGL.
	 * @throws Exception si une erreur se produit.
	 */
	public static TextureImage convertImageToATexture(String path) throws Exception {
		// The decoder yields one buffer per animation frame. TextureImage creates one OpenGL
		// texture for each buffer.
		ImageDecoder decoder = new ImageDecoder(path);
		  decoder.decode();
		ByteBuffer[] buffers = decoder.getData();
		return new TextureImage(decoder.getWidth(),
												 decoder.getHeight(),
												 buffers,
												 decoder.getOutput(),
												 decoder.getInput(),
												 decoder.getPeriod());
	}
	
	/**
	 * Convertit une image en un tableau de <code>Texture</code> d'OpenGL. Va chercher un fichier .tex qui va spécifier comment couper l'image pour obtenir les différentes textures.
	 * @param path Le chemin vers le fichier.
	 * @param texPath Le chemin vers le fichier .tex.
	 * @return Un tableau de <code>Texture</code> d'OpenGL
	 * @throws Exception si une erreur se produit.
	 */
	public static TextureImage[] convertImageToTextureArray(String path, String texPath) throws Exception {
		ImageDecoder decoder = new ImageDecoder(path);
		  decoder.decode();
		ByteBuffer[] buffers = decoder.getData();
		// The image width is passed so that "automatic" entries in the .tex file know how many
		// tiles fit on one row.
		ImageTXTDecoder txtDecoder = new ImageTXTDecoder(texPath, decoder.getWidth());
		ImageTXTDecoder.SubTexture[] subTextureArray = txtDecoder.toSubTextureArray();
		TextureImage[] textureArray = new TextureImage[subTextureArray.length];
		for(int i = 0; i < textureArray.length; ++i) {
			// Rejects regions that pass the image edge. For example, in a 64-pixel-wide image,
			// X=48 with WIDTH=32 reaches 80 and is rejected. The null keeps later indices aligned
			// with the .tex entries.
			if(subTextureArray[i].WIDTH + subTextureArray[i].X > decoder.getWidth() || subTextureArray[i].HEIGHT + subTextureArray[i].Y > decoder.getHeight()) {
				System.err.println("Sub texture out of bound with : " + path);
				textureArray[i] = null;
			}
			else {
				// The full image buffers are passed in. The sub-region is selected through OpenGL
				// unpack parameters, so no pixels are copied here.
				textureArray[i] = new TextureImage(subTextureArray[i],
													 buffers,
													 decoder.getOutput(),
													 decoder.getInput(),
													 decoder.getPeriod(),
													 decoder.getWidth());
			}
		}
		return textureArray;
	}
	
	/**
	 * Convertit une image en une <code>Image</code> utilisable par l'éditeur de niveau.
	 * @param path Le chemin vers le fichier.
	 * @return L'<code>Image</code> indiqué par le chemin.
	 */
	public static Image convertImageToAEditorImage(String path) {
		ImageIcon imageIcon = new ImageIcon(path);
		return imageIcon.getImage();
	}
	
	/**
	 * Convertit une image en un tableau d'<code>Image</code> utilisable par l'éditeur de niveau. Va chercher un fichier .tex qui va spécifier comment couper l'image pour obtenir les différentes textures.
	 * @param path Le chemin vers le fichier.
	 * @param texPath Le chemin vers le fichier .tex.
	 * @return Un tableau d'<code>Image</code> indiqué par le chemin.
	 * @throws Exception si une erreur se produit.
	 */
	public static Image[] convertImageToEditorImageArray(String path, String texPath) throws Exception {
		InputStream stream = new FileInputStream(path);
		// The pixels are read through ImageIO from the path. The stream opened above is only
		// closed at the end.
		BufferedImage base = ImageIO.read(new File(path));
		int width = base.getWidth();
		int height = base.getHeight();
		ImageTXTDecoder txtDecoder = new ImageTXTDecoder(texPath, width);
		ImageTXTDecoder.SubTexture[] subTextureArray = txtDecoder.toSubTextureArray();
		Image[] imageArray = new Image[subTextureArray.length];
		for(int i = 0; i < imageArray.length; ++i) {
			// Uses the same bounds rule as convertImageToTextureArray, so both arrays keep the
			// same indices for the same .tex file.
			if(subTextureArray[i].WIDTH + subTextureArray[i].X > width || subTextureArray[i].HEIGHT + subTextureArray[i].Y > height) {
				System.err.println("Sub texture out of bound with : " + path);
				imageArray[i] = null;
			}
			else {
				BufferedImage subImage = base.getSubimage(subTextureArray[i].X, subTextureArray[i].Y, subTextureArray[i].WIDTH, subTextureArray[i].HEIGHT);
				// Turns the sub-image into a Toolkit Image for the editor.
				imageArray[i] = Toolkit.getDefaultToolkit().createImage(subImage.getSource());
			}
		}
		stream.close();
		return imageArray;
	}
	
	private ImageConverter() { /* Can't be instantiated. */ }
}
