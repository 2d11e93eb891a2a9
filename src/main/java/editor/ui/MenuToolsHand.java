/*
 * Side panel for the hand tool. It shows how to drag the map and offers two zoom buttons whose
 * clicks are passed on to subclasses.
 */
package editor.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MenuToolsHand extends JPanel {
	
	public MenuToolsHand() {
		setBounds(5, 5, 300, 400);
		setVisible(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel("Hand tool"));
		add(new JLabel("Left click to drag the map", RessourcesHandler.mouseLeftClickIcon, JLabel.TRAILING));
		add(new JLabel("Adjust your zoom level :"));
		final JButton zoomMagButton = new JButton(RessourcesHandler.zoomMagIcon);
		zoomMagButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				onZoomMag();
			}
			
		});
		// The button is not focusable, so clicking it leaves keyboard focus where it was.
		zoomMagButton.setFocusable(false);
		zoomMagButton.setMaximumSize(new Dimension(30, 30));
		add(zoomMagButton);
		final JButton zoomMinButton = new JButton(RessourcesHandler.zoomMinIcon);
		zoomMinButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				onZoomMin();
			}
			
		});
		zoomMinButton.setFocusable(false);
		zoomMinButton.setMaximumSize(new Dimension(30, 30));
		add(zoomMinButton);
	}
	
	/**
	 * Called on each click of the button showing zoomMagIcon. The panel itself keeps no zoom
	 * level.
	 */
	public abstract void onZoomMag();
	
	/**
	 * Called on each click of the button showing zoomMinIcon.
	 */
	public abstract void onZoomMin();
	
}
