package engine.ui;

import controller.GamepadConfiguration;
import controller.GamepadController;

import engine.renderer.RendererQuad;
import engine.renderer.RendererText;

import java.util.List;

import net.java.games.input.Controller;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;
import utils.LocalisedText;

/**
 * Binds a gamepad input. While the index is null, it listens and stores any axis or button pushed
 * past GamepadController.ANALOG_TOLERANCE in either direction.
 */
public abstract class GamepadListener implements Component {
	/**
	 * Shared by all instances and fetched again at most once per second, so a newly connected
	 * gamepad appears within about a second.
	 */
	private static List<Controller> gamepads = null;
	private static long             gamepadsDate;
	private final int               X, Y, WIDTH, HEIGHT;
	private final String            TEXT;
	/**
	 * null means waiting for input. It starts null, so a new listener listens at once.
	 */
	private       String            currentIndex;
	private GamepadConfiguration               configuration = null;
	private boolean                 hover  = false, active = true, pressed = false;

	public GamepadListener(final String text, final int x, final int y, final int width, final int height) {
		TEXT   = text;
		X      = x;
		Y      = y;
		WIDTH  = width;
		HEIGHT = height;
	}

	@Override
	public void update(final long time) {
		if (!active)
			return;

		if (currentIndex == null) {
			final long current = System.currentTimeMillis();
			if ((gamepads == null) || ((gamepadsDate + 1000) < current)) {
				gamepads = GamepadController.getGamepads();
				gamepadsDate = current;
			}

			for (final Controller cont : gamepads) // Iterating in all gamepads
				if (cont.poll())
					for (final net.java.games.input.Component comp : cont.getComponents()) { // Iterating in components of the polled controller
						final String name      = comp.getIdentifier().toString();

						// This skips the x and y axes and relative components, so these never
						// become a binding.
						// Only the first component found is bound, so onDefined runs once.
						if (currentIndex == null && !name.equals("x") && !name.equals("y") && !comp.isRelative() && (Math.abs(comp.getPollData()) > GamepadController.ANALOG_TOLERANCE)) {
							// The index is a sign followed by the component identifier, e.g. "+z"
							// or "-z", so the two directions of an axis bind separately.
							if (comp.getPollData() > 0)
								currentIndex = '+' + name;
							else
								currentIndex = '-' + name;
							onDefined();
						}
          }
		}

		final int xMouse = Mouse.getX(),
							yMouse = Mouse.getY();

		// A click clears the binding. Listening resumes on the next update, since this update's
		// scan has already run.
		if (!Mouse.isButtonDown(0) && pressed)
			currentIndex = null;

		hover   = (xMouse > X && xMouse < X + WIDTH && yMouse > Y && yMouse < Y + HEIGHT);
		pressed = Mouse.isButtonDown(0) && hover;
	}

	@Override
	public void render() {
		if (!active)
			return;

		// Highlighted while hovered or while waiting for input.
		final ReadableColor color = ((!hover) && (currentIndex != null)) ? Scheme.COLOR_SIMPLE : Scheme.COLOR_HOVER;

		RendererQuad.renderOnViewport(X - Scheme.FRAME_SIZE, Y - Scheme.FRAME_SIZE, WIDTH + 2 * Scheme.FRAME_SIZE, HEIGHT + 2 * Scheme.FRAME_SIZE, null, Scheme.COLOR_FRAME);
		RendererQuad.renderOnViewport(X, Y, WIDTH, HEIGHT, Scheme.TEXTURE_BUTTON, color);

		final String key = (currentIndex == null) ? LocalisedText.getStringFor("configWait") : GamepadConfiguration.getDisplayName(currentIndex);
		final int    size = (int) (HEIGHT * .8f);

		RendererText.renderOnViewport(key, FontEnum.dejaVuSans, Scheme.COLOR_TEXT, X + (WIDTH / 2), Y + (HEIGHT / 2), size, true);

		final int height = (int) (HEIGHT * .9f);
		RendererText.renderOnViewport(TEXT, FontEnum.dejaVuSans, Scheme.COLOR_TEXT, X + WIDTH + Scheme.TEXT_MARGIN, Y, height, false);

	}

	public void setIndex(final String index) {
		currentIndex = index;
	}

	/**
	 * @return The value of the index of this listener.
	 */
	public String getIndex() {
		return currentIndex;
	}

	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setConfiguration(final GamepadConfiguration newConfiguration) {
		configuration = newConfiguration;
	}

	public GamepadConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Called when the GamepadListener get its index set.
	 */
	public abstract void onDefined();
}
