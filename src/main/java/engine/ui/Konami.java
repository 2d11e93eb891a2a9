/*
 * Watches for a fixed key sequence and calls Configuration.konami each time it is completed, then
 * starts over. It draws nothing.
 */
package engine.ui;

import main.Configuration;

import org.lwjgl.input.Keyboard;

/**
 * Secret Component. Calls {@link Configuration#konami()} once the right key sequence is entered.
 */
public class Konami implements Component {
	private static final int[] CODE = {Keyboard.KEY_UP, Keyboard.KEY_UP, Keyboard.KEY_DOWN, Keyboard.KEY_DOWN, Keyboard.KEY_LEFT,
		 Keyboard.KEY_RIGHT, Keyboard.KEY_LEFT, Keyboard.KEY_RIGHT, Keyboard.KEY_B, Keyboard.KEY_A};

	private boolean active       = true;
	private int     currentIndex = 0;
	private boolean pressed      = false;

	@Override
  public void update(final long time) {
    if (!active)
      return;

    // Only the frame where a key first goes down counts. While any key stays held, nothing
    // advances.
    final boolean lastPressed = pressed;

    pressed = false;

    for (int i = 0; i < Keyboard.KEYBOARD_SIZE; i++)
      if (Keyboard.isKeyDown(i)) {
        pressed = true;

        // A wrong key resets progress to 0 without being checked as the first key of the sequence.
        if (!lastPressed) // new key press
          if (i == CODE[currentIndex]) {
            currentIndex++;

            if (currentIndex >= CODE.length) {
              Configuration.konami();
              currentIndex = 0;
          }
        } else
          currentIndex = 0;

        // Only the lowest key code held down is considered.
        break;
      }
  }

	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}

	@Override
	public void render() {
	}

}
