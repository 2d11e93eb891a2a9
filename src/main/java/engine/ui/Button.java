package engine.ui;

import engine.renderer.RendererText;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;

/**
 * Clickable text that also reacts to an optional keyboard shortcut. Subclasses override the on*
 * hooks, which default to doing nothing.
 */
public class Button implements Component {
	private final int X, Y, WIDTH, HEIGHT, SHORTCUT;
	private final String TEXT;
	private boolean hover = false, pressed = false, active = true;
	
	/**
	 * Creates a button without shortcut.
	 * @param text Text in the button.
	 * @param x Horizontal position on the viewport.
	 * @param y Vertical position on the viewport.
	 * @param width Width of the button on the viewport.
	 * @param height Height of the button on the viewport.
	 */
	public Button(final String text, final int x, final int y, final int width, final int height) {
		TEXT = text;
		X = x;
		Y = y;
		WIDTH = width;
		HEIGHT = height;
		// -1 means no shortcut, so update never queries the keyboard.
		SHORTCUT = -1;
	}
	
	/**
	 * @param text Text in the button.
	 * @param x Horizontal position on the viewport.
	 * @param y Vertical position on the viewport.
	 * @param width Width of the button on the viewport.
	 * @param height Height of the button on the viewport.
	 * @param shortcut Keyboard shortcut for this button (see {@link Keyboard}).
	 */
	public Button(final String text, final int x, final int y, final int width, final int height, final int shortcut) {
		TEXT = text;
		X = x;
		Y = y;
		WIDTH = width;
		HEIGHT = height;
		SHORTCUT = shortcut;
	}
	
	@Override
	public void update(final long time) {
		if (!active)
			return;
		
		final boolean buttonDown = Mouse.isButtonDown(0),
				keyDown = SHORTCUT != -1 && Keyboard.isKeyDown(SHORTCUT);
		final int xMouse   = Mouse.getX(),
				  yMouse   = Mouse.getY();
		
		// This must run before pressed is recomputed below, because it reads the previous update's
		// value. Moving off the button while holding clears pressed without a release, so
		// onReleased fires only when released over the button or through the shortcut.
		if (!buttonDown && !keyDown && pressed) {
			Scheme.SOUND_BUTTON_RELEASED.play(0, false, 1F, 1F);
			onReleased();
		}
		// The bounds are strict, so border pixels don't count. A held shortcut counts as hovering
		// wherever the mouse is.
		if ((xMouse > X && xMouse < X + WIDTH && yMouse > Y && yMouse < Y + HEIGHT) || keyDown) {
			if (!hover) {
				Scheme.SOUND_BUTTON_SMALL.play(1, false, 1F, 1F);
				onHover();
			}
			hover = true;
		} else {
			hover = false;
		}
		if ((buttonDown || keyDown) && hover) {
			if (!pressed) {
				Scheme.SOUND_BUTTON_PRESSED.play(0, false, 1F, 1F);
				onPressed();
			}
			pressed = true;
		} else {
			pressed = false;
		}
	}
	
	@Override
	public void render() {
		if (!active)
			return;
		
		final ReadableColor color;
		
		if (pressed)
			color = Scheme.COLOR_SELECTED;
		else if (hover)
			color = Scheme.COLOR_HOVER;
		else
			color = Scheme.COLOR_TEXT;
		
		// The text is centred on the button and sized at 1.3 times its height.
		RendererText.renderOnViewport(TEXT, FontEnum.sansThirteenBlack, color, X + WIDTH / 2, Y + HEIGHT / 2, HEIGHT * 1.3f, true);
	}
	
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void onReleased() {
		
	}
	
	public void onPressed() {
		
	}
	
	public void onHover() {
		
	}

}
