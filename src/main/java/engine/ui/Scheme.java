/*
 * Holds the shared textures, colours, sounds and sizes that UI components read directly, as Slider
 * and WormsBackground do. Each texture and sound is fetched from TextureTable or SoundTable when
 * the class is initialised, so the first use of any Scheme field loads all of them.
 */
package engine.ui;

import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Ensemble des constantes utiles à la création des différents composants
 * graphiques
 * 
 */
public final class Scheme {

	// Textures utiles.
	protected static final Texture TEXTURE_BUTTON = TextureTable.get("ui/button");
	protected static final Texture TEXTURE_CHECKBOX_UNCHECKED = TextureTable.get("ui/checkbox_unchecked");
	protected static final Texture TEXTURE_CHECKBOX_CHECKED = TextureTable.get("ui/checkbox_checked");
	protected static final Texture TEXTURE_STRINGLIST_UP = TextureTable.get("ui/stringlist_up");
	protected static final Texture TEXTURE_STRINGLIST_DOWN = TextureTable.get("ui/stringlist_down");
	/**
	 * Slider draws this as a square of side HEIGHT, centred horizontally on X + WIDTH * value.
	 */
	protected static final Texture TEXTURE_SLIDER_CURSOR = TextureTable.get("ui/slider_cursor");
	protected static final Texture TEXTURE_SLIDER_RAIL = TextureTable.get("ui/slider_rail");

	// Couleurs utiles.
	protected static final ReadableColor COLOR_SIMPLE = new Color(159, 44, 109, 255);
	/**
	 * Slider tints its cursor with this when hovered but not pressed, since pressed takes
	 * precedence.
	 */
	protected static final ReadableColor COLOR_HOVER = new Color(206, 50, 150, 255);
	protected static final ReadableColor COLOR_TEXT = new Color(255, 60, 150, 255);
	protected static final ReadableColor COLOR_SELECTED = new Color(255, 200, 220, 255);
	protected static final ReadableColor COLOR_FRAME = new Color(227, 53, 122, 255);
	protected static final ReadableColor COLOR_STRINGLIST_ONE = new Color(50, 0, 30, 255);
	protected static final ReadableColor COLOR_STRINGLIST_TWO = new Color(40, 10, 20, 255);
	protected static final ReadableColor COLOR_ARROW = new Color(50, 10, 40, 255);
	protected static final ReadableColor COLOR_ERROR = new Color(255, 0, 40, 255);

	// Sons utiles.
	protected static final Sound SOUND_BUTTON_RELEASED = SoundTable.get("ui/button_released");
	protected static final Sound SOUND_BUTTON_PRESSED = SoundTable.get("ui/button_pressed");
	protected static final Sound SOUND_BUTTON_SMALL = SoundTable.get("ui/button_hover");

	// Quelques trucs liés au fond
	protected static final ReadableColor WORM_COLOR = new Color(5, 40, 75, 255);
	/**
	 * Alpha is 100 of 255. WormsBackground draws the full-screen mask after each worm whose index
	 * is a multiple of five, so earlier-drawn worms end up under more mask layers and look darker.
	 */
	protected static final ReadableColor MASK_COLOR = new Color(0, 0, 0, 100);
	protected static final Texture MASK_TEXTURE = TextureTable.get("ui/mask");

	// Divers.
	protected static final int FRAME_SIZE = 2;
	protected static final int TEXT_MARGIN = 4;

	/** Constructeur privé pour empêcher l'instantiation */
	private Scheme() {
	}

}
