/*
 * Modal picker that shows the texture table as a grid of thumbnails and returns the names the user
 * selects. The static open methods build a dialog and call getSelectedTextures, which shows it,
 * blocks until it closes, saves the scroll position and search text in static fields for the next
 * dialog, and returns the selection. Clicks on thumbnails add TextureButton panels to a shared
 * selected set or remove them. Typing in the search field rebuilds the grid from the names that
 * contain the typed text and clears the selection. In single mode, Ctrl-click multi-selection is
 * ignored.
 */
package editor.ui;

import editor.ImageTable.ImageStruct;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class TexturesDialog extends JDialog {

  /**
   * Last scroll value.
   */
  private static int lastScroll = 0;
  /**
   * Last search.
   */
  private static String lastSearch = "";
  /**
   * Columns in the thumbnail grid; the row count is derived from it.
   */
  private static final int TEXTURE_PER_LINE = 8;
  /**
   * Holds the thumbnails currently chosen. Its only writers are addToSet, removeFromSet and the
   * search listener's clear.
   */
  private final Set<TextureButton> SELECTED_TEXTURES;
  private final ImageStruct[] TEXTURES;
  private final JPanel IMAGE_CONTAINER;
  private final JScrollPane IMAGE_SCROLL;
  private final JLabel LABEL;
  private final SearchField FIELD;
  private final boolean SINGLE;

  public static String[] openTextureDialogAndSelectTextures() {
    TexturesDialog dialog = new TexturesDialog(RessourcesHandler.textures, false);
    return dialog.getSelectedTextures();
  }

  /**
   * Returns null when the dialog closes with nothing selected. In single mode at most one texture
   * can be selected, so the first element is the choice.
   */
  public static String openTextureDialogAndSelectATexture() {
    TexturesDialog dialog = new TexturesDialog(RessourcesHandler.textures, true);
    String[] temp = dialog.getSelectedTextures();
    return (temp.length == 0) ? null : temp[0];
  }

  private class TextureButton extends JPanel {

    private final Image TEXTURE;
    private final String SIMPLE_NAME;
    private final String TEXTURE_NAME;

    private TextureButton(ImageStruct texture) {
      super();
      this.TEXTURE = texture.IMAGE;
      // Keeps only the part after the last slash for the caption. A name without a slash gives
      // lastIndexOf -1, so the whole name is kept.
      this.SIMPLE_NAME = texture.NAME.substring(texture.NAME.lastIndexOf("/") + 1);
      this.TEXTURE_NAME = texture.NAME;
      setToolTipText(String.format("%s: %d*%d", texture.NAME, texture.IMAGE.getWidth(null),
          texture.IMAGE.getHeight(null)));
      setPreferredSize(new Dimension(80, 100));
      setBorder(BorderFactory.createLineBorder(Color.black));
      addMouseListener(new TextureButtonListener(this));
    }

    @Override
    public void paintComponent(Graphics g) {
      g.setColor(Color.gray);
      g.fillRect(0, 0, getWidth(), getHeight());

      int size = 70;

      int texWidth = this.TEXTURE.getWidth(null);
      int texHeight = this.TEXTURE.getHeight(null);

      // Scales the image to fit a 70-pixel box while keeping its aspect ratio. Example: a 128*64
      // image gives a minimum of 64, a width of 64/64*70 = 70 and a height of 64/128*70 = 35.
      int width = (int)((float)Math.min(texWidth, texHeight) / texHeight * size);
      int height = (int)((float)Math.min(texWidth, texHeight) / texWidth * size);
      int x = getWidth() / 2 - width / 2;
      int y = getHeight() / 2 - height / 2;

      // Drawn 5 pixels above centre to leave room for the caption at y 95 in the 100-pixel-high
      // panel.
      g.drawImage(this.TEXTURE, x, y - 5, width, height, this);

      Font font = new Font("sansserif", Font.PLAIN, 12);
      g.setColor(Color.black);
      g.setFont(font);
      g.drawString(this.SIMPLE_NAME, 2, 95);
    }

    /**
     * Adds this button to the set of selected textures.
     */
    public void addToSet() {
      TexturesDialog.this.SELECTED_TEXTURES.add(this);
      setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.green, Color.green));
    }

    /**
     * Removes this button from the set of selected textures.
     */
    public void removeFromSet() {
      TexturesDialog.this.SELECTED_TEXTURES.remove(this);
      setBorder(BorderFactory.createLineBorder(Color.black));
    }
  }

  private class TextureButtonListener extends MouseAdapter {

    private final TextureButton PARENT;

    private TextureButtonListener(TextureButton parent) {
      super();
      this.PARENT = parent;
    }

    public void mousePressed(MouseEvent e) {
      // A plain click, or any click in single mode, replaces the selection; a Ctrl-click in multi
      // mode toggles just this thumbnail.
      if ( !e.isControlDown() || TexturesDialog.this.SINGLE) {
        // Clicking the only selected thumbnail again empties the selection instead of keeping it.
        if (TexturesDialog.this.SELECTED_TEXTURES.contains(this.PARENT)
            && TexturesDialog.this.SELECTED_TEXTURES.size() == 1) {
          // The clicked texture was already selected alone.
          // We unselect it
          for (TexturesDialog.TextureButton button : TexturesDialog.this.SELECTED_TEXTURES
              .toArray(new TexturesDialog.TextureButton[0])) {
            button.removeFromSet();
          }
        } else {
          // We put a single texture.
          // We unselect all other textures.
          for (TexturesDialog.TextureButton button : TexturesDialog.this.SELECTED_TEXTURES
              .toArray(new TexturesDialog.TextureButton[0])) {
            button.removeFromSet();
          }
          // Then we add the clicked texture.
          this.PARENT.addToSet();
        }
      } else if (TexturesDialog.this.SELECTED_TEXTURES.contains(this.PARENT)) {
        this.PARENT.removeFromSet();
      } else {
        this.PARENT.addToSet();
      }
      // With one element, the set's iterator gives the full texture name for the label.
      int size = TexturesDialog.this.SELECTED_TEXTURES.size();
      if (size == 0) {
        TexturesDialog.this.LABEL.setText("No texture selected.");
      } else if (size == 1) {
        Iterator<TexturesDialog.TextureButton> iterator = TexturesDialog.this.SELECTED_TEXTURES
            .iterator();
        String name = iterator.next().TEXTURE_NAME;
        TexturesDialog.this.LABEL.setText(name);
      } else {
        TexturesDialog.this.LABEL.setText(size + " textures selected.");
      }
    }
  }

  private class SearchField extends JTextField {

    private SearchField(String text) {
      super(text);
      setToolTipText("Type your expression here to start the search.");
      addKeyListener(new TexturesDialog.SearchFieldListener(this));
    }
  }

  private class SearchFieldListener extends KeyAdapter {

    private SearchField listened;

    private SearchFieldListener(SearchField listened) {
      this.listened = listened;
    }

    public void keyTyped(KeyEvent e) {
      // keyTyped listeners run before the field inserts the character, so it is put here by hand
      // in place of the selected text, at the caret. Control characters add nothing.
      char typedChar = e.getKeyChar();
      String text = this.listened.getText();
      // Example: the text is "wall", the selection covers "all" and the user types "o"; the
      // expression becomes "w" + "o" + "" = "wo".
      String expression = text.substring(0, this.listened.getSelectionStart())
          + (Character.isISOControl(typedChar) ? "" : Character.valueOf(typedChar))
          + text.substring(this.listened.getSelectionEnd());
      // The old buttons are discarded, so the set is cleared to keep panels that are no longer
      // shown out of the result.
      TexturesDialog.this.IMAGE_CONTAINER.removeAll();
      TexturesDialog.this.SELECTED_TEXTURES.clear();
      TexturesDialog.this.LABEL.setText("0 textures selected.");

      List<ImageStruct> texturesFound = new ArrayList<>();
      for (ImageStruct imageStruct : TexturesDialog.this.TEXTURES) {
        // Case-sensitive substring match; an empty expression matches every name.
        if (imageStruct.NAME.indexOf(expression) != -1) {
          texturesFound.add(imageStruct);
        }
      }
      // Uses one row per eight matches plus one, with a minimum of four rows. Example: 20 matches
      // give 20/8+1 = 3, which is raised to 4; 40 matches give 6 rows, one more than they fill.
      int size = texturesFound.size() / TexturesDialog.TEXTURE_PER_LINE + 1;
      size = Math.max(4, size);
      GridLayout layout = new GridLayout(size, TexturesDialog.TEXTURE_PER_LINE);
      layout.setHgap(5);
      layout.setVgap(5);
      TexturesDialog.this.IMAGE_CONTAINER.setLayout(layout);
      for (ImageStruct imageStruct : texturesFound) {
        TexturesDialog.TextureButton button = new TextureButton(imageStruct);
        TexturesDialog.this.IMAGE_CONTAINER.add(button);
      }
      // validate lays out the new buttons inside the scroll pane before repaint shows them.
      TexturesDialog.this.IMAGE_SCROLL.validate();
      TexturesDialog.this.IMAGE_SCROLL.repaint();
    }
  }

  protected TexturesDialog(ImageStruct[] textures, boolean single) {
    // Modal with no owner frame, so setVisible(true) blocks the caller until the dialog is hidden.
    super((Frame)null, "Texture Table", true);
    this.SELECTED_TEXTURES = new HashSet<>();
    this.IMAGE_CONTAINER = new JPanel();
    this.IMAGE_SCROLL = new JScrollPane(this.IMAGE_CONTAINER);
    this.TEXTURES = textures;
    this.SINGLE = single;
    // Single mode omits the Ctrl help label, so the window is 30 pixels shorter.
    if (this.SINGLE) {
      setSize(800, 470);
    } else {
      setSize(800, 500);
    }
    setResizable(false);
    setLocationRelativeTo(null);
    setLayout(new FlowLayout());
    this.IMAGE_SCROLL.getVerticalScrollBar().setUnitIncrement(30);
    this.IMAGE_SCROLL.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    this.IMAGE_SCROLL.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    this.IMAGE_SCROLL.setPreferredSize(new Dimension(790, 400));
    add(this.IMAGE_SCROLL);
    if ( !this.SINGLE) {
      JLabel help = new JLabel(
          "Keep Ctrl pressed to select several textures to be used randomly.");
      help.setPreferredSize(new Dimension(790, 20));
      add(help);
    }
    JLabel search = new JLabel("Search :");
    add(search);
    this.FIELD = new SearchField(TexturesDialog.lastSearch);
    this.FIELD.setPreferredSize(new Dimension(400, 30));
    // Selecting all of the restored search text lets the first keystroke replace it.
    this.FIELD.setSelectionStart(0);
    this.FIELD.setSelectionEnd(Integer.MAX_VALUE);
    add(this.FIELD);
    this.LABEL = new JLabel("No texture selected.");
    Dimension text = new Dimension(200, 30);
    this.LABEL.setMaximumSize(text);
    this.LABEL.setPreferredSize(text);
    add(this.LABEL);
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        TexturesDialog.this.setVisible(false);
      }
    });
    ok.setFocusable(false);
    ok.setIconTextGap(0);
    add(ok);

    // Same filtering and grid sizing as the search listener, run once with the saved search so the
    // grid matches the restored search text.
    List<ImageStruct> texturesFound = new ArrayList<>();
    for (ImageStruct imageStruct : this.TEXTURES) {
      if (imageStruct.NAME.indexOf(TexturesDialog.lastSearch) != -1) {
        texturesFound.add(imageStruct);
      }
    }
    int size = texturesFound.size() / TexturesDialog.TEXTURE_PER_LINE + 1;
    size = Math.max(4, size);
    GridLayout layout = new GridLayout(size, TexturesDialog.TEXTURE_PER_LINE);
    layout.setHgap(5);
    layout.setVgap(5);
    this.IMAGE_CONTAINER.setLayout(layout);
    for (ImageStruct imageStruct : texturesFound) {
      TextureButton button = new TextureButton(imageStruct);
      this.IMAGE_CONTAINER.add(button);
    }
    // The scroll position is restored in windowOpened, once the dialog is laid out, because the
    // scroll bar's range only reflects the grid height after layout.
    addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        TexturesDialog.this.IMAGE_SCROLL.getVerticalScrollBar().setValue(
            TexturesDialog.lastScroll);
      }
    });
  }

  private String[] getSelectedTextures() {
    // Blocks here because the dialog is modal. The lines after run once OK hides it or the window
    // is closed, and free the dialog.
    setVisible(true);
    // Saved before dispose for the next dialog. The set is read afterwards, and the order of the
    // returned array follows HashSet iteration, not click order.
    TexturesDialog.lastScroll = this.IMAGE_SCROLL.getVerticalScrollBar().getValue();
    TexturesDialog.lastSearch = this.FIELD.getText();
    dispose();

    List<String> result = new ArrayList<>();
    for (TextureButton button : this.SELECTED_TEXTURES) {
      result.add(button.TEXTURE_NAME);
    }
    return result.toArray(new String[0]);
  }
}
