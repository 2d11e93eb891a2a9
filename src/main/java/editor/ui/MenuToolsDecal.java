/*
 * Side panel for the decal tool. It shows usage hints and lets the user choose a texture through a
 * dialog, a drawing layer, and whether transformations snap. selectDecal locks the texture and
 * layer controls and enables Delete, and deselectDecal reverses this. A subclass decides what
 * deleting does through onDeletedDecal, and the editor reads the choices back through the getters.
 */
package editor.ui;

import editor.EntityDecal;

import game.entities.Hierarchy;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MenuToolsDecal extends JPanel {
	
	private JLabel selectedLabel = new JLabel("No decal selected");
	
	private JButton textureButton = new JButton("No texture selected");
	
	private JButton deleteButton = new JButton("Delete");
	
	private JLabel priorityLabel = new JLabel("Select the layer");
	private JComboBox comboBox = new JComboBox();
	
	private JCheckBox checkBox = new JCheckBox("Snap transformations");
	
	/**
	 * Stays null until the dialog returns a name, and goes back to null if it returns none.
	 */
	private String texture = null;
	private Hierarchy.Drawable.Priority priority = null;
	private EntityDecal selectedDecal = null;
	
	public MenuToolsDecal() {
		setBounds(5, 5, 300, 400);
		setVisible(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(new JLabel("Decal tool"));
		add(new JLabel("Left click to create or select a decal", RessourcesHandler.mouseLeftClickIcon, JLabel.TRAILING));
		add(new JLabel("While selected :"));
		add(new JLabel("Left click to move around the decal", RessourcesHandler.mouseLeftClickIcon, JLabel.TRAILING));
		add(new JLabel("Right click to transform the decal", RessourcesHandler.mouseRightClickIcon, JLabel.TRAILING));
		
		add(selectedLabel);
		
		textureButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				texture = TexturesDialog.openTextureDialogAndSelectATexture();
				if(texture == null) textureButton.setText("No texture selected");
				else textureButton.setText(texture);
			}
			
		});
		textureButton.setFocusable(false);
		textureButton.setMaximumSize(new Dimension(210, 25));
		add(textureButton);
		
		deleteButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The hook runs before deselectDecal so it still receives the decal. Delete is
				// only enabled while one is selected.
				onDeletedDecal(selectedDecal);
				deselectDecal();
			}
			
		});
		deleteButton.setEnabled(false);
		deleteButton.setFocusable(false);
		deleteButton.setMaximumSize(new Dimension(210, 25));
		add(deleteButton);
		
		add(priorityLabel);
		
		// Registered before the items are added, so addItem's automatic selection of the first
		// entry also sets priority, starting it at editorDecal. The listener also sees deselection
		// events, but the new item's selection follows them, so priority ends on the chosen layer.
		comboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				priority = (Hierarchy.Drawable.Priority) e.getItem();
			}
			
		});
		comboBox.addItem(Hierarchy.Drawable.Priority.editorDecal);
		comboBox.addItem(Hierarchy.Drawable.Priority.editorObject);
		comboBox.addItem(Hierarchy.Drawable.Priority.editorEffect);
		comboBox.setFocusable(false);
		comboBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
		comboBox.setMaximumSize(new Dimension(210, 25));
		add(comboBox);
		
		add(checkBox);
		checkBox.setFocusable(false);
		checkBox.setMaximumSize(new Dimension(210, 25));
	}
	
	public EntityDecal getSelectedDecal() {
		return selectedDecal;
	}
	
	public void deselectDecal() {
		selectedDecal = null;
		selectedLabel.setText("No decal selected");
		deleteButton.setEnabled(false);
		textureButton.setEnabled(true);
		comboBox.setEnabled(true);
	}
	
	public void selectDecal(EntityDecal decal) {
		if(decal == null)
			throw new IllegalArgumentException("Null decal, use deselectDecal() instead");
		selectedDecal = decal;
		selectedLabel.setText("Decal selected");
		deleteButton.setEnabled(true);
		textureButton.setEnabled(false);
		// Showing the decal's layer also fires the item listener. As a result, getSelectedPriority
		// keeps that layer after deselection until the user picks another.
		comboBox.setSelectedItem(decal.PRIORITY);
		comboBox.setEnabled(false);
	}
	
	/**
	 * Called with the decal being deleted, which cannot be null here.
	 */
	public abstract void onDeletedDecal(EntityDecal decal);
	
	public String getSelectedTexture() {
		return texture;
	}
	
	public Hierarchy.Drawable.Priority getSelectedPriority() {
		return priority;
	}
	
	public boolean isSnappingOn() {
		return checkBox.isSelected();
	}
	
}
