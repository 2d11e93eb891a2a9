/*
 * Builds a hidden side panel for the soundscape tool that explains its mouse buttons, opens a help
 * message on request and offers a drop-down of soundscape names. Callers fill the drop-down
 * through update and later read the chosen name with getSelectedSoundscape.
 */
package editor.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MenuToolsSoundscape extends JPanel {

  private JComboBox list;

  public MenuToolsSoundscape() {
    super();
    this.list = new JComboBox();

    setBounds(5, 5, 300, 400);
    setVisible(false);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(new JLabel("Soundscape tool"));
    add(new JLabel("Left click to place a soundscape", RessourcesHandler.mouseLeftClickIcon,
        SwingConstants.LEADING));
    add(new JLabel("Right click to set to default", RessourcesHandler.mouseRightClickIcon,
        SwingConstants.LEADING));

    JButton soundscapeHelpButton = new JButton("What is a soundscape ?",
        RessourcesHandler.helpIcon);
    soundscapeHelpButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        String message = "Soundscapes are used to add ambience to maps.\n"
            + "Soundscapes use a mixture of looped and randomly played sounds.\n"
            + "Only one soundscape per player can be active at any given time.";
        JOptionPane.showMessageDialog(null, message, "Help about soundscapes",
            JOptionPane.INFORMATION_MESSAGE);
      }
    });
    soundscapeHelpButton.setFocusable(false);
    soundscapeHelpButton.setIconTextGap(0);
    soundscapeHelpButton.setMaximumSize(new Dimension(210, 25));
    add(soundscapeHelpButton);
    add(new JLabel("Select your soundscape:"));
    this.list.setFocusable(false);
    this.list.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
    this.list.setMaximumSize(new Dimension(210, 20));
    add(this.list);
  }

  /**
   * Appends each given name after any items already in the drop-down, so calling it twice lists
   * every name twice. It then tries to select "default"; per JComboBox, the selection stays
   * unchanged if no such item was added.
   */
  public void update(String[] soundscapes) {
    for (String soundscape : soundscapes) {
      this.list.addItem(soundscape);
    }
    this.list.setSelectedItem("default");
  }

  /**
   * Throws a NullPointerException when nothing is selected, for instance before update has added
   * any item.
   */
  public String getSelectedSoundscape() {
    return this.list.getSelectedItem().toString();
  }
}
