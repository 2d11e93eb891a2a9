package engine.renderer;

/**
 * Something that can draw itself with the current OpenGL state.
 */
public interface Renderer {
	
	/**
	 * Renders the quad.
	 */
	public void render();
}
