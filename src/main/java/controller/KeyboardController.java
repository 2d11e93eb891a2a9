/*
 * Turns keyboard state into player input. start launches a daemon thread that copies the
 * configured keys and Escape into volatile flags about every 5 ms, and the getters only read those
 * flags, so they make no keyboard calls themselves. The active flag masks movement, fire and
 * spell, but not pause. stop ends the polling loop and waits for the thread, so it needs a prior
 * start; without a listener it throws NullPointerException. The text labels are entries 0 to 3 of
 * the configuration's description array.
 */
package controller;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

/**
 * Controller using keyboard input
 */
public class KeyboardController extends PlayerController {
	
	public static final int NEUTRAL = 1;
	private final KeyboardConfiguration CONFIG;
	
	/**
	 * Thread for listening to the keyboard in MT contexts
	 */
	private static class Listener extends Thread {
		
		private final KeyboardController CONTROLLER;
		/**
		 * Volatile so the write made by stop is seen here; the loop then exits within one sleep.
		 */
		private volatile boolean running = true;
		
		private Listener(KeyboardController controller) {
			super("PP KeyboardController");
			// Daemon, so a listener left running does not keep the JVM alive.
			setDaemon(true);
			CONTROLLER = controller;
		}
		
		@Override
		public void run() {
			while(running) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// Do nothing
				}
				// Until the LWJGL keyboard exists, polling is skipped and the flags keep their
				// previous values.
				if(Keyboard.isCreated()) {
					CONTROLLER.isUpPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexUp());
					CONTROLLER.isDownPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexDown());
					CONTROLLER.isLeftPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexLeft());
					CONTROLLER.isRightPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexRight());
					CONTROLLER.isAttackPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexAttack());
					CONTROLLER.isSpellPressed = Keyboard.isKeyDown(CONTROLLER.CONFIG.getIndexSpell());
					CONTROLLER.isPausePressed = Keyboard.isKeyDown(Keyboard.KEY_ESCAPE);
				}
			}
		}
	
	}
	
	/**
	 * Volatile because the listener thread writes these while other threads read them.
	 */
	private volatile boolean isUpPressed = false, isDownPressed = false, isLeftPressed = false, isRightPressed = false;
	private volatile boolean isAttackPressed = false;
	private volatile boolean isSpellPressed = false;
	private volatile boolean isPausePressed = false;
	private Listener listener = null;
	private volatile boolean active = true;
	
	public KeyboardController(KeyboardConfiguration config) {
		CONFIG = config;
	}
	
	@Override
	public Vector2f getDirection() {
		if(active) {
			// Opposite keys cancel, so right plus left gives x = 0. Right plus up gives (1, 1),
			// which is normalised to about (0.707, 0.707), so diagonals are no longer than
			// straight moves.
			int x = 0, y = 0;
			if(isRightPressed) {
				x++;
			}
			if(isUpPressed) {
				y++;
			}
			if(isLeftPressed) {
				x--;
			}
			if(isDownPressed) {
				y--;
			}
			Vector2f vector =  new Vector2f(x, y);
			// The zero vector has no length to divide by, so it is returned as is.
			if(x != 0 || y != 0) {
				vector.normalise();
			}
			return vector;
		}
		return new Vector2f();
	}
	
	@Override
	public boolean isFirePressed() {
		return isAttackPressed && active;
	}
	
	@Override
	public boolean isCastSpellPressed() {
		return isSpellPressed && active;
	}
	
	@Override
	public boolean isPausePressed() {
		// Not gated by active, so pause still registers while the controller is inactive.
		return isPausePressed;
	}
	
	@Override
	public void start() {
		listener = new Listener(this);
		listener.start();
	}
	
	@Override
	public void stop() {
		listener.running = false;
		try {
			// Blocks until the loop sees running is false. An interrupt here is ignored, and the
			// listener is dropped anyway.
			listener.join();
		} catch (InterruptedException e) {
			// Do nothing
		}
		listener = null;
	}
	
	@Override
	public void feedback(float intensity) {
		// Do nothing
	}
	
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String getDirectionString() {
		return CONFIG.getDescription()[0];
	}
	
	@Override
	public String getFireString() {
		return CONFIG.getDescription()[1];
	}
	
	@Override
	public String getCastSpellString() {
		return CONFIG.getDescription()[2];
	}
	
	@Override
	public String getReadyString() {
		return CONFIG.getDescription()[3];
	}
	
	@Override
	public boolean isSpellUpPressed() {
		return false;
	}
	
	@Override
	public boolean isSpellDownPressed() {
		return false;
	}
	
	@Override
	public boolean isSpellLeftPressed() {
		return false;
	}
	
	@Override
	public boolean isSpellRightPressed() {
		return false;
	}
	
}
