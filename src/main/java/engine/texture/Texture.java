package engine.texture;

import org.lwjgl.opengl.GL11;

/**
 * <code>Texture</code> sert de base pour tous les types de texture.
 * 
 */
public abstract class Texture {
	
	/**
	 * Prépare une texture à être affiché par OpenGL.
	 */
	public void loadOpenGL() {
		// Animated textures return a different ID as time passes, so this must be called on each
		// draw rather than once.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, getOpenGLID());
	}
	
	/**
	 * Retourne l'identifiant de la texture pour OpenGL.
	 * @return L'identifiant de la texture pour OpenGL.
	 */
	public abstract int getOpenGLID();
	
	/**
	 * Retourne la largeur de la texture.
	 * @return La largeur de la texture.
	 */
	public abstract int getWidth();
	
	/**
	 * Retourne la hauteur de la texture.
	 * @return La hauteur de la texture.
	 */
	public abstract int getHeight();
	
	/**
	 * Indique si la texture est animée.
	 * @return True si la texture est animée, false sinon.
	 */
	public abstract boolean isAnimated();
}
