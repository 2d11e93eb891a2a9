package controller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.DirectAndRawInputEnvironmentPlugin;
import net.java.games.input.Rumbler;

import org.lwjgl.util.vector.Vector2f;

/**
 * Represents a controller from a gamepad.
 *
 * This class will listen to gamepad modification in a separate thread.
 * 
 */
public class GamepadController extends PlayerController{
	/**
	 * Uses the DirectInput/raw-input plugin when it is supported, otherwise the default
	 * environment, and keeps only gamepads and sticks.
	 */
	public static List<Controller> getGamepads(){
		DirectAndRawInputEnvironmentPlugin directEnv = new DirectAndRawInputEnvironmentPlugin();
		Controller[] rawControllers;
		if(directEnv.isSupported()){
			rawControllers = directEnv.getControllers();
		}else{
			rawControllers = ControllerEnvironment.getDefaultEnvironment().getControllers();
		}
		List<Controller> result = new ArrayList<Controller>();
		for (Controller controller : rawControllers) {
			if(isPad(controller)){
				result.add(controller);
			}
		}
		return result;
	}
	/**
	 * A component whose identifier equals this string is read as the pause button instead of as a
	 * binding.
	 */
	public static final String PAUSE_BUTTON = "8";
	/**
	 * Shared threshold: buttons and axes must pass it in the bound direction, and the stick must
	 * reach this length before it counts as a direction.
	 */
	public static final float ANALOG_TOLERANCE = 0.95f;
	private static boolean isPad(Controller controller){
		return controller.getType() == Controller.Type.GAMEPAD || controller.getType() == Controller.Type.STICK;
	}
	/**
	 * Binds the available gamepads to the active controllers, in order.
	 * 
	 */
	private static void allocateGamepads(){
		// The listener calls this while already holding this lock; Java monitors are reentrant, so
		// that does not deadlock.
		synchronized (ACTIVE_CONTROLLERS) {
			Queue<Controller> controllers = new LinkedList<Controller>();
			controllers.addAll(getGamepads());
			for(GamepadController gamepadController : ACTIVE_CONTROLLERS){
				gamepadController.controller = controllers.poll();
				gamepadController.notAllocated = false;
			}
		}
	}
	/**
	 * Gamepad controllers that are currently started.
	 */
	private static final Set<GamepadController> ACTIVE_CONTROLLERS = new LinkedHashSet<GamepadController>();
	/**
	 * With at least 5 ms per loop, a listener without a pad searches again after 76 empty loops,
	 * roughly every 0.4 s.
	 */
	private static final int NB_CHECK = 75;
	
	private static class Listener extends Thread{
		private volatile boolean running = true;
		private int nbCheck = 0;

		private final GamepadController CONTROLLER;
		private Listener(GamepadController controller){
			super("PP GamepadController");
			// Daemon, so a listener that was never stopped does not keep the JVM alive.
			this.setDaemon(true);
			this.CONTROLLER = controller;
		}
		@Override
		public void run(){
			while(running){
				try{
					// Interrupts are ignored; the loop ends only when running is cleared.
					Thread.sleep(5);
				}catch(InterruptedException e){}
				// check if gamepads need to be allocated
				synchronized (ACTIVE_CONTROLLERS) {
					// Stays true until allocateGamepads runs while this controller is in
					// ACTIVE_CONTROLLERS, so allocation is retried until start() has registered
					// it.
					if(CONTROLLER.notAllocated){
						allocateGamepads();
					}
				}
				// Read once: another listener may reallocate the pads meanwhile.
				final Controller controller = CONTROLLER.controller;
				if(controller != null){
					nbCheck = 0;
					if(controller.poll()){
						for (Component c : controller.getComponents()) {
							if(!c.isRelative()){
								String name = c.getIdentifier().toString();
								if(name.equals("x")){
									CONTROLLER.xValue = c.getPollData();
								}else if(name.equals("y")){
									// Negated, so the stored y has the opposite sign to the device
									// axis.
									CONTROLLER.yValue = -c.getPollData();
								}else if(name.equals(PAUSE_BUTTON)){
									CONTROLLER.isPausePressed = c.getPollData() > ANALOG_TOLERANCE;
								}else{
									// Each binding is checked separately, so one component may
									// drive several actions. A binding whose first character is
									// neither '+' nor '-', or missing from the file, never changes
									// its flag.
									String attack = CONTROLLER.CONFIG.getIndexAttack();
									String spell = CONTROLLER.CONFIG.getIndexSpell();
									String spellUp = CONTROLLER.CONFIG.getIndexSpellUp();
									String spellDown = CONTROLLER.CONFIG.getIndexSpellDown();
									String spellLeft = CONTROLLER.CONFIG.getIndexSpellLeft();
									String spellRight = CONTROLLER.CONFIG.getIndexSpellRight();
									if(attack != null && attack.substring(1).equals(name)){
										if(attack.charAt(0) == '+'){
											CONTROLLER.isAttackPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(attack.charAt(0) == '-'){
											CONTROLLER.isAttackPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
									if(spell != null && spell.substring(1).equals(name)){
										if(spell.charAt(0) == '+'){
											CONTROLLER.isSpellPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(spell.charAt(0) == '-'){
											CONTROLLER.isSpellPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
									if(spellUp != null && spellUp.substring(1).equals(name)){
										if(spellUp.charAt(0) == '+'){
											CONTROLLER.isSpellUpPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(spellUp.charAt(0) == '-'){
											CONTROLLER.isSpellUpPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
									if(spellDown != null && spellDown.substring(1).equals(name)){
										if(spellDown.charAt(0) == '+'){
											CONTROLLER.isSpellDownPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(spellDown.charAt(0) == '-'){
											CONTROLLER.isSpellDownPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
									if(spellLeft != null && spellLeft.substring(1).equals(name)){
										if(spellLeft.charAt(0) == '+'){
											CONTROLLER.isSpellLeftPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(spellLeft.charAt(0) == '-'){
											CONTROLLER.isSpellLeftPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
									if(spellRight != null && spellRight.substring(1).equals(name)){
										if(spellRight.charAt(0) == '+'){
											CONTROLLER.isSpellRightPressed = c.getPollData() > ANALOG_TOLERANCE;
										}else if(spellRight.charAt(0) == '-'){
											CONTROLLER.isSpellRightPressed = c.getPollData() < -ANALOG_TOLERANCE;
										}
									}
								}
							}
						}
						// Counts successful polls; feedback(1) sets 40, which stops the rumble
						// after roughly 200 ms. The value -1 means idle.
						if(CONTROLLER.pollRumbling>0){
							CONTROLLER.pollRumbling--;
						}else if (CONTROLLER.pollRumbling==0) {
							CONTROLLER.pollRumbling = -1;
							CONTROLLER.setRumble(0f);
						}
					}else{
						// A failed poll drops the device, so the following loops count towards a
						// new search.
						System.err.println("Detected an error on " + CONTROLLER.controller + ".");
						CONTROLLER.controller = null;
					}
				}else{
					this.nbCheck++;
					if(nbCheck > NB_CHECK){
						// check if there is any gamepads
						nbCheck = 0;
						System.out.println("Searching for new gamepads...");
						allocateGamepads();
					}
				}
			}

		}
	}
	/**
	 * xValue is only modified from polling Thread and readen on master.
	 */
	private volatile float xValue = 0f;
	/**
	 * yValue is only modified from polling Thread and readen on master.
	 */
	private volatile float yValue = 0f;
	/**
	 * isAttackPressed is only modified from polling Thread and readen on master.
	 */
	private volatile boolean isAttackPressed = false;
	/**
	 * isSpellPressed is only modified from polling Thread and readen on master.
	 */
	private volatile boolean isSpellPressed = false;
	/**
	 * isPausePressed is only modified from polling Thread and readen on master.
	 */
	private volatile boolean isPausePressed = false;
	
	private volatile boolean isSpellUpPressed = false;
	private volatile boolean isSpellDownPressed = false;
	private volatile boolean isSpellLeftPressed = false;
	private volatile boolean isSpellRightPressed = false;
	/**
	 * Listener is modified only on master thread
	 */
	private Listener listener = null;
	/**
	 * controller is modified only on polling Thread.
	 */
	private Controller controller = null;
	/**
	 * Modified in master and polling threads.
	 */
	private volatile boolean notAllocated = true;
	/**
	 * Modified in polling thread
	 */
	private volatile int pollRumbling = -1;
	/**
	 * Modified in master and polling threads.
	 */
	private volatile boolean active = true;
	
	/**
	 * The controller configuration. Nothing is modified
	 */
	private final GamepadConfiguration CONFIG;
	

	/**
	 * Creates a new GamepadController.
	 * @param configuration the configuration, not modified by this controller and nothing will be serialize.
	 */
	public GamepadController(GamepadConfiguration configuration){
		this.CONFIG = configuration;
	}
	
	@Override
	public Vector2f getDirection() {
		if(this.active){
			Vector2f result = new Vector2f(xValue, yValue);
			float length = result.length();
			// Dead zone plus normalisation: (0.8, 0.6) has length 1 and stays as it is, while
			// (0.6, 0.6) has length about 0.85 and becomes zero.
			if(length < ANALOG_TOLERANCE){
				result.set(0f, 0f);
			}else{
				result.scale(1/length);
			}
			return result;
		}else{
			return new Vector2f();
		}
	}

	@Override
	public boolean isFirePressed() {
		return this.isAttackPressed && this.active;
	}

	@Override
	public boolean isCastSpellPressed() {
		return this.isSpellPressed && this.active;
	}

	@Override
	public boolean isPausePressed() {
		// Unlike the other inputs, pause is reported even while inactive.
		return this.isPausePressed;
	}
	
	@Override
	public boolean isSpellUpPressed(){
		return this.isSpellUpPressed && this.active;
	}
	@Override
	public boolean isSpellDownPressed(){
		return this.isSpellDownPressed && this.active;
	}
	@Override
	public boolean isSpellLeftPressed(){
		return this.isSpellLeftPressed && this.active;
	}
	@Override
	public boolean isSpellRightPressed(){
		return this.isSpellRightPressed && this.active;
	}

	@Override
	public void start() {
		// The listener may run before this controller is added below; it then keeps retrying
		// allocation until the add happens.
		this.listener = new Listener(this);
		this.listener.start();
		// we need to allocate gamepads
		synchronized (ACTIVE_CONTROLLERS) {
			ACTIVE_CONTROLLERS.add(this);
		}
	}

	@Override
	public void stop() {
		// Waits for the current loop to finish, so the rumble reset and the removal below happen
		// after polling has stopped.
		this.listener.running = false;
		try{
			this.listener.join();
		}catch(InterruptedException e){}
		
		this.listener = null;
		setRumble(0f);
		synchronized (ACTIVE_CONTROLLERS) {
			ACTIVE_CONTROLLERS.remove(this);
		}
	}

	@Override
	public void feedback(float intensity) {
		// Clamped to [0, 1]; for example 0.5 rumbles for 20 polls.
		intensity = Math.max(intensity, 0f);
		intensity = Math.min(intensity, 1f);
		this.setRumble(intensity);
		this.pollRumbling = (int)(intensity*40);
	}
	
	private void setRumble(float value){
		// Read once into a local, because the polling thread may clear the field between the check
		// and the use.
		Controller controller = this.controller;
		if(controller != null){
			Rumbler[] rumblers = controller.getRumblers();
			// Drives at most the first two rumblers.
			for(int i = 0; i < Math.min(2, rumblers.length); i++){
				rumblers[i].rumble(value);
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String getDirectionString() {
		return this.CONFIG.getDescription()[0];
	}

	@Override
	public String getFireString() {
		return this.CONFIG.getDescription()[1];
	}

	@Override
	public String getCastSpellString() {
		return this.CONFIG.getDescription()[2];
	}

	@Override
	public String getReadyString() {
		return this.CONFIG.getDescription()[3];
	}
}
