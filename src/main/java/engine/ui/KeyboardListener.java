/*
 * Lets the user bind a key. Clicking the box resets the stored key code to -1, and update then
 * stores the next key held down and calls onDefined. render shows a waiting message while the code
 * is -1 and the key's name otherwise, with the caption to its right. The configuration is only
 * stored and returned for callers.
 */
package engine.ui;

import controller.KeyboardConfiguration;

import engine.renderer.RendererQuad;
import engine.renderer.RendererText;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;
import utils.LocalisedText;

/**
 * Listens to keyboard input.
 * Used to pick the key bound to an action.
 */
public abstract class KeyboardListener implements Component {
	private final int                   X, Y, WIDTH, HEIGHT;
	private final String                TEXT;
	/**
	 * Key code, or -1 while waiting for a key. It starts at 0 until setIndex is called, so a new
	 * listener shows key 0 instead of waiting.
	 */
	private       int                   currentIndex;
	private KeyboardConfiguration                   configuration       = null;
	private boolean                    hover        = false, active = true, pressed = false;

	public KeyboardListener(final String text, final int x, final int y, final int width, final int height) {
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

		if (currentIndex == -1) {
			// The scan does not stop at the first match. With several keys down, the highest code
			// is kept and onDefined runs once for each key held on that frame.
			for (int i = 0; i < Keyboard.KEYBOARD_SIZE; i++)
				if (Keyboard.isKeyDown(i)) {
					currentIndex = i;
					onDefined();
				}
		}

		final int xMouse = Mouse.getX(), yMouse = Mouse.getY();

		// Release after a press inside the box starts waiting again. This comes after the key
		// scan, so the first scan happens on the next frame.
		if (!Mouse.isButtonDown(0) && pressed)
			currentIndex = -1;

		hover   = (xMouse > X && xMouse < X + WIDTH && yMouse > Y && yMouse < Y + HEIGHT);
		pressed = Mouse.isButtonDown(0) && hover;
	}

	@Override
	public void render() {
		if (!active)
			return;

		// Uses the hover tint while the mouse is over the box or while waiting for a key.
		final ReadableColor color = (!hover && (currentIndex != -1)) ? Scheme.COLOR_SIMPLE : Scheme.COLOR_HOVER;

		RendererQuad.renderOnViewport(X - Scheme.FRAME_SIZE, Y - Scheme.FRAME_SIZE, WIDTH + 2 * Scheme.FRAME_SIZE, HEIGHT + 2 * Scheme.FRAME_SIZE, null, Scheme.COLOR_FRAME);
		RendererQuad.renderOnViewport(X, Y, WIDTH, HEIGHT, Scheme.TEXTURE_BUTTON, color);

		final String key  = (currentIndex == -1) ? LocalisedText.getStringFor("configWait") : Keyboard.getKeyName(currentIndex);
		final int    size = (int) (HEIGHT * .8f);

		RendererText.renderOnViewport(key, FontEnum.dejaVuSans, Scheme.COLOR_TEXT, X + (WIDTH / 2), Y + (HEIGHT / 2), size, true);

		final int height = (int) (HEIGHT * .9f);
		RendererText.renderOnViewport(TEXT, FontEnum.dejaVuSans, Scheme.COLOR_TEXT, X + WIDTH + Scheme.TEXT_MARGIN, Y, height, false);
	}

	public void setIndex(final int index) {
		currentIndex = index;
	}

	/**
	 * @return The value of the index of this listener.
	 */
	public int getIndex() {
		return currentIndex;
	}

	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setConfiguration(final KeyboardConfiguration newConfiguration) {
		configuration = newConfiguration;
	}

	public KeyboardConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Called when the KeyboardListener get its index set.
	 */
	public abstract void onDefined();
}
