package engine.ui;

import engine.renderer.RendererQuad;
import engine.renderer.RendererText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadableColor;

import utils.FontEnum;

/**
 * Generic class that displays a {@code List<T>}.
 * @param <T> Type of object contained in the list.
 */
public class GenericList<T> implements Component {
	/**
	 * Layout, bottom to top, with y growing upward: the down button at Y, then the rows, then the
	 * up button. With Y=0, line height 20 and 3 rows: down covers 0-20, rows start at 60, 40 and
	 * 20 (row 0 on top), and up covers 80-100.
	 */
	private final int                   X, Y, WIDTH, HEIGHT_OF_A_LINE, SIZE_OF_LIST;
	private final boolean 				SELECTABLE;
	private boolean               active          = true;
	/**
	 * index is the first visible item. selectedIndex is an absolute list position, or -1 for
	 * none.
	 */
	private int                   index           = 0,
								  selectedIndex  = -1;
	private final List<T> LIST            = new ArrayList<T>();
	private boolean               upIsHover       = false,
								  upIsPressed     = false,
								  downIsHover     = false,
								  downIsPressed   = false,
								  indexIsHover    = false,
								  indexIsPressed  = false;
	private int                   indexHover      = -1;

	/**
	 * @param x Screen horizontal position.
	 * @param y Screen vertical position.
	 * @param width Screen width.
	 * @param heightOfALine Height of each line in the list.
	 * @param sizeOfList Number of visible lines. minimum is 3.
	 * @param selectable Whether item in the list can be selected (generating an action = clicking one element in the list).
	 */
	public GenericList(final int x, final int y, final int width, final int heightOfALine, final int sizeOfList, final boolean selectable) {
		super();

		if (sizeOfList < 3)
			throw new IllegalArgumentException("Not enough room for list !");

		X               = x;
		Y               = y;
		WIDTH           = width;
		HEIGHT_OF_A_LINE= heightOfALine;
		SIZE_OF_LIST    = sizeOfList;
		SELECTABLE		= selectable;
	}

	@Override
	public void update(final long time) {
		if (!active)
			return;

		final int xMouse = Mouse.getX(), yMouse = Mouse.getY();

		// Actions fire on release and use the previous update's pressed flags. The else-if chain
		// handles at most one action per update.
		if (!Mouse.isButtonDown(0) && upIsPressed) { // The "Up" button shifts the list from the bottom towards the top. Index will decrease.
			final int pre = index;

			index--;
			index = Math.max(0, index);

			if (index != pre)
				Scheme.SOUND_BUTTON_SMALL.play(0, false, 1F, 1F);

		} else if (!Mouse.isButtonDown(0) && downIsPressed) { // The "Down" moves up from the top. Index will increase.
			final int pre = index;

			index++;
			index = Math.max(0, index);
			// Clamped so the last page stays full: 10 items with 3 rows give an index from 0 to 7.
			// A list that fits stays at 0.
			index = Math.min(Math.max(0, LIST.size() - SIZE_OF_LIST), index);

			if (index != pre)
				Scheme.SOUND_BUTTON_SMALL.play(0, false, 1F, 1F);

		} else if (!Mouse.isButtonDown(0) && indexIsPressed) {
			// Clicking an empty row past the end still sets this. getSelectedString then returns
			// null.
			selectedIndex = index + indexHover;

			onSelectedString();
		}

		upIsHover    = (xMouse > X && xMouse < X + WIDTH && yMouse > Y + ((SIZE_OF_LIST + 1) * HEIGHT_OF_A_LINE) && yMouse < Y + ((SIZE_OF_LIST + 2) * HEIGHT_OF_A_LINE));
		downIsHover  = (xMouse > X && xMouse < X + WIDTH && yMouse > Y && yMouse < Y + HEIGHT_OF_A_LINE);
		indexIsHover = SELECTABLE && (xMouse > X && xMouse < X + WIDTH && yMouse > Y + HEIGHT_OF_A_LINE && yMouse < Y + (HEIGHT_OF_A_LINE * (SIZE_OF_LIST + 1)));

		if (indexIsHover)
			for (int i = 0; i < SIZE_OF_LIST; i++) {
				// Uses the same row formula as render, with row 0 at the top.
				final int y = Y + (SIZE_OF_LIST * HEIGHT_OF_A_LINE) - (i * HEIGHT_OF_A_LINE);

				if ((xMouse > X) && (xMouse < X + WIDTH) && (yMouse >= y) && (yMouse < y +
				                                                                         HEIGHT_OF_A_LINE)) {
					indexHover = i;

					break;
				}
			}
		else
			indexHover = -1;

		upIsPressed    = Mouse.isButtonDown(0) && upIsHover;
		downIsPressed  = Mouse.isButtonDown(0) && downIsHover;
		indexIsPressed = Mouse.isButtonDown(0) && indexIsHover;
	}

	@Override
	public void render() {
		if (!active)
			return;

		final boolean           cantUp   = (index == 0),
								cantDown = (index == (LIST.size() - SIZE_OF_LIST)) || (LIST.size() <= SIZE_OF_LIST);
		final ReadableColor     upColor   = ((upIsHover && !cantUp)) ? Scheme.COLOR_HOVER : Scheme.COLOR_SIMPLE,
								downColor = ((downIsHover && !cantDown)) ? Scheme.COLOR_HOVER : Scheme.COLOR_SIMPLE;

		RendererQuad.renderOnViewport(X - Scheme.FRAME_SIZE, Y - Scheme.FRAME_SIZE, WIDTH + 2 * Scheme.FRAME_SIZE, ((SIZE_OF_LIST + 2) * HEIGHT_OF_A_LINE) + 2 * Scheme.FRAME_SIZE, null, Scheme.COLOR_FRAME);

		RendererQuad.renderOnViewport(X, Y + ((SIZE_OF_LIST + 1) * HEIGHT_OF_A_LINE), WIDTH, HEIGHT_OF_A_LINE, Scheme.TEXTURE_BUTTON, upColor); // "UP" button

		if (!cantUp)
			RendererQuad.renderOnViewport(X + (WIDTH / 2) - (HEIGHT_OF_A_LINE / 2), Y + ((SIZE_OF_LIST + 1) *
			                                                                              HEIGHT_OF_A_LINE), HEIGHT_OF_A_LINE, HEIGHT_OF_A_LINE,
			                              Scheme.TEXTURE_STRINGLIST_UP, Scheme.COLOR_ARROW);

		RendererQuad.renderOnViewport(X, Y, WIDTH, HEIGHT_OF_A_LINE, Scheme.TEXTURE_BUTTON, downColor); // "DOWN" button

		if (!cantDown)
			RendererQuad.renderOnViewport(X + (WIDTH / 2) - (HEIGHT_OF_A_LINE / 2), Y, HEIGHT_OF_A_LINE, HEIGHT_OF_A_LINE, Scheme.TEXTURE_STRINGLIST_DOWN, Scheme.COLOR_ARROW);

		for (int i = 0; i < SIZE_OF_LIST; i++) {
			final int               trueIndex = i + index;
			// The stripes follow the absolute position, so they scroll with the items.
			final ReadableColor     backColor = (trueIndex % 2 == 0) ? Scheme.COLOR_STRINGLIST_ONE : Scheme.COLOR_STRINGLIST_TWO;
			final int               y         = Y + (SIZE_OF_LIST * HEIGHT_OF_A_LINE) - (i * HEIGHT_OF_A_LINE);

			RendererQuad.renderOnViewport(X, y, WIDTH, HEIGHT_OF_A_LINE, null, backColor);
		}

		for (int i = 0; i < SIZE_OF_LIST; i++) {
			ReadableColor textColor = (i == indexHover) ? Scheme.COLOR_HOVER : Scheme.COLOR_TEXT;
			final int     trueIndex = i + index;

			if (trueIndex == selectedIndex)
				textColor = Scheme.COLOR_SELECTED;

			final String text;
			
			if (trueIndex >= LIST.size())
				text = "";
			else
				text = LIST.get(trueIndex).toString();
			
			final int    y    = Y + (SIZE_OF_LIST * HEIGHT_OF_A_LINE) - (i * HEIGHT_OF_A_LINE);	
            RendererText.renderOnViewport(text, FontEnum.dejaVuSans, textColor, X, y, HEIGHT_OF_A_LINE, false);
		}
	}

	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * Adds the desired object at the end of this generic list.
	 * @param object Object to be added to the list.
	 */
	public void add(final T object) {
		LIST.add(object);
	}

	/**
	 * Removes the first instance of this object in the list.
	 * @param object Object to remove.
	 */
	public void remove(final Object object) {
		// index and selectedIndex are left unchanged. The selection keeps its position, which may
		// now hold another item or nothing.
		final Iterator<T> iter = LIST.iterator();
		T next;

		while (iter.hasNext()) {
			next = iter.next();

			if (next.equals(object)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Deselect (unselect) the currently selected list item.
	 */
	public void deselect() {
		selectedIndex = -1;
	}

	/**
	 * @return The currently selected object. May be null.
	 */
	public T getSelectedString() {
		if ((selectedIndex >= 0) && (selectedIndex < LIST.size()))
			return LIST.get(selectedIndex);
		else
			return null;
	}

	/**
	 * Called when an item in the list is selected.
	 */
	public void onSelectedString() {}

	/**
	 * Clears this list of all its elements.
	 */
	public void clear() {
		// Resetting index avoids an empty page being shown once new items are added.
		index          = 0;
		selectedIndex = -1;

		LIST.clear();
	}
}
