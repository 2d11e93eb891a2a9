/*
 * Starts the game as an applet or as a standalone window and runs it on its own thread. init sets
 * up the AWT container and a Canvas that paints download progress text, then builds a non-daemon
 * game thread that start launches once. That thread runs mainLoop, which downloads or updates
 * files, creates the LWJGL display inside the canvas along with OpenAL and input, and loads assets
 * while drawing a shrinking progress bar. It then switches between a menu loop and a World game
 * loop until a close is requested, and finally frees everything in mainDestroy. The threads share
 * two flags: shouldHalt, which makes destroy halt the JVM while the download runs, and
 * isGameThreadClosing, which destroy sets and every loop and the asset loading poll.
 */
package main;

import controller.ControllerConfiguration;
import controller.GamepadConfiguration;
import controller.GamepadController;
import controller.KeyboardConfiguration;

import engine.renderer.RendererQuad;
import engine.renderer.ShaderEnum;
import engine.sounds.Sound;
import engine.sounds.SoundFX;
import engine.sounds.SoundLoader;
import engine.sounds.SoundTable;
import engine.sounds.SourceAllocator;
import engine.texture.TextureLoader;
import engine.texture.TextureTable;
import engine.ui.Button;
import engine.ui.CheckBox;
import engine.ui.GamepadListener;
import engine.ui.KeyboardListener;
import engine.ui.Konami;
import engine.ui.Label;
import engine.ui.Slider;
import engine.ui.StringList;
import engine.ui.WormsBackground;
import engine.updater.FileDownloader;

import game.map.MapParser;
import game.world.Soundscape;
import game.world.World;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.FloatBuffer;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

import utils.FileExplorator;
import utils.FontEnum;
import utils.LocalisedText;

// Main game class
public class MainGame extends Applet {
	
	/**
	 * Progress callback shared by the download and asset-loading steps. The download state updates
	 * the AWT canvas text, while every other state draws a bar with OpenGL. Example: ratio 0.4
	 * with State.sounds gives totalRatio 0.2 + 0.5 = 0.7, so the bar is 500 × 0.3 = 150 px wide,
	 * centred at MENU_WIDTH/2 − 75. Any state other than sounds covers only the first half, 0 to
	 * 0.5.
	 */
	private class Loading implements LoadingHandler {
		
		/**
		 * The first download callback only shows the checking message and ignores its ratio. Later
		 * callbacks show a percentage, for example ratio 0.4 gives "40%".
		 */
		private boolean started = false;
		@Override public void update(float ratio, State state) {
			
			if (state == State.download) {
				if (started) {
					int percent = Math.round(100.f * ratio);
					displayParentString = "" + percent + "%";
				} else {
					displayParentString = "Checking for updates...";
					started = true;
				}
				// repaint schedules the Canvas paint on the AWT thread, and that paint reads
				// displayParentString.
				displayParent.repaint();
			} else {
				float totalRatio = 0.5f * ratio;
				if (state == State.sounds) totalRatio += 0.5f;
				
				// These GL calls run on the game thread, which owns the context, so the
				// non-download states work only after initDisplay has created the display.
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
				
				int width = (int) (LOADING_WIDTH*(1.f-totalRatio));
				RendererQuad.renderOnViewport(Configuration.MENU_WIDTH/2-width/2, 283, width, LOADING_HEIGHT, null, LOADING_COLOR);
				
				Display.update();
			}
		}
	}
	
	/**
	 * Guards start so the game thread is started at most once, because a Java Thread cannot be
	 * started twice.
	 */
	private boolean firstStart = true;
	/**
	 * True until the download finishes. It is volatile because the game thread writes it and
	 * destroy reads it from another thread.
	 */
	private volatile boolean shouldHalt = true;
	
	private Thread gameThread;
	/**
	 * Set by destroy. The menu loop, the game loop and asset loading poll it to finish early.
	 */
	private AtomicBoolean isGameThreadClosing = new AtomicBoolean(false);
	
	/**
	 * Text centred on the canvas while downloading. The game thread writes it and the canvas paint
	 * reads it.
	 */
	private String displayParentString;
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() {
		// Applet path: the applet itself becomes the container, with no command-line arguments.
		init(this, new String[0]);
	}
	
	/**
	 * Must run before start, because it creates gameThread. start would fail on a null thread
	 * otherwise.
	 */
	public void init(Container newContainer, String[] args) {
		containerParent = newContainer;
		
		// Init configuration
		Configuration.init(args);
		
		// Saying hello
		if (Configuration.lastLaunch == -1L) {
			System.out.println("First launch");
		} else {
			Date date = new Date(Configuration.lastLaunch);
			String format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US).format(date);
			System.out.println("Last launch: "+format);
		}
		System.out.println("Working directory: "+System.getProperty("user.dir"));
		System.out.println("Powered by LWJGL "+Sys.getVersion()+", visit www.lwjgl.org");
		System.out.println("Loading game in: "+Configuration.gamePath);
		
		// Display available memory
		long heapSize = Runtime.getRuntime().totalMemory();
		// Divides by 1,000,000, so the figure is in decimal megabytes, for example 256,000,000
		// bytes prints 256.
		System.out.println("Available memory on start: "+heapSize/1000000L+" Mo");
		
		/* And some drawing */
		
		// Set a better layout for our cool canvas
		containerParent.setLayout(new BorderLayout());
		containerParent.setFocusable(true);
		containerParent.setIgnoreRepaint(true);
		containerParent.setBackground(Color.BLACK);
		containerParent.setVisible(true);
		
		// Add an offset because of the window's stuff...
		Insets insets = containerParent.getInsets();
		int moreWidth = insets.right + insets.left;
		int moreHeight = insets.top + insets.bottom;
		// Adds the window decorations so the client area is exactly MENU_WIDTH × MENU_HEIGHT.
		// Example: left and right insets of 8 px each make the container 16 px wider.
		containerParent.setSize(Configuration.MENU_WIDTH+moreWidth, Configuration.MENU_HEIGHT+moreHeight);
		
		// Centering a Frame
		if (!(containerParent instanceof Applet)) {
			// Runs only for a Frame, where the window is centred on the screen. Example: screen
			// width 1920 and window width 916 give x = 502.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			
			int w = containerParent.getSize().width;
			int h = containerParent.getSize().height;
			int x = (dim.width-w)/2;
			int y = (dim.height-h)/2;
			
			containerParent.setLocation(x,y);
		}

		// Double-buffered canvas. The offscreen image is created lazily on the first paint,
		// because AWT's createImage returns null until the component is displayable.
		displayParent = new Canvas() {
			private Image offscreen;

			@SuppressWarnings("serial")
			@Override
			public void paint(Graphics g) {
				if (offscreen == null) {
					offscreen = createImage(Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT);
				}
				
				Graphics og = offscreen.getGraphics();
				
				og.setColor(Color.BLACK);
				og.fillRect(0, 0, Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT);
				
				// Display download string
				og.setColor(DL_FONT_COLOR);
				og.setFont(DL_FONT);
				FontMetrics metrics = og.getFontMetrics();
				// Centres the text horizontally at MENU_WIDTH/2 − width/2, with its baseline at
				// half the height.
				int displayWidth = metrics.stringWidth(MainGame.this.displayParentString);
				og.drawString(MainGame.this.displayParentString, Configuration.MENU_WIDTH/2-displayWidth/2, Configuration.MENU_HEIGHT/2);
				
				// Dispose
				og.dispose();
				g.drawImage(offscreen, 0, 0, null);
			}
		};
		displayParent.setSize(Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT);
		displayParent.setFocusable(true);
		displayParent.setBackground(Color.BLACK);
		displayParent.setVisible(true);
		// Later becomes the parent of the LWJGL display through Display.setParent, so OpenGL
		// renders into this canvas.
		containerParent.add(displayParent);
		
		/* Build the thread */
		
		gameThread = new Thread("PP Game Loop") {
			@Override
			public void run() {
				try {
					MainGame.this.mainLoop();
				} catch (Exception e) {
					e.printStackTrace();
					// Shows the error alert before mainDestroy frees the display and sound
					// resources.
					MainGame.this.handleException(e);
				}
				
				// Destroy (free)
				try {
					MainGame.this.mainDestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/*
	 * @see java.applet.Applet#start()
	 */
	@Override
	public void start() {
		if (firstStart) {
			firstStart = false;
			// Non-daemon, so the JVM stays alive while the game runs even after main has returned.
			gameThread.setDaemon(false);
			gameThread.start();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#destroy()
	 */
	@Override
	public void destroy() {
		// While the download is still running, destroy does not wait for the thread. It beeps and
		// halts the JVM at once with status −1, so no later line here runs and shutdown hooks are
		// skipped.
		if (shouldHalt) {
			Toolkit.getDefaultToolkit().beep();
			Runtime.getRuntime().halt(-1);
		}
		
		// Signals both loops to stop. The join then waits until the thread has also finished
		// mainDestroy.
		isGameThreadClosing.set(true);
		
		try {
			gameThread.join();
		} catch (InterruptedException e) {
			// Not much do to there...
		}
		
		System.out.println("Quitting.");
	}
	
	/**
	 * The main game, containing the game loop.
	 * 
	 * @throws Exception Can throw anything, managed by the game thread
	 */
	private void mainLoop() throws Exception {
		LoadingHandler loadingHandler = new Loading();
		
		// Download or update the game files
		displayParentString = "";
		// Blocks this thread while files are fetched, reporting progress through the handler in
		// the download state.
		FileDownloader.downloadFiles(!Configuration.launchReDownload, loadingHandler);
		
		// Download done, destroying no longer needs to halt
		displayParentString = "";
		// From here on destroy joins the thread instead of halting the JVM.
		shouldHalt = false;
		
		// Initialize statistics before running the game
		Statistics.init();
		
		// Create rendering surface
		initDisplay();
		
		// Create noise maker
		initSounds();
		
		// Create input devices
		Mouse.create();
		// LWJGL needs the display to exist before Mouse and Keyboard can be created, so this
		// follows initDisplay.
		Keyboard.create();
		System.out.println("Keyboard and mouse created.");
		
		// Load game assets
		long ms = System.currentTimeMillis();
		
		// Returns false when a close was requested during loading. mainLoop then ends and the
		// thread goes straight to mainDestroy.
		if (!loadAssets(isGameThreadClosing, loadingHandler)) return;
		
		float seconds = ((float) (System.currentTimeMillis()-ms))/1000.f;
		// Elapsed milliseconds become seconds, for example 2345 ms prints "2.3 seconds". Locale.US
		// forces a dot as the decimal separator.
		System.out.println(String.format(Locale.US, "Loading finished in %.1f seconds.", seconds));
		
		// Turned on only after loading, so the progress-bar updates before this point are not tied
		// to the screen refresh.
		Display.setVSyncEnabled(true);
		
		/* GUIs creation */
		
		// Create a container that will hold the other containers :D
		// Create base components
		final engine.ui.Container containerMenu = new engine.ui.Container();
		final engine.ui.Container containerOptions = new engine.ui.Container();
		final engine.ui.Container containerConfig = new engine.ui.Container();
		final engine.ui.Container containerPlay = new engine.ui.Container();
		final engine.ui.Container containerHighscore = new engine.ui.Container();
		// Root of the UI tree, updated and rendered every menu frame. Screens are switched by
		// toggling the active flag of the five child containers.
		engine.ui.Container containerMain = new engine.ui.Container();
		
		// Build hierarchy
		containerMain.addComponent(containerMenu);
		containerMain.addComponent(containerOptions);
		containerMain.addComponent(containerConfig);
		containerMain.addComponent(containerPlay);
		containerMain.addComponent(containerHighscore);
		containerMain.addComponent(new Konami());
		
		/* Declare multi-usage variables */
		final AtomicBoolean multiplayer = new AtomicBoolean();
		final AtomicBoolean versus = new AtomicBoolean();
		final AtomicBoolean choosen = new AtomicBoolean();
		
		/* Play components variables */
		final StringList playMapList = new StringList(50, 140, 250, 18, 17, true);
		// Each list entry is a map resource name. It is later turned back into a path as
		// gamePathMaps + name + ".map".
		List<String> maps = FileExplorator.listMaps();
		for (String path : maps) {
			String map = FileExplorator.getRessourceNameMap(path);
			playMapList.add(map);
		}
		containerPlay.addComponent(playMapList);
		Label playMapLabel = new Label(LocalisedText.getStringFor("playMap"), 50, 506, 50, false);
		containerPlay.addComponent(playMapLabel);
		final Label playSelectLabel = new Label(LocalisedText.getStringFor("playControls"), 610, 540, 35, true);
		containerPlay.addComponent(playSelectLabel);
		final Label playCollisionLabel = new Label("", 610, 140, 25, true,true);
		containerPlay.addComponent(playCollisionLabel);
		final StringList playPlayer1Configurations = new StringList(350, 180, 225, 22, 11, true);
		containerPlay.addComponent(playPlayer1Configurations);
		Label playPlayer1Label = new Label(LocalisedText.getStringFor("playPlayer1"), 350, 486, 30, false);
		containerPlay.addComponent(playPlayer1Label);
		final StringList playPlayer2Configurations = new StringList(645, 180, 225, 22, 11, true);
		containerPlay.addComponent(playPlayer2Configurations);
		final Label playPlayer2Label = new Label(LocalisedText.getStringFor("playPlayer2"), 645, 486, 30, false);
		containerPlay.addComponent(playPlayer2Label);
		// Both player lists get the same configuration names in the same order.
		for (ControllerConfiguration config : ControllerConfiguration.getAvailableConfigurations()) {
			String name = config.getName();
			playPlayer1Configurations.add(name);
			playPlayer2Configurations.add(name);
		}
		// Sets choosen only when the selection is playable. Otherwise it writes a reason into
		// playCollisionLabel. With no map selected, or a needed configuration missing, nothing
		// changes and no message is shown.
		Button playOk = new Button(LocalisedText.getStringFor("playOk"), 532, 50, 300, 75, 28) {
			@Override
			public void onReleased() {
				// Get value
				String map = playMapList.getSelectedString();
				String config1 = playPlayer1Configurations.getSelectedString();
				String config2 = playPlayer2Configurations.getSelectedString();
				
				if (map != null) {
					// Check collision
					if (multiplayer.get()) {
						if (config1 != null && config2 != null) {
							ControllerConfiguration player1 = ControllerConfiguration.getConfiguration(config1);
							ControllerConfiguration player2 = ControllerConfiguration.getConfiguration(config2);
							
							final boolean player1pad = player1 instanceof GamepadConfiguration;
							final boolean player2pad = player2 instanceof GamepadConfiguration;
							
							// Two keyboard configurations are compared with collision and rejected
							// if it returns true.
							if (!player1pad && !player2pad) {
								if (player1.collision(player2)) {
									playCollisionLabel.setText(LocalisedText.getStringFor("playCollision1"));
								} else {
									// No collision, exceptional continue
									choosen.set(true);
								}
							} else {
								
								// Cases when at least one side uses a gamepad. Both on pads with 0
								// connected shows collision2, and with 1 connected shows
								// collision3. One side on a pad with 0 connected shows collision2.
								// Anything else is accepted, for example 1 pad connected with
								// player 1 on it and player 2 on keyboard.
								final int nbGamepad = GamepadController.getGamepads().size();
								if (nbGamepad < 2 && player1pad && player2pad) {
									if (nbGamepad < 1) {
										playCollisionLabel.setText(LocalisedText.getStringFor("playCollision2"));
									} else {
										playCollisionLabel.setText(LocalisedText.getStringFor("playCollision3"));
									}
								} else if (nbGamepad < 1 && (player1pad || player2pad)) {
									playCollisionLabel.setText(LocalisedText.getStringFor("playCollision2"));
								} else {
									// No collision, exceptional continue
									choosen.set(true);
								}
							}
						}
					} else {
						// Solo play checks only player 1. A gamepad configuration needs at least
						// one connected pad, and a keyboard configuration is always accepted.
						if (config1 != null) {
							ControllerConfiguration player1 = ControllerConfiguration.getConfiguration(config1);
							if (player1 instanceof GamepadConfiguration) {
								final int nbGamepad = GamepadController.getGamepads().size();
								if (nbGamepad < 1) {
									playCollisionLabel.setText(LocalisedText.getStringFor("playCollision2"));
								} else {
									// No collision, exceptional continue
									choosen.set(true);
								}
							} else {
								// No collision, exceptional continue
								choosen.set(true);
							}
						}
					}
				}
			}
		};
		containerPlay.addComponent(playOk);
		Button playCancel = new Button(LocalisedText.getStringFor("menuCancel"), 100, 50, 300, 75, 1) {
			@Override
			public void onReleased() {
				// Returns to the main menu without touching the flags or selections.
				containerPlay.setActive(false);
				containerMenu.setActive(true);
			}
		};
		containerPlay.addComponent(playCancel);
		
		/* Menu components variables */
		
		/**
		 * Background worms
		 */
		Random rand = new Random();
		rand.nextInt();
		// The seed comes from a fresh Random, so the background differs from one launch to the
		// next.
		WormsBackground menuBackground = new WormsBackground(Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT, rand.nextInt());
		containerMenu.addComponent(menuBackground);
		
		/**
		 * Menu solo
		 */
		Button menuPlaySolo = new Button(LocalisedText.getStringFor("menuSolo"), 0, 476, 300, 75, 31) {
			@Override
			public void onReleased() {
				containerPlay.setActive(true);
				containerMenu.setActive(false);
				
				// Clean up choosers
				playMapList.deselect();
				playPlayer1Configurations.deselect();
				playPlayer2Configurations.deselect();
				playPlayer2Configurations.setActive(false);
				playPlayer2Label.setActive(false);
				// Solo
				multiplayer.set(false);
				versus.set(false);
				// Don't show collision
				playCollisionLabel.setText("");
			}
		};
		containerMenu.addComponent(menuPlaySolo);
		
		/**
		 * Menu multi
		 */
		Button menuPlayMulti = new Button(LocalisedText.getStringFor("menuCoop"), 0, 376, 300, 75, 46) {
			@Override
			public void onReleased() {
				containerPlay.setActive(true);
				containerMenu.setActive(false);
				
				// Clean up choosers
				playMapList.deselect();
				playPlayer1Configurations.deselect();
				playPlayer2Configurations.deselect();
				// Multi
				multiplayer.set(true);
				versus.set(false);
				// Don't show collision
				playCollisionLabel.setText("");
			}
		};
		containerMenu.addComponent(menuPlayMulti);
		
		/**
		 * Menu versus
		 */
		Button menuPlayVersus = new Button(LocalisedText.getStringFor("menuVersus"), 0, 276, 300, 75, 47) {
			@Override
			public void onReleased() {
				containerPlay.setActive(true);
				containerMenu.setActive(false);
				
				// Clean up choosers
				playMapList.deselect();
				playPlayer1Configurations.deselect();
				playPlayer2Configurations.deselect();
				// Versus
				multiplayer.set(true);
				versus.set(true);
				// Don't show collision
				playCollisionLabel.setText("");
			}
		};
		containerMenu.addComponent(menuPlayVersus);
		
		/* Options components variables */
		
		/**
		 * Fullscreen
		 */
		final CheckBox optionsFullS = new CheckBox(LocalisedText.getStringFor("optionsFullS"), 50, 526, 25, Configuration.isFullscreen);
		containerOptions.addComponent(optionsFullS);
		
		/**
		 * Low FX
		 */
		final CheckBox optionsLowFX = new CheckBox(LocalisedText.getStringFor("optionsLowFX"), 50, 496, 25, Configuration.isLowFXEnabled);
		containerOptions.addComponent(optionsLowFX);

		/**
		 * Blood
		 */
		final CheckBox optionsBlood = new CheckBox(LocalisedText.getStringFor("optionsBlood"), 50, 466, 25, Configuration.isBloodEnabled);
		containerOptions.addComponent(optionsBlood);
		
		/**
		 * Redownload
		 */
		final CheckBox optionsReDL = new CheckBox(LocalisedText.getStringFor("optionsReDL"), 50, 436, 25, Configuration.reDownload);
		containerOptions.addComponent(optionsReDL);
		
		/**
		 * Slider
		 */
		final Slider optionsVolumeSlider = new Slider(LocalisedText.getStringFor("optionsVolume"), 50, 345, 400, 30, Configuration.soundEffectVolume);
		containerOptions.addComponent(optionsVolumeSlider);
		
		/* Config components variables */
		
		/**
		 * KB
		 */
		final KeyboardListener upListener = new KeyboardListener(LocalisedText.getStringFor("configKeyUp"), 440, 450, 130, 30) {
			@Override
			public void onDefined() {
				// The configuration is null until a keyboard configuration is selected in
				// configurationsList. A key defined before that is not stored.
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexUp(getIndex());
				}
			}
		};
		containerConfig.addComponent(upListener);
		final KeyboardListener downListener = new KeyboardListener(LocalisedText.getStringFor("configKeyDown"), 440, 400, 130, 30) {
			@Override
			public void onDefined() {
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexDown(getIndex());
				}
			}
		};
		containerConfig.addComponent(downListener);
		final KeyboardListener leftListener = new KeyboardListener(LocalisedText.getStringFor("configKeyLeft"), 440, 350, 130, 30) {
			@Override
			public void onDefined() {
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexLeft(getIndex());
				}
			}
		};
		containerConfig.addComponent(leftListener);
		final KeyboardListener rightListener = new KeyboardListener(LocalisedText.getStringFor("configKeyRight"), 440, 300, 130, 30) {
			@Override
			public void onDefined() {
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexRight(getIndex());
				}
			}
		};
		containerConfig.addComponent(rightListener);
		final KeyboardListener attackKeyListener = new KeyboardListener(LocalisedText.getStringFor("configAttack"), 440, 250, 130, 30) {
			@Override
			public void onDefined() {
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexAttack(getIndex());
				}
			}
		};
		containerConfig.addComponent(attackKeyListener);
		final KeyboardListener spellKeyListener = new KeyboardListener(LocalisedText.getStringFor("configSpell"), 440, 200, 130, 30) {
			@Override
			public void onDefined() {
				KeyboardConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpell(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellKeyListener);
		
		/**
		 * Gamepad
		 */
		final GamepadListener attackPadListener = new GamepadListener(LocalisedText.getStringFor("configAttack"), 440, 450, 130, 30) {
			@Override
			public void onDefined() {
				// Same rule for gamepads: nothing is stored until a gamepad configuration is bound
				// as the configuration.
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexAttack(getIndex());
				}
			}
		};
		containerConfig.addComponent(attackPadListener);
		final GamepadListener spellPadListener = new GamepadListener(LocalisedText.getStringFor("configSpell"), 440, 400, 130, 30) {
			@Override
			public void onDefined() {
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpell(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellPadListener);
		final GamepadListener spellUpPadListener = new GamepadListener(LocalisedText.getStringFor("configSpellUp"), 440, 350, 130, 30) {
			@Override
			public void onDefined() {
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpellUp(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellUpPadListener);
		final GamepadListener spellDownPadListener = new GamepadListener(LocalisedText.getStringFor("configSpellDown"), 440, 300, 130, 30) {
			@Override
			public void onDefined() {
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpellDown(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellDownPadListener);
		final GamepadListener spellLeftPadListener = new GamepadListener(LocalisedText.getStringFor("configSpellLeft"), 440, 250, 130, 30) {
			@Override
			public void onDefined() {
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpellLeft(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellLeftPadListener);
		final GamepadListener spellRightPadListener = new GamepadListener(LocalisedText.getStringFor("configSpellRight"), 440, 200, 130, 30) {
			@Override
			public void onDefined() {
				GamepadConfiguration configuration = getConfiguration();
				if (configuration != null) {
					configuration.setIndexSpellRight(getIndex());
				}
			}
		};
		containerConfig.addComponent(spellRightPadListener);
		
		/**
		 * Config main
		 */
		final StringList configurationsList = new StringList(50, 160, 300, 30, 10, true) {
			@Override
			public void onSelectedString() {
				String name = getSelectedString();
				if (name == null) {
					// Remove listeners
					upListener.setActive(false);
					downListener.setActive(false);
					leftListener.setActive(false);
					rightListener.setActive(false);
					attackKeyListener.setActive(false);
					spellKeyListener.setActive(false);
					attackPadListener.setActive(false);
					spellPadListener.setActive(false);
					spellUpPadListener.setActive(false);
					spellDownPadListener.setActive(false);
					spellLeftPadListener.setActive(false);
					spellRightPadListener.setActive(false);
				} else {
					// Get configuration and active listening
					ControllerConfiguration config = ControllerConfiguration.getConfiguration(name);
					if (config instanceof KeyboardConfiguration) {
						KeyboardConfiguration asKeyboard = (KeyboardConfiguration) config;
						upListener.setIndex(asKeyboard.getIndexUp());
						upListener.setConfiguration(asKeyboard);
						upListener.setActive(true);
						
						downListener.setIndex(asKeyboard.getIndexDown());
						downListener.setActive(true);
						downListener.setConfiguration(asKeyboard);

						leftListener.setIndex(asKeyboard.getIndexLeft());
						leftListener.setActive(true);
						leftListener.setConfiguration(asKeyboard);
						
						rightListener.setIndex(asKeyboard.getIndexRight());
						rightListener.setActive(true);
						rightListener.setConfiguration(asKeyboard);
						
						attackKeyListener.setIndex(asKeyboard.getIndexAttack());
						attackKeyListener.setActive(true);
						attackKeyListener.setConfiguration(asKeyboard);
						
						spellKeyListener.setIndex(asKeyboard.getIndexSpell());
						spellKeyListener.setActive(true);
						spellKeyListener.setConfiguration(asKeyboard);
						
						attackPadListener.setActive(false);
						spellPadListener.setActive(false);
						spellUpPadListener.setActive(false);
						spellDownPadListener.setActive(false);
						spellLeftPadListener.setActive(false);
						spellRightPadListener.setActive(false);
					} else if (config instanceof GamepadConfiguration) {
						GamepadConfiguration asGamepad = (GamepadConfiguration) config;
						upListener.setActive(false);
						downListener.setActive(false);
						leftListener.setActive(false);
						rightListener.setActive(false);
						attackKeyListener.setActive(false);
						spellKeyListener.setActive(false);
						
						attackPadListener.setIndex(asGamepad.getIndexAttack());
						attackPadListener.setActive(true);
						attackPadListener.setConfiguration(asGamepad);
						
						spellPadListener.setIndex(asGamepad.getIndexSpell());
						spellPadListener.setActive(true);
						spellPadListener.setConfiguration(asGamepad);
						
						spellUpPadListener.setIndex(asGamepad.getIndexSpellUp());
						spellUpPadListener.setActive(true);
						spellUpPadListener.setConfiguration(asGamepad);
						
						spellDownPadListener.setIndex(asGamepad.getIndexSpellDown());
						spellDownPadListener.setActive(true);
						spellDownPadListener.setConfiguration(asGamepad);

						spellLeftPadListener.setIndex(asGamepad.getIndexSpellLeft());
						spellLeftPadListener.setActive(true);
						spellLeftPadListener.setConfiguration(asGamepad);

						spellRightPadListener.setIndex(asGamepad.getIndexSpellRight());
						spellRightPadListener.setActive(true);
						spellRightPadListener.setConfiguration(asGamepad);
					}
				}
			}
		};
		containerConfig.addComponent(configurationsList);
		for (ControllerConfiguration config : ControllerConfiguration.getAvailableConfigurations()) {
			String name = config.getName();
			configurationsList.add(name);
		}
		
		// Writes every configuration. A failing write is logged and the others are still written
		// before returning to Options.
		Button configOk = new Button(LocalisedText.getStringFor("menuApply"), 532, 50, 300, 75, 28) {
			@Override
			public void onReleased() {
				// Save configurations
				for (ControllerConfiguration config : ControllerConfiguration.getAvailableConfigurations()) {
					try {
						config.write();
					} catch (IOException e) {
						System.err.println("Error while writing " + config.getName() + " : " + e.getMessage());
					}
				}
				
				containerOptions.setActive(true);
				containerConfig.setActive(false);
			}
		};
		containerConfig.addComponent(configOk);
		// Reads each configuration back from storage, discarding the in-memory edits made by the
		// listeners.
		Button configCancel = new Button(LocalisedText.getStringFor("menuCancel"), 100, 50, 300, 75, 1) {
			@Override
			public void onReleased() {
				// Undo values
				for (ControllerConfiguration config : ControllerConfiguration.getAvailableConfigurations()) {
					try {
						config.read();
					} catch (IOException e) {
						System.err.println("Error while undoing " + config.getName() + " : " + e.getMessage());
					}
				}
				
				containerOptions.setActive(true);
				containerConfig.setActive(false);
			}
		};
		containerConfig.addComponent(configCancel);

		/**
		 * Options menu
		 */
		Button optionsOk = new Button(LocalisedText.getStringFor("menuApply"), 532, 50, 300, 75, 28) {
			@Override
			public void onReleased() {
				// Copies the widget values into Configuration and persists them. The volume is
				// also applied straight away through Sound.setVolume.
				Configuration.isLowFXEnabled = optionsLowFX.isChecked();
				Configuration.isBloodEnabled = optionsBlood.isChecked();
				Configuration.reDownload = optionsReDL.isChecked();
				Configuration.isFullscreen = optionsFullS.isChecked();
				Configuration.soundEffectVolume = optionsVolumeSlider.getValue();
				
				Configuration.writeConfigFile();
				
				Sound.setVolume(optionsVolumeSlider.getValue());
				
				containerMenu.setActive(true);
				containerOptions.setActive(false);
			}
		};
		containerOptions.addComponent(optionsOk);
		Button optionsCancel = new Button(LocalisedText.getStringFor("menuCancel"), 100, 50, 300, 75, 1) {
			@Override
			public void onReleased() {
				// Set default up
				containerMenu.setActive(true);
				containerOptions.setActive(false);
			}
		};
		containerOptions.addComponent(optionsCancel);
		// Opens the controls screen with nothing selected, so every edit listener stays hidden
		// until a configuration is picked.
		Button optionsConfig = new Button(LocalisedText.getStringFor("menuConfig"), 316, 160, 300, 75) {
			@Override
			public void onReleased() {
				containerOptions.setActive(false);
				containerConfig.setActive(true);
				// Clean up choosers
				configurationsList.deselect();
				// Remove edit listeners
				upListener.setActive(false);
				downListener.setActive(false);
				leftListener.setActive(false);
				rightListener.setActive(false);
				attackKeyListener.setActive(false);
				spellKeyListener.setActive(false);
				attackPadListener.setActive(false);
				spellPadListener.setActive(false);
				spellUpPadListener.setActive(false);
				spellDownPadListener.setActive(false);
				spellLeftPadListener.setActive(false);
				spellRightPadListener.setActive(false);
			}
		};
		containerOptions.addComponent(optionsConfig);
		// Refreshes the widgets from Configuration before the Options screen is shown.
		Button menuOptions = new Button(LocalisedText.getStringFor("menuOptions"), 682, 90, 200, 50) {
			@Override
			public void onReleased() {
				optionsLowFX.setChecked(Configuration.isLowFXEnabled);
				optionsBlood.setChecked(Configuration.isBloodEnabled);
				optionsReDL.setChecked(Configuration.reDownload);
				optionsFullS.setChecked(Configuration.isFullscreen);
				optionsVolumeSlider.setValue(Configuration.soundEffectVolume);
				
				containerMenu.setActive(false);
				containerOptions.setActive(true);
			}
		};
		containerMenu.addComponent(menuOptions);

		/**
		 * Highscore menu
		 */
		Button highscoreOk = new Button(LocalisedText.getStringFor("menuApply"), 532, 50, 300, 75, 28) {
			@Override
			public void onReleased() {
				containerMenu.setActive(true);
				containerHighscore.setActive(false);
			}
		};
		containerHighscore.addComponent(highscoreOk);
		Button highscoreCancel = new Button(LocalisedText.getStringFor("menuCancel"), 100, 50, 300, 75, 1) {
			@Override
			public void onReleased() {
				containerMenu.setActive(true);
				containerHighscore.setActive(false);
			}
		};
		containerHighscore.addComponent(highscoreCancel);
		final StringList highscoreList = new StringList(350, 140, 480, 30, 11, false);
		containerHighscore.addComponent(highscoreList);
		final Label highscoreLabel = new Label("", 50, 200, 32, false);
		containerHighscore.addComponent(highscoreLabel);

		Button menuHighscore = new Button(LocalisedText.getStringFor("menuHighscore"), 682, 25, 200, 50) {
			@Override
			public void onReleased() {
				// Fill list
				highscoreLabel.setText(Statistics.getPlayTime());
				highscoreList.clear();
				for (String string : Statistics.getScores()) {
					highscoreList.add(string);
				}
				
				containerMenu.setActive(false);
				containerHighscore.setActive(true);
			}
		};
		containerMenu.addComponent(menuHighscore);

		/* Ready */
		
		containerMenu.setActive(true);
		containerOptions.setActive(false);
		containerConfig.setActive(false);
		containerPlay.setActive(false);
		containerHighscore.setActive(false);
		
		// Each pass runs one menu session and then, unless a close was requested, one game.
		while (!isGameThreadClosing.get()) {
			// Cancel collision display
			playCollisionLabel.setText("");
			// Launch timer
			long start = System.currentTimeMillis();
			// Clean up variables
			String choosenMap = null;
			choosen.set(false);
			
			// Reset viewport
			GL11.glViewport(0, 0, Configuration.MENU_WIDTH, Configuration.MENU_HEIGHT);
			
			// Remove pending tasks
			System.gc();
			System.runFinalization();

			// Main menu loop
			while (!choosen.get() && !isGameThreadClosing.get()) {
				// Update menus
				final long time = System.currentTimeMillis()-start;
				// Milliseconds since this menu session began.
				containerMain.update(time);
				
				// Clear screen
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
				
				// Render menus
				containerMain.render();
				
				// Display
				Display.update();
				
				// Do not hog the CPU (suspend thread until next screen refresh)
				Display.sync(Configuration.MENU_FPS);
				
				// Then wait 20ms for activity again
				if (!Display.isActive()) {
					// While the window is inactive, also sleeps MENU_INACTIVE_SLEEP ms per frame.
					// An interrupt during the sleep is ignored.
					try { Thread.sleep(Configuration.MENU_INACTIVE_SLEEP); } catch (InterruptedException e) {}
				}
			}
			
			// Get the list...
			choosenMap = playMapList.getSelectedString();
			String config1 = playPlayer1Configurations.getSelectedString();
			String config2 = playPlayer2Configurations.getSelectedString();
			
			if (!isGameThreadClosing.get()) {
				// Game initialization
				try {
					// Example: map "forest" loads gamePathMaps + "forest.map".
					MapParser loader = new MapParser(Configuration.gamePathMaps+choosenMap+".map");
					if (multiplayer.get()) {
						World.init(
								loader,
								ControllerConfiguration.getConfiguration(config1).createController(),
								ControllerConfiguration.getConfiguration(config2).createController(),
								versus.get()
						);
					} else {
						World.init(loader, ControllerConfiguration.getConfiguration(config1).createController(),null,false);
					}
				} catch (IOException e) {
					System.err.println("Error while initializing world : " + e.getMessage());
				}
				
				// Remove pending tasks
				System.gc();
				System.runFinalization();
				
				// Loop!
				World.start();
				// Runs frames until the World stops looping or a close is requested. World.destroy
				// then runs, and the outer loop returns to the menu.
				while (World.isLooping() && !isGameThreadClosing.get()) {
					World.update();
					
					// Update fullscreen if necessary
					if (Configuration.shouldFullscreen()) {
						Display.setFullscreen(World.shouldFullscreen());
						// Update grab for cursor
						if (World.shouldFullscreen()) Mouse.setGrabbed(true);
						else if (Mouse.isGrabbed()) Mouse.setGrabbed(false);
					}
				}
				World.destroy();
			}
		}
		
		// Game is over
	}
	
	public Frame getFrame() {
		// Walks up the parent chain starting at containerParent itself, so a standalone Frame
		// returns itself. Null comes back only when no ancestor is a Frame.
		Container c = containerParent;
		while (c != null) {
			if (c instanceof Frame) return (Frame) c;
			c = c.getParent();
		}
		System.err.println("Couldn't find a Frame");
		return null;
	}
	
	/**
	 * The frame will be destroyed at the end.
	 */
	private void mainDestroy() {
		// Textures, fonts and shaders are freed before Display.destroy, while the GL context still
		// exists. Likewise, sound buffers and sources are released before AL.destroy.
		TextureTable.destroy();
		FontEnum.destroy();
		ShaderEnum.destroy();
		Display.destroy();
		
		SoundFX.destroy(); // Sounds buffers
		SourceAllocator.destroy(); // Sounds sources
		SoundTable.destroy(); // Sounds data
		AL.destroy(); // Destroy OpenAL
		
		Mouse.destroy();
		Keyboard.destroy();
		
		System.out.println("Ressources deleted.");
	}
	
	/**
	 * Loads the game's assets once the display, sound and input devices exist. Returns false when
	 * a close was requested during texture or sound loading.
	 */
	static boolean loadAssets(AtomicBoolean closing, LoadingHandler loadingHandler) throws Exception {
		// Only texture and sound loading receive the closing flag, and it is checked once both
		// have returned. The remaining loaders always run to completion.
		TextureLoader.loadTextures(closing, loadingHandler);
		SoundLoader.loadSounds(closing, loadingHandler);
		if (closing.get()) return false;
		SoundFX.loadFX();
		LocalisedText.loadLangFiles();
		FontEnum.loadFonts();
		Soundscape.loadSoundscapes();
		ShaderEnum.loadShaders();
		ControllerConfiguration.loadConfigurations();
		return true;
	}
	
	/** Create the display where the game is played. */
	private void initDisplay() throws LWJGLException {
		// Starts from the desktop mode and takes any fullscreen-capable mode with the same size
		// and at least its colour depth and frequency. Each match replaces mode, so later matches
		// must beat the newest pick. Example: 1920×1080 at 60 Hz, then a 144 Hz mode at the same
		// depth, ends on 144 Hz.
		DisplayMode mode = Display.getDesktopDisplayMode();
		
		// We search a better mode if possible, with a better BPP and frequency
		for (DisplayMode current : Display.getAvailableDisplayModes()) {
			if (current.isFullscreenCapable()
			&&(current.getWidth() == mode.getWidth() && current.getHeight() == mode.getHeight())
			&&(current.getBitsPerPixel() >= mode.getBitsPerPixel())
			&&(current.getFrequency() >= mode.getFrequency())) {
				mode = current;
			}
		}
		
		System.out.println("Using desktop display mode: "+mode);
		// Without a fullscreen-capable mode, Configuration.canFullscreen is cleared so later code
		// knows fullscreen is unavailable.
		if (!mode.isFullscreenCapable()) {
			System.err.println("Not fullscreen capable!");
			Configuration.canFullscreen = false;
		}
		
		// Check frequency
		int min = 60;
		// Any reported frequency below 60 is replaced by 60, for example 50 Hz or an unknown 0
		// both become 60.
		if (mode.getFrequency() < min) {
			System.err.println("Clamping frequency to " + min + ".");
			Configuration.initFrequency(min);
		} else {
			Configuration.initFrequency(mode.getFrequency());
		}
		
		// The parent must be set before Display.create, so OpenGL renders inside the AWT canvas
		// instead of its own window.
		Display.setParent(displayParent);
		Display.setDisplayMode(mode);
		Display.setInitialBackground(0,0.03f,0.05f);
		Display.create();
		
		System.out.println("OpenGL version: "+GL11.glGetString(GL11.GL_VERSION));
		System.out.println("Renderer: "+GL11.glGetString(GL11.GL_RENDERER));
		
		// Enable textures and blending (default for user and map rendering)
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		
		// Disable depth test
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		
		// Standard alpha blending: the result colour is source × alpha + destination × (1 −
		// alpha).
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/** Inits sounds for the game.
	 * Use OpenAL to create a sound context.
	 * 
	 * @throws LWJGLException
	 */
	private static void initSounds() throws LWJGLException {
		// Init openAL handler
		AL.create();
		// AL.create must come first, because every AL10 call needs the OpenAL context.
		System.out.println("OpenAL version: "+AL10.alGetString(AL10.AL_VERSION));

		// Set distance model
		AL10.alDistanceModel(AL11.AL_LINEAR_DISTANCE_CLAMPED);
		AL10.alDopplerFactor(Configuration.DOPPLER_FACTOR);

		// Set listener default
		FloatBuffer listenerPos = BufferUtils.createFloatBuffer(3).put(new float[] { 0.f, 0.f, 0.f });
		listenerPos.flip();
		FloatBuffer listenerVel = BufferUtils.createFloatBuffer(3).put(new float[] { 0.f, 0.f, 0.f });
		listenerVel.flip();
		FloatBuffer listenerOri = BufferUtils.createFloatBuffer(6).put(new float[] { 1.f, 0.f, 0.f, 0.f, 1.f, 0.f });
		listenerOri.flip();

		AL10.alListener(AL10.AL_POSITION, listenerPos);
		AL10.alListener(AL10.AL_VELOCITY, listenerVel);
		AL10.alListener(AL10.AL_ORIENTATION, listenerOri);

		// Apply the configured volume
		Sound.setVolume(Configuration.soundEffectVolume);
		
		// Allocate sources
		SourceAllocator.init();
	}
	
	/** Parent components */
	private Canvas displayParent;
	private Container containerParent;
	
	public static void main(String[] args) {
		// Standalone entry point. A non-resizable Frame plays the container role that the browser
		// plays for the applet.
		final MainGame app = new MainGame();
		
		// We take a position on screen by default
		final Frame frame = new Frame();
		frame.setTitle("PinkPoint");
		frame.setLocationByPlatform(true);
		frame.setResizable(false);
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// destroy either halts the JVM during the download or blocks until the game thread
				// has freed its resources. Only then does System.exit run.
				app.destroy();
				System.exit(0);
			}
		});
		
		// init and start run on the AWT event thread, after main has returned.
		EventQueue.invokeLater(
			new Runnable() {
				public void run() {
					// Attach the game to the frame
					app.init(frame, args);
					
					// Start the game thread
					app.start(); // Begin game!
				}
			}
		);
	}
	
    private static final int DL_FONT_SIZE = 30;
    
    private static final Font DL_FONT = new Font("sans", Font.BOLD, DL_FONT_SIZE);
    
    /**
     * Same colour as LOADING_COLOR, one for AWT text and the other for LWJGL rendering.
     */
    private static final Color DL_FONT_COLOR = new Color(0x9F, 0x2C, 0x6D);
    
    /**
     * Full width in pixels of the loading bar, which shrinks as the ratio grows.
     */
    private static final int LOADING_WIDTH = 500;
    
    private static final int LOADING_HEIGHT = 10;
    
    private static final ReadableColor LOADING_COLOR = new org.lwjgl.util.Color(0x9F, 0x2C, 0x6D);
    
	/**
	 * Displays any exception in an alert box.
	 * 
	 * @param anyExc
	 */
	private void handleException(Exception anyExc) {
		// disable fullscreen if set
		try {
			// Leaves fullscreen first so the alert window can be seen. A failure here is only
			// printed.
			if (Display.isFullscreen())
				Display.setFullscreen(false);
		} catch (LWJGLException e) {
			e.printStackTrace();
		}
		
		Writer stream = new StringWriter();
		PrintWriter writer = new PrintWriter(stream);
		// Builds the alert text: the stack trace followed by the time of the failure.
		anyExc.printStackTrace(writer);
		
		/* Add a timestamp to easily detect when it happened */
		long timeStamp = System.currentTimeMillis();
		Date date = new Date(timeStamp);
		writer.write("\n"+date.toString());
		
		// Trace before stream lost
		String trace = stream.toString();
		writer.close();
		
		// Copy into the clipboard, String in a buffer that may remain after the end
		String message = "";
		// Any clipboard failure is swallowed. message then stays empty, so the alert leaves out
		// the clipboard note.
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection data = new StringSelection(trace);
			clipboard.setContents(data, data);
			message = "\n\nThis message has been copied to clipboard.";
		} catch (Exception e) {
			// Not a problem
		}
		
		// The exception's simple class name becomes the alert title suffix.
		String traceSource = anyExc.getClass().getSimpleName();
		
		// Open a popup to advert what's happened
		Sys.alert("PinkPoint - "+traceSource, trace+message);
	}
}
