package engine.ui;

import engine.renderer.RendererQuad;
import engine.renderer.RendererText;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;

/**
 * Classe implémentant un slider
 * 
 */
public class Slider implements Component {

	// Position, taille et texte.
	private final int X;
	private final int Y;
	private final int WIDTH;
	private final int HEIGHT;
	private final String TEXT;

	// États du slider.
	private boolean active = true;
	private boolean hover = false;
	private boolean pressed = false;
	
	// Valeur du slider, de 0 à 1
	private float value;

	/**
	 * Construit un nouvel élément dans le gestionnaire d'interface en
	 * instanciant la classe Slider
	 * 
	 * @param text
	 *            le texte du slider
	 * @param x
	 *            la position en x
	 * @param y
	 *            la position en y
	 * @param width
	 *            la taille en largeur du slider
	 * @param height
	 *            la taille en hauteur du slider
	 * @param startValue
	 *            la valeur initiale
	 */
	public Slider(String text, int x, int y, int width, int height, float startValue) {
		TEXT = text;
		X = x;
		Y = y;
		WIDTH = width;
		HEIGHT = height;
		value = startValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(long time) {
		if (!active) {
			return;
		}
		int xMouse = Mouse.getX();
		int yMouse = Mouse.getY();
		hover = (xMouse > X && xMouse < X + WIDTH && yMouse > Y && yMouse < Y + HEIGHT);
		pressed = hover && Mouse.isButtonDown(0);
		if(pressed) {
			int magnitude = xMouse - X;
			float value = (float) magnitude / WIDTH;
			setValue(value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void render() {
		if (!active) {
			return;
		}
		
		// Trame de fond.
		RendererQuad.renderOnViewport(X, Y, WIDTH, HEIGHT, Scheme.TEXTURE_SLIDER_RAIL, Scheme.COLOR_SIMPLE);

		// Texte.
		RendererText.renderOnViewport(TEXT, FontEnum.dejaVuSans, Scheme.COLOR_TEXT, X, Y + HEIGHT, HEIGHT, false);

		ReadableColor color;
		if (pressed) {
			color = Scheme.COLOR_SELECTED;
		} else if (hover) {
			color = Scheme.COLOR_HOVER;
		} else {
			color = Scheme.COLOR_SIMPLE;
		}
		int x = X + (int)(WIDTH*value);

		RendererQuad.renderOnViewport(x - HEIGHT/2, Y, HEIGHT, HEIGHT, Scheme.TEXTURE_SLIDER_CURSOR, color);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Change la valeur du slider
	 * @param value entre 0 et 1
	 */
	public void setValue(float value) {
		value = Math.max(0.0f, value);
		value = Math.min(1.0f, value);
		this.value = value;
	}
	
	/**
	 * Obtient la valeur du slider (entre 0 et 1)
	 * @return la valeur du slider
	 */
	public float getValue() {
		return value;
	}
}
