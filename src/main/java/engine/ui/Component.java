package engine.ui;

/**
 * A UI element driven by its owner. Every implementation shown reads input itself in update and
 * compares it with its state from the previous call.
 */
public interface Component {
	/**
	 * Updates and Handles the mouse events for this Component.
	 * Methods called by this one shall be called once by the user when (if) the Component's state changes.
	 * @param time Time passed to this update.
	 */
	void update(long time);
	
	/**
	 * Renders this Component.
	 */
	void render();
	
	/**
	 * Activates or deactivates this Component.
	 * If this Component is inactive, its update/render method won't do anything.
	 * @param active Whether this component become active or not.
	 */
	void setActive(boolean active);
}
