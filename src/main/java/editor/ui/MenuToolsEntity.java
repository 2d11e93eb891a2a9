/*
 * Side panel for the tiled entity tool. It shows usage hints, a help dialog and a combo box of
 * five entity kinds. The editor calls getEntity with a clicked cell to get a new entity of the
 * selected kind at that position.
 */
package editor.ui;

import editor.EntityBlock;
import editor.EntitySpawner;
import editor.EntityTiled;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MenuToolsEntity extends JPanel {
	
	private JComboBox list = new JComboBox();
	
	public MenuToolsEntity() {
		setBounds(5, 5, 300, 400);
		setVisible(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(new JLabel("Tiled entity tool"));
		add(new JLabel("Left click to place an entity", RessourcesHandler.mouseLeftClickIcon, JLabel.TRAILING));
		add(new JLabel("Right click to remove an entity", RessourcesHandler.mouseRightClickIcon, JLabel.TRAILING));
		
		// The help button only shows a fixed information dialog and changes no state.
		final JButton entityHelpButton = new JButton("What is a tiled entity ?", RessourcesHandler.helpIcon);
		entityHelpButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final String message = "Tiled entities are entities which fit on a single tile." + '\n'
				+ "They are used as player, boss and mana spawn point."	+ '\n'
				+ "They can also be used to block physical objects and bullets.";
				JOptionPane.showMessageDialog(null, message, "Help about tiled entities", JOptionPane.INFORMATION_MESSAGE);
			}
			
		});
		entityHelpButton.setFocusable(false);
		entityHelpButton.setIconTextGap(0);
		entityHelpButton.setMaximumSize(new Dimension(210, 25));
		add(entityHelpButton);
		add(new JLabel("Select your entity :"));
		
		list.setFocusable(false);
		list.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
		list.setMaximumSize(new Dimension(210, 20));
		add(list);
		list.addItem(Entity.spawnerPlayer);
		list.addItem(Entity.spawnerBoss);
		list.addItem(Entity.spawnerMana);
		list.addItem(Entity.blockObjects);
		list.addItem(Entity.blockBullets);
		// Choosing the first item means the selection is never empty, so getEntity always has a
		// kind to switch on.
		list.setSelectedIndex(0);
	}
	
	/**
	 * Builds a new instance on each call, passing the position unchanged to the entity
	 * constructors.
	 */
	public EntityTiled getEntity(int x, int y) {
		Entity entity = (Entity) list.getSelectedItem();
		switch(entity) {
			case spawnerPlayer: return new EntitySpawner(x, y, EntitySpawner.Type.player);
			case spawnerBoss: return new EntitySpawner(x, y, EntitySpawner.Type.boss);
			case spawnerMana: return new EntitySpawner(x, y, EntitySpawner.Type.mana);
			// The boolean chooses between the two block kinds: false blocks only objects, and true
			// blocks objects and bullets, matching the labels shown.
			case blockObjects: return new EntityBlock(x, y, false);
			case blockBullets: return new EntityBlock(x, y, true);
			default: return null;
		}
	}
	
	/**
	 * Private to the panel. Its toString supplies the text the combo box shows for each item.
	 */
	private static enum Entity {
		
		spawnerPlayer,
		spawnerBoss,
		spawnerMana,
		blockObjects,
		blockBullets;
		
		@Override
		public String toString() {
			switch(this) {
				case spawnerPlayer: return "Player spawn point";
				case spawnerBoss: return "Boss and Versus spawn point";
				case spawnerMana: return "Mana spawner";
				case blockObjects: return "Block objects";
				case blockBullets: return "Block objects & bullets";
				default: return null;
			}
		}
		
	}
	
}
