/*
 * Draws a square box that flips a checked flag when the left mouse button is pressed and then
 * released over it, playing a sound and calling onChecked. update recomputes hover and pressed
 * each frame, and render reads them with checked to pick the tint and texture. The caption is
 * drawn to the right of the box at the same height.
 */
package engine.ui;

import engine.renderer.RendererQuad;
import engine.renderer.RendererText;
import engine.texture.Texture;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;

public class CheckBox implements Component {
	private final int X, Y, SIZE;
	private final String TEXT;
	private boolean active = true, pressed = false, checked = false, hover = false;
	
	public CheckBox(final String text, final int x, final int y, final int size, final boolean startChecked) {
		TEXT = text;
		X    = x;
		Y    = y;
		SIZE = size;
		checked = startChecked;
	}
	
	@Override
	public void update(final long time) {
		if (!active)
			return;

		final int xMouse = Mouse.getX(),
				  yMouse = Mouse.getY();
		
		// This runs before pressed is recomputed, so pressed still holds last frame's value and
		// the toggle fires once, on the frame the button goes up. Dragging off the box while
		// holding clears pressed and cancels the toggle.
		if (!Mouse.isButtonDown(0) && pressed) {
			Scheme.SOUND_BUTTON_SMALL.play(0, false, 1F, 1F);
			checked = !checked;
			onChecked();
		}
		hover = (xMouse > X && xMouse < X + SIZE && yMouse > Y && yMouse < Y + SIZE);
		pressed = Mouse.isButtonDown(0) && hover;
	}
	
	@Override
	public void render() {
		if (!active)
			return;
		
		final ReadableColor color   = hover ? Scheme.COLOR_HOVER : Scheme.COLOR_SIMPLE;
		final Texture       texture = checked ? Scheme.TEXTURE_CHECKBOX_CHECKED : Scheme.TEXTURE_CHECKBOX_UNCHECKED;
		
		RendererQuad.renderOnViewport(X, Y, SIZE, SIZE, texture, color);
		
		RendererText.renderOnViewport(TEXT, FontEnum.dejaVuSans, Scheme.COLOR_TEXT,
				X + SIZE + Scheme.TEXT_MARGIN, Y,
				SIZE, false);
	}
	
	/**
	 * Sets the state of the CheckBox.
	 * @param checked Whether this CheckBox is checked.
	 */
	public void setChecked(final boolean checked) {
		// Changes the state without calling onChecked or playing a sound.
		this.checked = checked;
	}
	
	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}
	
	/**
	 * @return Whether this CheckBox is checked.
	 */
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * Fires whenever this CheckBox is checked or not.
	 */
	public void onChecked() {
		
	}
	
}
