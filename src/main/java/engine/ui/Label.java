package engine.ui;

import engine.renderer.RendererText;

import org.lwjgl.util.ReadableColor;

import utils.FontEnum;

/**
 * Special class to represent a text.
 */
public class Label implements Component {
	private final int                   X, Y, HEIGHT;
	private final boolean               CENTERED;
	private final ReadableColor         COLOR;
	private String      text;
	private boolean     active = true;

	/**
	 * Creates a non-error label.
	 * @param text
	 *            Text in the label.
	 * @param x
	 *            Horizontal position on screen.
	 * @param y
	 *            Vertical position on screen.
	 * @param height
	 *            Height of the label (in pixels).
	 * @param centered
	 *            Whether this label is centered relatively to (x,y).
	 */
	public Label(final String text, final int x, final int y, final int height, final boolean centered) {
		// Delegates with error false, so the text uses COLOR_TEXT.
		this(text, x, y, height, centered, false);
	}

	/**
	 * Creates a label.
	 * @param text
	 *            Text in the label.
	 * @param x
	 *            Horizontal position on screen.
	 * @param y
	 *            Vertical position on screen.
	 * @param height
	 *            Height of the label (in pixels).
	 * @param centered
	 *            Whether this label is centered relatively to (x,y).
	 * @param error
	 *            Whether this label is an error one.
	 */
	public Label(final String text, final int x, final int y, final int height, final boolean centered, final boolean error) {
		this.text = text;
		X         = x;
		Y         = y;
		HEIGHT    = height;
		CENTERED  = centered;
		// The colour is fixed here. setText changes only the text.
		COLOR     = (error) ? Scheme.COLOR_ERROR : Scheme.COLOR_TEXT;
	}

	/**
	 * Static text, so there is nothing to update.
	 */
	@Override
	public void update(final long time) {

	}

	@Override
	public void render() {
		// An inactive label draws nothing but keeps its text.
		if (active)
			RendererText.renderOnViewport(text, FontEnum.dejaVuSans, COLOR, X, Y, HEIGHT, CENTERED);
	}

	/**
	 * Sets the text of this label.
	 * @param newText New text in this label.
	 */
	public void setText(final String newText) {
		// Takes effect at the next render.
		this.text = newText;
	}
	
	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}

}
