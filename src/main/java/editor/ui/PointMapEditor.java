/*
 * Runs a Swing map editor as an applet that can also be launched through main, drawing a tile map
 * in a panel and letting the user edit tiles, soundscapes, tiled entities and decals. init builds
 * the frame, menus, tool bar, tool panels and console, and starts a background thread that pans
 * the view while arrow keys are held. start then loads textures and soundscapes and shows the
 * frame. Mouse and key handlers change shared view state (center position, tile size, cursor
 * state) and the current GameMapEditor, then call repaint. MapView.paintComponent reads that state
 * to draw tiles, decals, labels, entities and overlays, and the File menu loads and writes the
 * map.
 */
package editor.ui;

import editor.ConsoleHandler;
import editor.EntityDecal;
import editor.EntityTiled;
import editor.GameMapEditor;
import editor.ImageTable;
import editor.SoundscapeTable;

import game.entities.Hierarchy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Collections;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import main.Configuration;

/**
 * Applet for map editing !
 */
public final class PointMapEditor extends JApplet
{
	/**
	 * Shared generator used by MapView to pick a random texture from the current selection.
	 * getColorForSoundscape declares a local generator of the same name, which hides this one
	 * inside that method.
	 */
	private static Random rand = new Random();
    private static final String EDITOR_NAME = ".mapEditor";

    private JFrame mainFrame;
    private Image startup;

    //Components global
    private MapView mapView = new MapView();
    private JTextArea console = new JTextArea();
    private JScrollBar consoleScroll = new JScrollBar();
    private JScrollPane menuConsole = new JScrollPane(console);
    private JPanel menuTools = new JPanel();

    //Components for tool menu
    private MenuToolsHand menuToolsHand;
    private MenuToolsTexture menuToolsTexture;
    private MenuToolsSoundscape menuToolsSoundscape;
    private MenuToolsEntity menuToolsEntity;
    private MenuToolsDecal menuToolsDecal;

    //Components for menu
    private JMenuBar menuBar = new JMenuBar();
    private JMenu file = new JMenu("File");
    private JMenuItem fileNew = new JMenuItem("New");
    private JMenuItem fileOpen = new JMenuItem("Open");
    private JMenuItem fileSave = new JMenuItem("Save");
    private JMenuItem fileSaveAs = new JMenuItem("Save as...");
    private JMenuItem fileBrowseMap = new JMenuItem("Browse map folder");
    private JMenu edit = new JMenu("Edit");
    private JMenuItem editUndo = new JMenuItem("Undo");
    private JMenuItem editRedo = new JMenuItem("Redo");

    //Components for tool bar
    private JToolBar tools = new JToolBar("Tools");
    private JButton toolsHand = new JButton(RessourcesHandler.handIcon);
    private JButton toolsTexture = new JButton(RessourcesHandler.textureIcon);
    private JButton toolsSoundscape = new JButton(RessourcesHandler.soundscapeIcon);
    private JButton toolsEntity = new JButton(RessourcesHandler.entityIcon);
    private JButton toolsDecal = new JButton(RessourcesHandler.decalIcon);


    /**
     * Active tool, set only through setCursorState. It stays null until start clicks the hand
     * button, and the MapView handlers switch on it.
     */
    private CursorState cursorState;
    private GameMapEditor mapEditor = null;
    private File mapFile = null;
    /**
     * Pixels per map tile on screen. newMap and openMap reset it to 32, and zoomMag and zoomMin
     * only double or halve it within 4 to 128, so it is always a power of two in that range.
     */
    private int tileSize = 32;
    /**
     * Both center coordinates are in tile units with y growing upward, which is the reverse of
     * screen y. Every code path that moves them clamps them to the range -128 to +128.
     */
    private float mapViewPosX = 0; //center position of the map view
    private float mapViewPosY = 0; //center position of the map view

    /**
     * Textures chosen in the texture panel. When it is empty, a left click in texture mode does
     * nothing.
     */
    private String[] selectedTextures = new String[0];

    //Moving the view with the arrow keys
    private Thread arrowsThread = null;
    /**
     * These flags are written on the event thread by the key and focus listeners and read by the
     * arrows thread. Being volatile, each change is seen by that thread on its next pass.
     */
    private volatile boolean isRunning = true;
    private volatile boolean right = false;
    private volatile boolean up = false;
    private volatile boolean left = false;
    private volatile boolean down = false;

    @Override
    public void destroy()
    {
        // Ends the arrows loop, then waits for it to exit, which takes at most one 50 ms sleep
        // plus one pass.
        this.isRunning = false;
        try { this.arrowsThread.join(); } catch(InterruptedException e) {}

        super.destroy();
    }


    @Override
    public void init()
    {
        // Configuration is initialised with no arguments before the frame is built, since the File
        // menu and the file choosers read Configuration.gamePathMaps.
        Configuration.init(new String[0]);

        mainFrame = new JFrame();
        mainFrame.setSize(800, 600);
        mainFrame.setTitle(EDITOR_NAME);
        mainFrame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                PointMapEditor.this.destroy();
                System.exit(0);
            }
        });

        //Load startup logo
        startup = RessourcesHandler.startup.getImage();

        // The arrow and +/- keys are caught by a listener on the frame itself. The tool buttons
        // and the console are made non-focusable so clicking them does not take focus away from
        // it.
        mainFrame.setFocusable(true);

        //Arrows
        arrowsThread = new Thread()
        {
            @Override
            public void run()
            {
                while (isRunning)
                {
                    // The speed is given in tiles per tick, so the view moves by 20 screen pixels
                    // every 50 ms at any zoom level. At tileSize 32 that is 0.625 tiles per tick,
                    // and at 4 it is 5 tiles.
                    final float speed = 20f / tileSize;

                    if (right) mapViewPosX += speed;
                    if (up) mapViewPosY += speed;
                    if (left) mapViewPosX -= speed;
                    if (down) mapViewPosY -= speed;

                    // Uses the same ±128 limits as the drag handler in MapView, which keeps the
                    // center within the map area that the editor works with.
                    mapViewPosX = Math.min(mapViewPosX, +128);
                    mapViewPosX = Math.max(mapViewPosX, -128);
                    mapViewPosY = Math.min(mapViewPosY, +128);
                    mapViewPosY = Math.max(mapViewPosY, -128);

                    mapView.repaint();

                    //Sleep
                    try {Thread.sleep(50);}
                    catch (InterruptedException e) {}
                }
            }
        };
        // As a daemon thread, it does not keep the JVM alive if the frame goes away without
        // destroy being called.
        arrowsThread.setDaemon(true);
        arrowsThread.start();
        mainFrame.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Only the four arrow flags are held down. The + and - keys zoom once per key
                // press event, so holding one repeats the zoom as the system repeats the key.
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) right = true;
                else if (e.getKeyCode() == KeyEvent.VK_UP) up = true;
                else if (e.getKeyCode() == KeyEvent.VK_LEFT) left = true;
                else if (e.getKeyCode() == KeyEvent.VK_DOWN) down = true;
                else if (e.getKeyCode() == KeyEvent.VK_ADD) zoomMag();
                else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT) zoomMin();
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) right = false;
                else if (e.getKeyCode() == KeyEvent.VK_UP) up = false;
                else if (e.getKeyCode() == KeyEvent.VK_LEFT) left = false;
                else if (e.getKeyCode() == KeyEvent.VK_DOWN) down = false;
            }
        });
        mainFrame.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                //Reset key, otherwise you can faintly stuck in some key!
                right = false;
                up = false;
                left = false;
                down = false;
            }
        });

        //Create menu
        mainFrame.setJMenuBar(menuBar);

        file.setMnemonic('F');
        menuBar.add(file);

        fileNew.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                newMap();
            }
        });
        fileNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        file.add(fileNew);

        fileOpen.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                openMap();
            }
        });
        fileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        file.add(fileOpen);

        fileSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                saveMap();
            }
        });
        fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        file.add(fileSave);

        fileSaveAs.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                saveMapAs();
            }
        });
        file.add(fileSaveAs);

        file.addSeparator();

        fileBrowseMap.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Opens the maps folder with the desktop's file manager. Any failure, for example
                // when Desktop is unsupported, becomes a console warning instead of an exception.
                try
                { Desktop.getDesktop().open(new File(Configuration.gamePathMaps)); }
                catch (Exception exc)
                { ConsoleHandler.warning(exc.getMessage()); }
            }
        });
        file.add(fileBrowseMap);

        edit.setVisible(false);
        edit.setMnemonic('E');
        menuBar.add(edit);

        editUndo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                undo();
            }
        });
        editUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        edit.add(editUndo);

        editRedo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                redo();
            }
        });
        editRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        edit.add(editRedo);

        //Tool bar
        tools.setFloatable(false);
        tools.setOrientation(JToolBar.VERTICAL);
        mainFrame.add(tools, BorderLayout.WEST);

        toolsHand.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                setCursorState(CursorState.hand);
                toolsHand.setBorderPainted(true);
                toolsTexture.setBorderPainted(false);
                toolsSoundscape.setBorderPainted(false);
                toolsEntity.setBorderPainted(false);
                toolsDecal.setBorderPainted(false);

            }
        });
        toolsHand.setToolTipText("Allow you to move through the map. You can also use the arrow keys and the + and - keys.");
        toolsHand.setFocusable(false);
        toolsHand.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        toolsHand.setBorderPainted(false);
        tools.add(toolsHand);

        toolsTexture.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                setCursorState(CursorState.texture);
                toolsHand.setBorderPainted(false);
                toolsTexture.setBorderPainted(true);
                toolsSoundscape.setBorderPainted(false);
                toolsEntity.setBorderPainted(false);
                toolsDecal.setBorderPainted(false);
            }
        });
        toolsTexture.setToolTipText("Allow you to change the texture of a tile and place walls.");
        toolsTexture.setFocusable(false);
        toolsTexture.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        toolsTexture.setBorderPainted(false);
        tools.add(toolsTexture);

        toolsSoundscape.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                setCursorState(CursorState.soundscape);
                toolsHand.setBorderPainted(false);
                toolsTexture.setBorderPainted(false);
                toolsSoundscape.setBorderPainted(true);
                toolsEntity.setBorderPainted(false);
                toolsDecal.setBorderPainted(false);
            }
        });
        toolsSoundscape.setToolTipText("Allow you to change the soundscape of a tile.");
        toolsSoundscape.setFocusable(false);
        toolsSoundscape.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        toolsSoundscape.setBorderPainted(false);
        tools.add(toolsSoundscape);

        toolsEntity.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                setCursorState(CursorState.entity);
                toolsHand.setBorderPainted(false);
                toolsTexture.setBorderPainted(false);
                toolsSoundscape.setBorderPainted(false);
                toolsEntity.setBorderPainted(true);
                toolsDecal.setBorderPainted(false);
            }
        });
        toolsEntity.setToolTipText("Allow you to place tiled entities.");
        toolsEntity.setFocusable(false);
        toolsEntity.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        toolsEntity.setBorderPainted(false);
        tools.add(toolsEntity);

        toolsDecal.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                setCursorState(CursorState.decal);
                toolsHand.setBorderPainted(false);
                toolsTexture.setBorderPainted(false);
                toolsSoundscape.setBorderPainted(false);
                toolsEntity.setBorderPainted(false);
                toolsDecal.setBorderPainted(true);
            }
        });
        toolsDecal.setToolTipText("Allow you to place decals.");
        toolsDecal.setFocusable(false);
        toolsDecal.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        toolsDecal.setBorderPainted(false);
        tools.add(toolsDecal);

        //Console
        ConsoleHandler.changeCurrentHandler(new ConsoleUI());
        // The console uses its own scroll bar field so that ConsoleUI.setToMax can move it to the
        // bottom after each message.
        menuConsole.setVerticalScrollBar(consoleScroll);
        menuConsole.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        menuConsole.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        console.setEditable(false);
        console.setFocusable(false);
        console.setLineWrap(true);
        console.setWrapStyleWord(true);
        console.setFont(new Font("monospaced", Font.PLAIN, 12));

        //Menu tool
        menuTools.setMinimumSize(new Dimension(250, 300));
        menuConsole.setMinimumSize(new Dimension(250, 50));
        // The tool panel gets the upper 60% of any extra height and the console the rest. The
        // outer split below gives all extra width to the map view.
        final JSplitPane split2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, menuTools, menuConsole);
        split2.setResizeWeight(0.6);
        final JSplitPane split1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapView, split2);
        split1.setResizeWeight(1.0);
        mainFrame.add(split1);
        // The hand panel's zoom buttons go through the same zoomMag and zoomMin as the + and -
        // keys.
        menuToolsHand = new MenuToolsHand()
        {
            @Override
            public void onZoomMag()
            {
                zoomMag();
            }

            @Override
            public void onZoomMin()
            {
                zoomMin();
            }
        };
        menuTools.add(menuToolsHand, BorderLayout.WEST);
        // The texture panel pushes its selection into selectedTextures, which mousePressed reads
        // in texture mode.
        menuToolsTexture = new MenuToolsTexture()
        {
            @Override
            public void onSelectedTextures(String[] newSelectedTextures)
            {
                selectedTextures = newSelectedTextures;
            }
        };
        menuTools.add(menuToolsTexture, BorderLayout.WEST);
        menuToolsSoundscape = new MenuToolsSoundscape();
        menuTools.add(menuToolsSoundscape, BorderLayout.WEST);
        menuToolsEntity = new MenuToolsEntity();
        menuTools.add(menuToolsEntity, BorderLayout.WEST);
        // Deleting the selected decal in the decal panel takes it out of the current map's decal
        // list and redraws the view.
        menuToolsDecal = new MenuToolsDecal()
        {
            @Override
            public void onDeletedDecal(EntityDecal decalDeleted)
            {
                mapEditor.DECAL_LIST.remove(decalDeleted);
                mapView.repaint();
            }
        };
        menuTools.add(menuToolsDecal, BorderLayout.WEST);

        //Menu
        menuTools.setLayout(new BorderLayout());
    }


    @Override
    public void start()
    {
        //Cache textures
        long ms = System.currentTimeMillis();
        // Textures are loaded once here and shared with RessourcesHandler. The elapsed time in
        // milliseconds is reported on the console.
        ImageTable.loadTextures();
        RessourcesHandler.textures=ImageTable.getAllTextures();
        ms = System.currentTimeMillis()-ms;
        ConsoleHandler.print("Precaching of textures finished in " + ms + " ms.");

        //Load soundscapes
        SoundscapeTable.loadSoundscapes();
        String[] soundscapes = SoundscapeTable.getAllSoundscapes();
        // The soundscape panel is filled from the names that were just loaded, and the count is
        // printed.
        menuToolsSoundscape.update(soundscapes);
        ConsoleHandler.print("Found " + soundscapes.length + " soundscape(s).");

        //Show ui
        ConsoleHandler.print("Welcome to "+EDITOR_NAME+".");
        // doClick runs the hand button's action, so cursorState, the visible tool panel and the
        // button border are all set before the frame appears.
        toolsHand.doClick();
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }

    private void newMap()
    {
        // Replaces any open map with an empty one. Clearing mapFile makes the next Save show a
        // file dialog.
        mapEditor = new GameMapEditor();
        mapFile = null;
        mapViewPosX = 0;
        mapViewPosY = 0;
        tileSize = 32;
        mapView.repaint();
    }

    private void openMap()
    {
        //Create dialog box to let user select a file
        final JFileChooser fileChooser = new JFileChooser(Configuration.gamePathMaps);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Map Files", "map");
        fileChooser.setFileFilter(filter);
        // The dialog blocks until the user picks a file or cancels, and the filter shows only
        // files ending in .map.
        int returnVal = fileChooser.showOpenDialog(mainFrame);

        //If a map file has been selected, try to load it !
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File newMapFile = fileChooser.getSelectedFile();
            try
            {
                mapEditor = GameMapEditor.openMap(newMapFile);
                mapFile = newMapFile;
                ConsoleHandler.print(newMapFile.getAbsolutePath() + " opened.");
            }
            catch (Exception e)
            {
                // After a failed load no map is open, so the view draws the startup logo and the
                // mouse handlers ignore input.
                mapEditor = null;
                mapFile = null;
                ConsoleHandler.warning("Failed opening " + newMapFile.getAbsolutePath() + ": " + e.getMessage());
            }
        }
        // The view is reset even when the dialog was cancelled. In that case the current map stays
        // open but is recentred at tile size 32.
        mapViewPosX = 0;
        mapViewPosY = 0;
        tileSize = 32;
        mapView.repaint();
    }

    private void zoomMag()
    {
        // Doubling a power of two keeps it exact. For example 32 becomes 64, then 128, and then
        // stays at 128.
        tileSize *= 2;
        tileSize = Math.min(tileSize, 128);
        mapView.repaint();
    }

    private void zoomMin()
    {
        // Halving stays exact for the same reason. For example 32 becomes 16, 8, 4, and then stays
        // at 4.
        tileSize /= 2;
        tileSize = Math.max(tileSize, 4);
        mapView.repaint();
    }

    private void saveMap()
    {
        // With no map open there is nothing to write, so Save and Save as do nothing.
        if (mapEditor == null) return;

        //Check requirements
        if(mapEditor.getNumberOfBossSpawn()<2 || mapEditor.getNumberOfPlayerSpawn()<2)
            ConsoleHandler.warning("You should have at least 2 boss spawners and 2 player spawners !");

        //If it is a new map, create a save dialogue
        if (mapFile == null)
        {
            //Create dialog box to let user select a file
            File temp = null;
            String path = null;
            final JFileChooser fileChooser = new JFileChooser(Configuration.gamePathMaps);
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Map Files", "map");
            fileChooser.setFileFilter(filter);
            int returnVal = fileChooser.showSaveDialog(mainFrame);

            //If a file has been selected, keep it
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                temp = fileChooser.getSelectedFile();
            }

            //Dialog cancelled: nothing to save
            if (temp == null) return;

            //Save the map
            try
            {
                path = temp.getAbsolutePath();
                // Appends the extension when it is missing. A file typed as "level" is saved as
                // "level.map", while "level.map" is kept as is.
                path = (path.endsWith(".map")) ? path : path + ".map";
                mapFile = new File(path);
                // mapFile is set before writing, so later saves go to this path without a dialog
                // even if this write fails.
                mapEditor.writeMap(mapFile);
                ConsoleHandler.print(mapFile.getAbsolutePath() + " saved.");
            }
            catch (Exception e)
            {
                ConsoleHandler.warning("Failed saving : " + mapFile.getAbsolutePath() + ": " + e.getMessage());
            }
        }
        else
        {
            try
            {
                mapEditor.writeMap(mapFile);
                ConsoleHandler.print(mapFile.getAbsolutePath() + " saved.");
            }
            catch (Exception e)
            {
                ConsoleHandler.warning("Failed saving : " + mapFile.getAbsolutePath() + ": " + e.getMessage());
            }
        }
    }

    private void saveMapAs()
    {
        // Clearing mapFile forces the dialog branch of saveMap. If that dialog is cancelled,
        // mapFile stays null, so the next Save also asks for a file.
        mapFile = null;
        saveMap();
    }

    private void undo()
    {

    }

    private void redo()
    {

    }

    /**
     * Set the current picker state.
     *
     * @param newState the new state.
     */
    private void setCursorState(CursorState newState)
    {
        // Exactly one tool panel is left visible: all five are hidden first, and the switch shows
        // the one for the new state.
        this.cursorState = newState;

        //Change menu appearance
        menuToolsHand.setVisible(false);
        menuToolsTexture.setVisible(false);
        menuToolsSoundscape.setVisible(false);
        menuToolsEntity.setVisible(false);
        menuToolsDecal.setVisible(false);
        // Every state except decal clears the decal selection, so the green outline and decal
        // dragging only apply while the decal tool is active.
        switch (newState)
        {
            case hand:
                menuToolsHand.setVisible(true);
                menuToolsDecal.deselectDecal();
                break;
            case texture:
                menuToolsTexture.setVisible(true);
                menuToolsDecal.deselectDecal();
                break;
            case soundscape:
                menuToolsSoundscape.setVisible(true);
                menuToolsDecal.deselectDecal();
                break;
            case entity:
                menuToolsEntity.setVisible(true);
                menuToolsDecal.deselectDecal();
                break;
            case decal:
                menuToolsDecal.setVisible(true);
                break;
        }

        //Force redrawing
        mapView.repaint();
    }

    /**
     * @param soundscape the ambiance.
     * @return the assigned Color of that soundscape.
     */
    private Color getColorForSoundscape(String soundscape)
    {
    	//Create color for soundscape. 
    	long hash = soundscape.hashCode();
    	// Seeding with the name's hash gives the same sequence, and so the same color, for a given
    	// soundscape on every repaint.
    	Random rand = new Random(hash);
    	// The first value of the seeded sequence is thrown away, and the next three give hue,
    	// saturation and brightness.
    	rand.nextInt();
    	
    	float hue = rand.nextFloat();
    	// Saturation and brightness fall between 0.75 and 1, which keeps the label colors bright
    	// and strong against the dark map. The hue can be any value.
    	float saturation = 0.75f + rand.nextFloat()*0.25f;
    	float brightness = 0.75f + rand.nextFloat()*0.25f;
    	
    	return Color.getHSBColor(hue, saturation, brightness);
    }

    /**
     * Launch the map editor application.
     *
     * @param args launch arguments. Not used.
     */
    public static void main(final String[] args)
    {
        // Outside a browser, nothing calls the applet lifecycle, so init and start are called by
        // hand in the same order a browser would use.
        PointMapEditor editor = new PointMapEditor();
        editor.init();
        editor.start();
    }


    /**
     * Class to handle console output.
     */
    private class ConsoleUI extends ConsoleHandler.Handler
    {
        private static final String newline = "\n";
        private static final String preline = ">>\u00a0";
        private static final String prelineError = "\u00a7>\u00a0";
        private static final String prelineWarning = "!>\u00a0";
        
        @Override
        public void error(final String string)
        {
            // Each message kind gets its own prefix and ends with a newline, so every call adds
            // exactly one line to the console.
            console.append(prelineError + string + newline);
            setToMax();
        }


        @Override
        public void warning(final String string)
        {
            console.append(prelineWarning + string + newline);
            setToMax();
        }


        @Override
        public void print(final String string)
        {
            console.append(preline + string + newline);
            setToMax();
        }
        
        private void setToMax()
        {
            // Scrolls the console to the bottom after each message, once the text area has grown.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    consoleScroll.setValue(consoleScroll.getMaximum());
                }
            });
        }
    }


    /**
     * List all possible picker states.
     */
    private enum CursorState
    {
    	hand
    	{
    		public String toString()
    		{
    			return "Hand";
    		}
    	},
        /** Draw walls (rotaded textures). */
        texture
        {
        	public String toString()
        	{
        		return "Texture";
        	}
        },
        /** Draw soundscape. */
        soundscape
        {
        	public String toString()
        	{
        		return "Soundscape";
        	}
        },
        /** Draw entites. */
        entity
        {
        	public String toString()
        	{
        		return "Entity";
        	}
        },
        /** Draw decals. */
        decal
        {
        	public String toString()
        	{
        		return "Decal";
        	}
        };
    }


    /**
     * Draw the map inside this component.
     */
    private class MapView extends JPanel
    {
        /**
         * Last press or drag position in view-relative tile units (y up), or null when no button
         * is held. The hand and decal drags use it to apply only the change since the previous
         * event.
         */
        Float pressedX = null;
        Float pressedY = null;
        /**
         * Tells the decal drag handler whether the press was the left button (move) or another
         * button (rotate and scale).
         */
        boolean decalLeftPressed = true;
        /**
         * Tile under the mouse, floored and clamped to -128..127. It is updated only in texture,
         * entity and soundscape modes, and those are the modes whose clicks act on it.
         */
        int currentTileX = 0;
        int currentTileY = 0;

        private MapView()
        {
            //Start dragging and select walls
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(final MouseEvent e)
                {
                    if (mapEditor == null) return;

                    //Select action depending cursor
                    switch (cursorState)
                    {
                        case hand:
                            // Converts the click into tile units relative to the view center. For
                            // example, with a view 800 px wide, tileSize 32 and a click at x 432,
                            // it gives -(400-432)/32 = 1.0. Y is negated so that up is positive.
                            pressedX = -(mapView.getWidth()/2 - e.getX())/(float)tileSize;
                            pressedY = (mapView.getHeight()/2 - e.getY())/(float)tileSize;
                            break;
                        case texture:
                            // The right button erases both the tile and any tiled entity on it.
                            // Any other button paints the tile with a random texture from the
                            // selection and a random orientation.
                            if (e.getButton() == MouseEvent.BUTTON3)
                            {
                                mapEditor.putBlankTile(currentTileX, currentTileY);
                                mapEditor.putBlankTiled(currentTileX, currentTileY);
                            }
                            else if(selectedTextures.length>0)
                            {
                            	String texture = selectedTextures[rand.nextInt(selectedTextures.length)]; 
                                int orientation=menuToolsTexture.pickRandomOrientation();
                                GameMapEditor.Tile tile = new GameMapEditor.Tile(texture, currentTileX, currentTileY, orientation);
                                mapEditor.putMapTile(tile);
                            }
                            break;
                        case soundscape:
                            final String selected = menuToolsSoundscape.getSelectedSoundscape();
                            // Missing tiles are skipped, so a soundscape can only be set where a
                            // tile exists. The right button puts back the value "default".
                            if (e.getButton() == MouseEvent.BUTTON3)//erasing => using reset value
                            {
                                GameMapEditor.Tile tile = mapEditor.getMapTile(currentTileX, currentTileY);
                                if (tile != null) tile.soundscape="default";
                            }
                            else
                            {
                                GameMapEditor.Tile tile = mapEditor.getMapTile(currentTileX, currentTileY);
                                if (tile != null) tile.soundscape=selected;
                            }
                            break;
                        case entity:
                            if (e.getButton() == MouseEvent.BUTTON3)
                            {
                                mapEditor.putBlankTiled(currentTileX, currentTileY);
                            }
                            else
                            {
                            	// A left click places the panel's entity only on an existing tile,
                            	// at the tile the cursor is over.
                            	GameMapEditor.Tile tile = mapEditor.getMapTile(currentTileX, currentTileY);
                            	if(tile!=null)
                            	{
                                    EntityTiled entity = menuToolsEntity.getEntity(currentTileX, currentTileY);
                                    mapEditor.putTiled(entity);
                            	}
                        	}
                            break;
                        case decal:
                        	// Records the press point so that a following drag can move the
                        	// selected decal.
                        	pressedX = -(mapView.getWidth()/2 - e.getX())/(float)tileSize;
                            pressedY = (mapView.getHeight()/2 - e.getY())/(float)tileSize;
                            
                        	// The same click point, offset by the view center, in absolute map
                        	// coordinates. Hit testing and new decal placement use this.
                        	float decalLeftX = -(mapView.getWidth()/2 - e.getX())/(float)tileSize;
                            float decalLeftY = (mapView.getHeight()/2 - e.getY())/(float)tileSize;
                        	decalLeftX+=mapViewPosX;
                        	decalLeftY+=mapViewPosY;
                            
                        	// Only the left button selects, creates or deselects decals. Other
                        	// buttons just record the press, and the drag handler then uses it to
                        	// rotate and scale the selected decal.
                        	decalLeftPressed = e.getButton() == MouseEvent.BUTTON1;
                        	if(decalLeftPressed){
	                        	//Find the decal under the cursor
	                        	EntityDecal clickedOn = null;
	                        	for(EntityDecal decal : mapEditor.DECAL_LIST)
	                        	{
	                        		//The point is inside if it is on the inner side of every edge
	                        		boolean collision = true;
	                        		// getPoints gives the four corners as two arrays: x values in
	                        		// row 0 and y values in row 1.
	                        		float[][] points = decal.getPoints();
	                        		float[] pointsX = points[0];
	                        		float[] pointsY = points[1];
	                        		
	                        		// The point counts as inside only if the cross product for
	                        		// every edge is zero or more. The order in which getPoints
	                        		// lists the corners therefore decides which side of each edge
	                        		// is inside. Points exactly on an edge count as inside.
	                        		for(int i=0; i < 4; i++)
	                        		{
	                        			int a = i;
	                        			int b = (i+1)%4;
	                        			//Vector for that side
	                        			float dX = pointsX[b]-pointsX[a];
	                        			float dY = pointsY[b]-pointsY[a];
	                        			
	                        			//Vector between a point A of that side and the target point
	                        			float tX = decalLeftX - pointsX[a];
	                        			float tY = decalLeftY - pointsY[a];
	                        			
	                        			//If product is < 0 target is on the outer side
	                        			float d = (dX*tY-dY*tX);
	                        			if(d < 0)
	                        			{
	                        				collision = false;
	                        				break;
	                        			}
	                        		}
	                        		
	                        		// When decals overlap, the one whose center is nearest the
	                        		// click wins. On a tie the one found earlier in the list is
	                        		// kept.
	                        		if(collision)
	                        		{
	                        			if(clickedOn==null)
	                        			{
	                        				clickedOn = decal;
	                        			}else{
	                        				//On récupère le plus proche
	                        				float length = (float)Math.hypot(decal.x-decalLeftX, decal.y-decalLeftY);
	                        				float oldLength = (float)Math.hypot(clickedOn.x-decalLeftX, clickedOn.y-decalLeftY);
	                        				
	                        				if(oldLength > length){
	                        					clickedOn = decal;
	                        				}
	                        			}
	                        		}
	                        	}
	                        	
	                        	//Process
	                        	EntityDecal selectedDecal = menuToolsDecal.getSelectedDecal();
	                        	// With no decal selected, a click on a decal selects it, and a
	                        	// click on empty space creates a new decal there.
	                        	if(selectedDecal==null)
	                        	{
	                        		if(clickedOn!=null)
	                        		{
	                        			menuToolsDecal.selectDecal(clickedOn);
	                        		}else{
	                        			// The image is looked up before the texture is checked,
	                        			// but a new decal is only created when a texture is
	                        			// selected.
	                        			String texture= menuToolsDecal.getSelectedTexture();
	                        			Hierarchy.Drawable.Priority priority= menuToolsDecal.getSelectedPriority();
	                        			Image image= ImageTable.get(texture);
	                        			
	                        			if(texture!=null)
	                        			{
	                        				// A new decal starts at the click point, with angle 0
	                        				// and a width factor of 1. MapView draws it with a
	                        				// half-width of one tile, so two tiles wide in all.
	                        				EntityDecal newDecal = new EntityDecal(decalLeftX, decalLeftY, 0, 1f, texture, priority, image); 
	                        				mapEditor.DECAL_LIST.add(newDecal);
	                        				// The list is kept sorted with this comparator, and
	                        				// its order is the order the decals are drawn in.
	                        				Collections.sort(mapEditor.DECAL_LIST, EntityDecal.NOSAVE_INSTANCE);
	                        				menuToolsDecal.selectDecal(newDecal);
	                        			}
	                        		}
	                        	}else{
	                        		// With a decal already selected, clicking empty space
	                        		// deselects it, clicking another decal selects that one, and
	                        		// clicking the same decal keeps it.
	                        		if(clickedOn==null)
	                        		{
	                        			menuToolsDecal.deselectDecal();
	                        		}else{
	                        			if(clickedOn!=menuToolsDecal.getSelectedDecal()){
	                        				//Change focus to another decal ? OK.
	                        				menuToolsDecal.selectDecal(clickedOn);
	                        			}
	                        		}
	                        	}
                        	}
                            break;
                    }

                    mapView.repaint();
                }

                @Override
                public void mouseClicked(MouseEvent e)
                {

                }

                @Override
                public void mouseReleased(MouseEvent e)
                {
                    // Clearing the press point means a later drag does not pan until a new press
                    // records a fresh start.
                    pressedX = null;
                    pressedY = null;

                    if(cursorState == CursorState.decal && menuToolsDecal.getSelectedDecal()!=null)
                    {
						//Maybe it moved; replace according to depth.
                    	Collections.sort(mapEditor.DECAL_LIST, EntityDecal.NOSAVE_INSTANCE);
                    }
                }
            });

            //With arrows the map continue to move, but with a drag and drop the map stop at the mouse release position, not the mouse position
            addMouseMotionListener(new MouseMotionListener()
            {
                @Override
                public void mouseDragged(MouseEvent e)
                {
                    //mouseMoved is not needed for this drag&drop action
                    if (mapEditor == null) return;

                    // Panning needs a recorded press point. A press made in another mode and then
                    // dragged after switching to hand leaves it null, and nothing moves.
                    if (cursorState == CursorState.hand && pressedX != null && pressedY != null)
                    {
                        final int width = mapView.getWidth();
                        final int height = mapView.getHeight();
                        final float x = -(width/2 - e.getX())/(float)tileSize;
                        final float y = (height/2 - e.getY())/(float)tileSize;

                        // Adding the press minus current offset moves the center against the
                        // mouse, so the map follows the cursor. For example, dragging 32 px right
                        // at tileSize 32 moves the center 1 tile left.
                        mapViewPosX += (pressedX - x);
                        mapViewPosY += (pressedY - y);

                        mapViewPosX = Math.min(mapViewPosX, +128);
                        mapViewPosX = Math.max(mapViewPosX, -128);
                        mapViewPosY = Math.min(mapViewPosY, +128);
                        mapViewPosY = Math.max(mapViewPosY, -128);

                        // The reference point moves to the current position, so each drag event
                        // adds only its own step and the steps do not pile up.
                        pressedX = x;
                        pressedY = y;

                        repaint();
                    }

                    else if(cursorState == CursorState.decal && menuToolsDecal.getSelectedDecal()!=null)
                    {
                    	//Root coordinates (for each decal over the place the mouse is)
                    	final int width = mapView.getWidth();
                        final int height = mapView.getHeight();
                        final float x = -(width/2 - e.getX())/(float)tileSize;
                        final float y = (height/2 - e.getY())/(float)tileSize;
                        
                        float decalLeftX = -(mapView.getWidth()/2 - e.getX())/(float)tileSize;
                        float decalLeftY = (mapView.getHeight()/2 - e.getY())/(float)tileSize;
                    	decalLeftX+=mapViewPosX;
                    	decalLeftY+=mapViewPosY;
                    	
                        EntityDecal decal = menuToolsDecal.getSelectedDecal();
                        
                        // With snapping on, the decal center jumps to the cursor and is snapped.
                        // Without it, the decal is moved by the step since the last event, which
                        // keeps the grab offset from the press.
                        if(decalLeftPressed)
                        {
	                        if(menuToolsDecal.isSnappingOn())
	                        {
	                        	decal.x=decalLeftX;
	                        	decal.y=decalLeftY;
	                        	decal.snapCoords();
	                        }else{
	                        	// Subtracting the press minus current offset moves the decal the
	                        	// same way as the mouse. Both values are y-up, so moving the mouse
	                        	// up raises decal.y.
	                        	decal.x -= (pressedX - x);
	                            decal.y -= (pressedY - y);
	                            pressedX = x;
	                            pressedY = y;
	                        }
                        }else{
                        	//Adjust angle and scale such right click points TOWARD the point clicked.
                        	float vectX = decalLeftX-decal.x;
                        	float vectY = decalLeftY-decal.y;
                        	// The decal width becomes the distance in tiles from its center to the
                        	// cursor, and the direction becomes a unit vector so the angle can be
                        	// found.
                        	float length = (float)Math.hypot(vectX, vectY);
                        	
                        	vectX/=length;
                        	vectY/=length;
                        	
                        	// Uses the half-angle identity tan(a/2) = y/(1+x) for a unit vector,
                        	// which gives an angle between -PI and PI. Pointing straight left (x =
                        	// -1, y = 0), or a zero-length vector, gives 0/0 = NaN, and that case
                        	// is set to PI.
                        	float angle = 2*(float)Math.atan(vectY/(vectX+1));
                        	if(Float.isNaN(angle))
                        	{
                        		angle = (float)Math.PI;
                        	}
                        	decal.angle=angle;
                        	// When the cursor is on the center, the length is 0 and the width is
                        	// held at 0.1 tile.
                        	decal.width=Math.max(length, 0.1f);
                        	if(menuToolsDecal.isSnappingOn())
                        	{
                        		decal.snapTransfos();
                        	}
                        }
                        
                        //Update view
                        repaint();
                    }
                }

                @Override
                public void mouseMoved(MouseEvent e)
                {
                    if (mapEditor == null) return;

                    //If the tool is that one, update the current tile coordinate, and repaint if necessary
                    if (cursorState == CursorState.texture || cursorState == CursorState.entity || cursorState == CursorState.soundscape)
                    {
                        final int width = mapView.getWidth();
                        final int height = mapView.getHeight();
                        // Converts the mouse position into absolute map coordinates in tile units
                        // by adding the view center to the view-relative offset.
                        final float x = -(width/2 - e.getX())/(float)tileSize + mapViewPosX;
                        final float y = (height/2 - e.getY())/(float)tileSize + mapViewPosY;

                        // The cast truncates toward zero, so negative values are moved down by
                        // one. For example x = -0.5 casts to 0 and becomes tile -1, while 0.5
                        // stays at tile 0.
                        currentTileX = (int)x;
                        if (x < 0) currentTileX--; //Otherwise round to the lowest
                        currentTileX = Math.min(127, currentTileX);
                        currentTileX = Math.max(-128, currentTileX);

                        currentTileY = (int)y;
                        if (y < 0) currentTileY--; //Otherwise round to the lowest
                        currentTileY = Math.min(127, currentTileY);
                        currentTileY = Math.max(-128, currentTileY);

                        repaint();
                    }
                }
            });
        }


        @Override
        public void paintComponent(final Graphics g)
        {
            // With no map open, only a white background and the centered startup logo are drawn.
            if (mapEditor == null)
            {
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());

                //Draw logo
                if (startup != null)
                {
                    final int centerX = getWidth()/2;
                    final int centerY = getHeight()/2;

                    g.drawImage(startup, centerX - startup.getWidth(this)/2,
                            centerY - startup.getHeight(this)/2, this);
                }
            }
            else
            {
                g.setColor(Color.black);
                g.fillRect(0, 0, getWidth(), getHeight());
                setBackground(Color.black);

                final int width = getWidth();
                final int height = getHeight();
                // The visible tile range is widened by a margin on every side so that partly
                // visible tiles at the edges are drawn. For example, an 800 px width at tileSize
                // 32 gives 27 per line, and with the center at 0 xStart is 0 - 13 - 1 = -14 and
                // xEnd is 15.
                final int tilePerLine = width/tileSize + 2;
                final int tilePerColumn = height/tileSize + 2;
                final int xStart = Math.round(mapViewPosX) - tilePerLine/2 -1; //X start point on the matrix
                final int yStart = Math.round(mapViewPosY) - tilePerColumn/2 -1; //Y start point on the matrix
                final int xEnd = xStart + tilePerLine + 2; //X end point on the matrix
                final int yEnd = yStart + tilePerColumn + 2; //Y end point on the matrix
                // Screen position of the map origin. A map coordinate x goes to centerX +
                // x*tileSize, and y goes the other way because screen y points down.
                final int centerX = width/2 - (int)(mapViewPosX*tileSize); //Coordinate of the centered tile on the panel
                final int centerY = height/2 + (int)(mapViewPosY*tileSize); //Coordinate of the centered tile on the panel

                //Draw tiles
                for (int x = xStart; x <= xEnd; x++)
                {
                    for (int y = yStart; y <= yEnd; y++)
                    {
                        GameMapEditor.Tile tile = mapEditor.getMapTile(x, y);
                        if (tile != null)
                        {
                            // Tile Y is negated because map y grows upward. The extra -1 puts tile
                            // Y=0's top edge one tile above the origin, so the tile fills the cell
                            // from 0 to 1.
                            final int tileX = tile.X * tileSize; //POSITIVE means down RIGHT !
                            final int tileY = (-tile.Y-1)*tileSize; //Tiles are drawn from their top left corner, thus -1
                            final Image texture = ImageTable.get(tile.TEXTURE_NAME);
                           
                            //Affine transforms
                            final Graphics2D g2 = (Graphics2D) g;
                            AffineTransform norm = g2.getTransform();
                            AffineTransform rota = new AffineTransform(norm);
                            
                            // Both transforms start from the Graphics' own transform, which holds
                            // the view's place in the window. setTransform replaces the current
                            // transform instead of composing with it, and norm is what it is
                            // reset to after each tile.
                            // Rotates around the tile's top-left corner on screen. Negative
                            // degrees, because screen y points down and map orientation turns the
                            // other way.
                            rota.rotate(Math.toRadians(-tile.ORIENTATION),centerX + tileX, centerY + tileY);
                            
                            g2.setTransform(rota);
                            
                            //Be carefull, the origins of the rotation are at the top left so it's complicated to draw at given orientation
                            switch (tile.ORIENTATION)
                            {
                                // Each case moves the drawing origin so that, after the rotation
                                // about the top-left corner, the image lands back in the tile's
                                // own cell. For 90, drawing at x - tileSize and rotating by -90
                                // degrees maps that square onto the cell that starts at the corner
                                // and goes right and down.
                                case 90:
                                    g.drawImage(texture, centerX + tileX - tileSize, centerY + tileY,
                                            tileSize, tileSize, this);
                                    break;
                                case 180:
                                    g.drawImage(texture, centerX + tileX - tileSize, centerY + tileY - tileSize,
                                            tileSize, tileSize, this);
                                    break;
                                case 270:
                                    g.drawImage(texture, centerX + tileX, centerY + tileY - tileSize,
                                            tileSize, tileSize, this);
                                    break;
                                default:
                                    g.drawImage(texture, centerX + tileX, centerY + tileY,
                                            tileSize, tileSize, this);
                                    break;
                            }
                            
                            // The saved transform is put back for each tile, so later drawing is
                            // not rotated.
                            g2.setTransform(norm);
                        }
                    }
                }

                //Draw Decals
                for(EntityDecal decal : mapEditor.DECAL_LIST)
                {
                	int tolerance = 2;
                	// Decals whose centers lie more than two tiles outside the visible tile range
                	// are skipped. The y test uses the same yStart..yEnd range.
                	if(decal.x < xStart-tolerance || decal.x > xEnd+tolerance || decal.y < yStart-tolerance || decal.y > yEnd+tolerance)
                	{
                		//Skip : out of view
                	}else{
                		// Converts the decal center to screen pixels, with y negated to turn map
                		// y-up into screen y-down.
                		int x = centerX + (int)(decal.x*tileSize);
                        int y = centerY + (int)(decal.y*-tileSize);
                        Image texture = ImageTable.get(decal.TEXTURE);
                        // decal.width is a half-width in tiles. The image is drawn 2*decalWidth
                        // wide and centered on the decal point.
                        int decalWidth = (int)(decal.width*tileSize);
                        // The height is taken from the image's aspect ratio. For example, a 64x32
                        // texture with decalWidth 32 gives decalHeight 16.
                        int decalHeight = (int)((float)texture.getHeight(null)/(float)texture.getWidth(null)*decalWidth);
                        
                        Graphics2D g2 = (Graphics2D)g;
                        AffineTransform norm = g2.getTransform();
                        AffineTransform rota = new AffineTransform(norm);
                        rota.rotate(-decal.angle, x, y);
                        g2.setTransform(rota);
                        
                		// Drawn under a rotation of -angle about the decal center, so the image
                		// and the green outline turn together around that point.
                		g.drawImage(texture, x-decalWidth, y-decalHeight, decalWidth*2, decalHeight*2, this);
                        if(decal == menuToolsDecal.getSelectedDecal())
	            		{
	            			g.setColor(Color.green);
	            			
	            			g.drawRect(x-decalWidth, y-decalHeight, decalWidth*2, decalHeight*2);
	            		}
                        
                        g2.setTransform(norm);
                	}
                }
                // In soundscape mode each tile shows its soundscape name in its own color, in a
                // bold font one quarter of the tile size. Entities are not drawn in this mode.
                if (cursorState == CursorState.soundscape)
                {
                    //Create font according to the tile size
                    Font font = new Font("sansserif", Font.BOLD, tileSize/4);
                    g.setFont(font);
                    
                    for (int x = xStart; x <= xEnd; x++)
                    {
                        for (int y = yStart; y <= yEnd; y++)
                        {
                            GameMapEditor.Tile tile = mapEditor.getMapTile(x, y);
                            if (tile != null)
                            {
                                final String soundscape = tile.soundscape;
                                final Image texture = ImageTable.get(tile.TEXTURE_NAME);
                                // A label is drawn only when the tile's texture is found in the
                                // image table. It sits halfway down the tile's cell.
                                if (texture != null)
                                {
                                    final int tileX = tile.X*tileSize; //POSITIVE means down RIGHT !
                                    final int tileY = (-tile.Y-1)*tileSize;
                                    g.setColor(getColorForSoundscape(soundscape));
                                    g.drawString(soundscape, centerX + tileX, centerY + tileY + tileSize/2);
                                }
                            }
                        }
                    }
                }

                //Draw entities
                if (cursorState != CursorState.soundscape)
                {
                    // Tiled entities are drawn over their tile at full tile size, and only where a
                    // tile exists under them.
                    for (int x = xStart; x <= xEnd; x++)
                    {
                        for (int y = yStart; y <= yEnd; y++)
                        {
                            GameMapEditor.Tile tile = mapEditor.getMapTile(x, y);
                            EntityTiled entity = mapEditor.getTiled(x, y);
                            if (tile != null)
                            {
                                final int tileX = tile.X*tileSize; //POSITIVE means down RIGHT !
                                final int tileY = (-tile.Y-1)*tileSize;

                                if (entity != null && cursorState != CursorState.soundscape)
                                {
                                    final Image textureEntity = entity.getRepresentation();
                                    g.drawImage(textureEntity, centerX + tileX, centerY + tileY, tileSize, tileSize, this);
                                }
                            }
                        }
                    }
                }

                //Darken the empty tiles
                g.setColor(new Color(00, 00, 00, 140));
                // Cells with no tile are covered with a black layer at alpha 140, so the map's
                // empty area stands out from the tiles drawn under it.
                for (int x = xStart; x <= xEnd; x++)
                {
                    for (int y = yStart; y <= yEnd; y++)
                    {
                        GameMapEditor.Tile tile = mapEditor.getMapTile(x, y);
                        if (tile == null)
                        {
                            // The loop coordinates are used here because no Tile exists. centerY -
                            // y*tileSize - tileSize is the same cell as (-y-1)*tileSize in the
                            // tile pass.
                            final int tileX = x*tileSize; //POSITIVE means down RIGHT !
                            final int tileY = y*tileSize;
                            g.fillRect(centerX + tileX, centerY - tileY - tileSize, tileSize, tileSize);
                        }
                    }
                }

                //Draw green square if in build mode
                if(cursorState == CursorState.texture || cursorState == CursorState.entity || cursorState == CursorState.soundscape)
                {
                    // The hover outline uses the same screen mapping as the tile pass, so it
                    // frames exactly the tile that a click in this mode would change.
                    final int lightX = width/2 - (int)(mapViewPosX*tileSize) + currentTileX*tileSize;
                    final int lightY = height/2 + (int)(mapViewPosY*tileSize) + (-currentTileY-1)*tileSize;
                    g.setColor(Color.green);
                    g.drawRect(lightX, lightY, tileSize, tileSize);
                }
            }
        }
    }
}
