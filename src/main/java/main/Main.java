/*
 * Shows a small undecorated launcher window centred on the screen and makes the main thread wait
 * until the user picks the game or the editor. The button listeners run on the Swing event thread.
 * They set gameSelected and then the SELECTED flag, which main polls every 100 ms. Once a choice
 * is made, main closes the window and passes args to MainGame.main or PointMapEditor.main; Exit
 * ends the JVM directly.
 */
package main;

import editor.ui.PointMapEditor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class Main {
	static class SelectionFrame extends JFrame {
		private final JLabel TITLE = new JLabel("PinkPoint");
		private final JButton GAME = new JButton("Play the game !");
		private final JButton EDITOR = new JButton("Run the editor");
		private final JButton EXIT = new JButton("Exit");

		/**
		 * Set after gameSelected by the listeners; the atomic write and read give the polling
		 * thread a happens-before edge, so it sees the matching gameSelected once this reads true.
		 */
		final AtomicBoolean SELECTED = new AtomicBoolean(false);
		boolean gameSelected;
		
		private SelectionFrame() {
			super();
			this.setLayout(new FlowLayout());
			this.setSize(150, 130);
			this.setResizable(false);
			this.setTitle("PinkPoint");
			this.setUndecorated(true);
			// Closing the window ends the program instead of leaving main polling forever.
			this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	        // Centres the frame: a 1920×1080 screen and the 150×130 frame give position (885,
	        // 475).
	        int x = (dim.width - this.getWidth()) / 2;
	        int y = (dim.height - this.getHeight()) / 2;
	        this.setLocation(x, y);
	        
	        // None of the components takes keyboard focus, so they respond only to the mouse.
	        TITLE.setFocusable(false);
	        GAME.setFocusable(false);
	        GAME.setPreferredSize(new Dimension(140, 30));
	        EDITOR.setFocusable(false);
	        EDITOR.setPreferredSize(new Dimension(140, 30));
	        EXIT.setFocusable(false);
	        EXIT.setPreferredSize(new Dimension(140, 30));
	        
	        GAME.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gameSelected = true;
                    SELECTED.set(true);
                }
            });
	        EDITOR.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	gameSelected = false;
                    SELECTED.set(true);
                }
            });
	        EXIT.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });
	        
	        this.add(TITLE);
	        this.add(GAME);
	        this.add(EDITOR);
	        this.add(EXIT);
		}
		
		private void destroy() {
			this.setVisible(false);
			this.dispose();
		}
	}
	
	public static void main(String[] args) {
		SelectionFrame frame = new SelectionFrame();
		frame.setVisible(true);
		
		// Waits for a choice; an interruption is ignored and the wait goes on.
		while (!frame.SELECTED.get()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		
		// The launcher window is disposed before control passes to the chosen program, which runs
		// on this same thread.
		if (frame.gameSelected) {
			frame.destroy();
			MainGame.main(args);
		} else {
			frame.destroy();
			PointMapEditor.main(args);
		}
		
	}
}
