/*
 * Groups components so that one update, render or setActive call is passed to each of them in
 * turn, in the order they were added.
 */
package engine.ui;

import java.util.LinkedHashSet;
import java.util.Set;

public class Container implements Component {
	private final Set<Component> COMPONENTS;
	
	{
		// A LinkedHashSet keeps insertion order and ignores a component added twice, so none is
		// updated or drawn twice per frame.
		COMPONENTS = new LinkedHashSet<Component>();
	}
	
	@Override
	public void update(final long time) {
		for (final Component component : COMPONENTS)
			component.update(time);
	}
	
	@Override
	public void render() {
		for (final Component component : COMPONENTS)
			component.render();
	}
	
	@Override
	public void setActive(final boolean active) {
		for (final Component component : COMPONENTS)
			component.setActive(active);
	}
	
	/**
	 * Adds a new Component to this container.
	 * @param component The Component to add.
	 */
	public void addComponent(final Component component) {
		COMPONENTS.add(component);
	}
	
}
