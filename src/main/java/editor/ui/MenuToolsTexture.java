/*
 * Abstract side panel for the texture tool: a button opens the texture picker, and four check
 * boxes choose which rotations may be used. The button's listener relabels the button from the
 * returned names and hands them to the subclass through onSelectedTextures. Each check box
 * listener copies its box state into a matching boolean flag, and pickRandomOrientation reads
 * those flags to draw one allowed angle. Whenever the last flag is cleared, the listeners tick the
 * 0° box again, so at least one flag stays true.
 */
package editor.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public abstract class MenuToolsTexture extends JPanel {

  /**
   * The random instance used by this class.
   */
  private static final Random RANDOM = new Random();
  /**
   * Is 0° selected ?
   */
  private boolean is0Selected;
  /**
   * Is 90° selected ?
   */
  private boolean is90Selected;
  /**
   * Is 180° selected ?
   */
  private boolean is180Selected;
  /**
   * Is 270° selected ?
   */
  private boolean is270Selected;
  /**
   * Textures selected button.
   */
  private JButton textureSelectionButton;
  /**
   * These boxes mirror the is…Selected flags, but only their action listeners write the flags. A
   * programmatic setSelected call fires no action event, so it leaves the flags unchanged.
   */
  private JCheckBox check0;
  private JCheckBox check90;
  private JCheckBox check180;
  private JCheckBox check270;

  public MenuToolsTexture() {
    super();

    // Starts with only 0° allowed, matching check0, which is ticked and outlined further down.
    this.is0Selected = true;
    this.is90Selected = false;
    this.is180Selected = false;
    this.is270Selected = false;
    this.textureSelectionButton = new JButton("No texture selected");
    this.check0 = new JCheckBox("0°", RessourcesHandler.textOrient0Icon);
    this.check90 = new JCheckBox("90°", RessourcesHandler.textOrient90Icon);
    this.check180 = new JCheckBox("180°", RessourcesHandler.textOrient180Icon);
    this.check270 = new JCheckBox("270°", RessourcesHandler.textOrient270Icon);

    setBounds(5, 5, 300, 400);
    setVisible(false);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(new JLabel("Texture tool"));
    add(new JLabel("Left click to place a tile", RessourcesHandler.mouseLeftClickIcon,
        SwingConstants.LEADING));
    add(new JLabel("Right click to delete a tile", RessourcesHandler.mouseRightClickIcon,
        SwingConstants.LEADING));
    add(new JLabel("Select your texture set :"));
    // The dialog call blocks until the picker closes. The button then shows "No texture selected",
    // the single name, or a count with a tooltip, and the array goes to the subclass in every
    // case, an empty one included. Example: picking three textures shows "3 textures selected".
    this.textureSelectionButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        String[] selectedTextures = TexturesDialog.openTextureDialogAndSelectTextures();
        switch (selectedTextures.length) {
          case 0:
            MenuToolsTexture.this.textureSelectionButton.setText("No texture selected");
            MenuToolsTexture.this.textureSelectionButton.setToolTipText(null);
            break;
          case 1:
            MenuToolsTexture.this.textureSelectionButton.setText(selectedTextures[0]);
            MenuToolsTexture.this.textureSelectionButton.setToolTipText(null);
            break;
          default:
            MenuToolsTexture.this.textureSelectionButton.setText(selectedTextures.length
                + " textures selected");
            MenuToolsTexture.this.textureSelectionButton.setToolTipText("Pick a random texture");
            break;
        }
        MenuToolsTexture.this.onSelectedTextures(selectedTextures);
      }
    });
    this.textureSelectionButton.setFocusable(false);
    this.textureSelectionButton.setMaximumSize(new Dimension(210, 25));
    add(this.textureSelectionButton);
    add(new JLabel("Pick a random orientation between :"));
    this.check0.setFocusable(false);
    // The lowered bevel is drawn only while setBorderPainted is true, so the outline marks which
    // orientations are ticked.
    this.check0.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    this.check0.setMaximumSize(new Dimension(70, 35));
    this.check0.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        MenuToolsTexture.this.is0Selected = MenuToolsTexture.this.check0.isSelected();
        MenuToolsTexture.this.check0.setBorderPainted(MenuToolsTexture.this.is0Selected);
        // If this un-tick cleared the last allowed angle, 0° is forced back on so the set of
        // angles is never empty.
        if ( !MenuToolsTexture.this.is0Selected && !MenuToolsTexture.this.is90Selected
            && !MenuToolsTexture.this.is180Selected && !MenuToolsTexture.this.is270Selected) {
          MenuToolsTexture.this.check0.setSelected(true);
          MenuToolsTexture.this.is0Selected = true;
          MenuToolsTexture.this.check0.setBorderPainted(true);
        }
      }
    });
    // Ticked directly rather than by a click, so the listener does not run; is0Selected was
    // already set to true above to match.
    this.check0.setSelected(true);
    this.check0.setBorderPainted(true);
    this.check90.setFocusable(false);
    this.check90.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    this.check90.setMaximumSize(new Dimension(70, 35));
    this.check90.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        MenuToolsTexture.this.is90Selected = MenuToolsTexture.this.check90.isSelected();
        MenuToolsTexture.this.check90.setBorderPainted(MenuToolsTexture.this.is90Selected);
        // Same guard as for 0°, and the fallback is always 0°, not the box just cleared. Example:
        // with only 90° ticked, clearing it re-ticks 0° and leaves 90° off.
        if ( !MenuToolsTexture.this.is0Selected && !MenuToolsTexture.this.is90Selected
            && !MenuToolsTexture.this.is180Selected && !MenuToolsTexture.this.is270Selected) {
          MenuToolsTexture.this.check0.setSelected(true);
          MenuToolsTexture.this.is0Selected = true;
          MenuToolsTexture.this.check0.setBorderPainted(true);
        }
      }
    });
    this.check180.setFocusable(false);
    this.check180.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    this.check180.setMaximumSize(new Dimension(70, 35));
    this.check180.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        MenuToolsTexture.this.is180Selected = MenuToolsTexture.this.check180.isSelected();
        MenuToolsTexture.this.check180.setBorderPainted(MenuToolsTexture.this.is180Selected);
        // Same check after the 180° box changes.
        if ( !MenuToolsTexture.this.is0Selected && !MenuToolsTexture.this.is90Selected
            && !MenuToolsTexture.this.is180Selected && !MenuToolsTexture.this.is270Selected) {
          MenuToolsTexture.this.check0.setSelected(true);
          MenuToolsTexture.this.is0Selected = true;
          MenuToolsTexture.this.check0.setBorderPainted(true);
        }
      }
    });
    this.check270.setFocusable(false);
    this.check270.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    this.check270.setMaximumSize(new Dimension(70, 35));
    this.check270.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        MenuToolsTexture.this.is270Selected = MenuToolsTexture.this.check270.isSelected();
        MenuToolsTexture.this.check270.setBorderPainted(MenuToolsTexture.this.is270Selected);
        if ( !MenuToolsTexture.this.is0Selected && !MenuToolsTexture.this.is90Selected
            && !MenuToolsTexture.this.is180Selected && !MenuToolsTexture.this.is270Selected) {
          MenuToolsTexture.this.check0.setSelected(true);
          MenuToolsTexture.this.is0Selected = true;
          MenuToolsTexture.this.check0.setBorderPainted(true);
        }
      }
    });
    add(this.check0);
    add(this.check90);
    add(this.check180);
    add(this.check270);
  }

  /**
   * Called when a texture has been selected for the texture tool.
   * 
   * @param textures
   *          the textures selected. They can be random.
   */
  public abstract void onSelectedTextures(String[] textures);

  /**
   * @return a random orientation between the selected ones.
   */
  public int pickRandomOrientation() {
    // Collects the allowed angles in the order 0, 90, 180, 270 and returns one of them with equal
    // chance. Example: with 90° and 270° ticked, the list is [90, 270] and nextInt(2) picks either
    // one.
    List<Integer> temp = new ArrayList<>(4);
    if (this.is0Selected) {
      temp.add(0);
    }
    if (this.is90Selected) {
      temp.add(90);
    }
    if (this.is180Selected) {
      temp.add(180);
    }
    if (this.is270Selected) {
      temp.add(270);
    }
    // The listeners keep at least one flag true, so the return of 0 only acts as a fallback for an
    // empty list.
    if (temp.size() > 0) {
      return temp.get(RANDOM.nextInt(temp.size()));
    } else {
      return 0;
    }
  }
}
