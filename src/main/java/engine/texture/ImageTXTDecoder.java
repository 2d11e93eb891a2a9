package engine.texture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.SExpDecoder;

/**
 * 
 * <code>ImageTXTDecoder</code> permet de lire les fichiers .tex qui indique comment une image d'OpenGL est crée.
 * 
 */
public class ImageTXTDecoder {
	
	/**
	 * Permet de lire le fichier .tex comme un fichier s-exp.
	 */
	private final SExpDecoder DECODER;
	
	/**
	 * Le chemin du fichier .tex.
	 */
	private final String PATH;
	
	/**
	 * La largeur de l'image créée par OpenGL.
	 */
	private final int WIDTH;
	
	/**
	 * Un petit objet pour contenir les différentes informations lu depuis un fichier .tex.
	 */
	protected static class SubTexture {
		/**
		 * The region in pixels, with X and Y as its offset from the image's top-left corner.
		 */
		public final int X, Y, WIDTH, HEIGHT;
		public SubTexture(int x, int y, int width, int height) {
			X = x;
			Y = y;
			WIDTH = width;
			HEIGHT = height;
		}
	}
	
	/**
	 * Constructeur de l'objet. Ouvre le fichier s-exp.
	 * @param path Le chemin du fichier s-exp.
	 * @param width La largeur de l'image créée par OpenGL.
	 * @throws IOException si une erreur se produit lors de la lecture du fichier.
	 */
	protected ImageTXTDecoder(String path, int width) throws IOException {
		PATH = path;
		WIDTH = width;
		DECODER = new SExpDecoder(PATH);
	}
	
	/**
	 * Parse le fichier .tex.
	 * @return Un tableau d'objet <code>SubTexture</code>.
	 * @throws Exception si une erreur se produit.
	 */
	protected SubTexture[] toSubTextureArray() throws Exception {
		List<SubTexture> result = new ArrayList<SubTexture>();
		// Two entry forms are accepted: (manual x y width height) and (automatic width height
		// count).
		for(List<String> entry : DECODER.parse()) {
			try {
				String token = entry.get(0);
				if(token.equals("manual")) {
					int x = Integer.parseInt(entry.get(1));
					int y = Integer.parseInt(entry.get(2));
					int width = Integer.parseInt(entry.get(3));
					int height = Integer.parseInt(entry.get(4));
					result.add(new SubTexture(x, y, width, height));
				}
				else if(token.equals("automatic")) {
					int width = Integer.parseInt(entry.get(1));
					int height = Integer.parseInt(entry.get(2));
					int nbTexture = Integer.parseInt(entry.get(3));
					// Tiles per row is the image width divided by the tile width. For example,
					// 256/64 gives 4, so tile 5 lands at x=64, y=height. A tile width of 0 or
					// wider than the image throws ArithmeticException, and the entry is skipped.
					int nbMaxLigne = WIDTH / width;
					for(int i = 0; i < nbTexture; ++i) {
						int x = (i % nbMaxLigne) * width;
						int y = (i / nbMaxLigne) * height;
						result.add(new SubTexture(x, y, width, height));
					}
				}
				else {
					throw new IOException("Illegal token: " + token);
				}
			}
			catch(Exception e) {
				System.err.println("Error while reading " + PATH + ": " + e.getMessage());
			}
		}
		return result.toArray(new SubTexture[result.size()]);
	}
}
