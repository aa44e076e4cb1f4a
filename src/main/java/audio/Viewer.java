package audio;

import audio.image.AudioImage;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/*
 * Skeltal class to support all types of displays.
 */
public abstract class Viewer extends JPanel
            implements ActionListener, ComponentListener {

  //-----------------------------------------------------------------------
  // variables
  //-----------------------------------------------------------------------

  float fps;                  // frames per second
  short buffer[];             // audio buffer
  int startX;                 // start and end of selection in pixels
  int endX;
  int displayStart;           // start and end of diplay in audio samples
  int displayEnd;

  /*
   * Constructor.
   * @param audio     the audio buffer
   * @param framesPerSecond sampling rate
   */
  public Viewer(short audio[], float framesPerSecond) {
    // A value of -1 means no selection; painters test startX > -1 before drawing it.
    endX = -1;
    startX = -1;
    displayStart = 0;
    // The display initially spans the whole buffer, so displayEnd is an exclusive sample index
    // equal to the length.
    displayEnd = audio.length;
    buffer = audio;
    fps = framesPerSecond;
    addComponentListener(this);
    // Subclass constructors fill this map right after super() returns, so it must exist before any
    // subclass code runs.
    params = new HashMap<String,ViewParameter>();
  }

  /*
   * Update selection range.
   * @param sX start position in pixels
   * @param eX end position in pixels
   */
  public void UpdateSelection(int sX, int eX) {
    // Arguments may come in either order, as with a drag to the left; this keeps startX at or
    // below endX. Both are pixels, not samples.
    startX = (sX < eX) ? sX : eX;
    endX = (sX < eX) ? eX : sX;
    if (isVisible()) {
      repaint();
    }
  }

  /*
   * Update any size / appearance changes.
   */
  public void update() {
    if (isVisible()) {
      repaint();
    }
  }

  //-----------------------------------------------------------------------
  // Component Listener
  //-----------------------------------------------------------------------

  /*
   *  ComponentListener interface.
   */
  public void componentResized(ComponentEvent e) {
    // A new size needs an image built at the new width and height, not a rescale of the cached
    // one.
    dirty = true;
    if (isVisible())
      repaint();
  }
  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  //-----------------------------------------------------------------------
  // Conversion and display update functions
  //-----------------------------------------------------------------------

  /*
   * Convert a time in seconds to a frame index.
   */
  public int toFrames(float secs) {
    // Rounds to the nearest sample and clamps to 0..buffer.length. At 44100 fps, 1.5 s gives
    // 66150; a negative time gives 0.
    return Math.max(Math.min(Math.round(secs * fps), buffer.length), 0);
  }

  /*
   * Convert an index in the buffer to time in seconds.
   */
  public float toSeconds(int idx) {
    // Inverse of toFrames without clamping; 22050 at 44100 fps gives 0.5 s.
    return (float)idx / fps;
  }

  /*
   * Return the length of the current display in seconds.
   */
  public float getLen() {
    // Uses the current zoom window, not the whole buffer.
    return toSeconds(displayEnd - displayStart);
  }

  /*
   * Display time in seconds st to et
   */
  public void zoom(float st, float et) {
    // Both ends are clamped by toFrames, but nothing here ensures st is below et, so the window
    // can be empty or reversed.
    displayStart = toFrames(st);
    displayEnd = toFrames(et);
    dirty = true;
    if (isVisible()) {
      repaint();
    }
  }

  /*
   * Save the image into a file.
   * @param outfn output filename
   */
  public void save(String outfn) throws IOException {
    try {
      File outputfile = new File(outfn);
      // Writes the last cached image; if nothing has been painted yet, image may still be null.
      ImageIO.write(image, "png", outputfile);
    } catch (Exception e) {
      e.printStackTrace();
      // A failure to write, or a missing image, is passed on to the caller.
      throw e;
    }
  }

  //-----------------------------------------------------------------------
  // View constructor / Edit dialog
  //-----------------------------------------------------------------------

  /*
   * Return the requested picture.
   * @param w width in pixels
   * @param h height in pixels
   */
  protected abstract BufferedImage getImage(int w, int h);


  /*
   * Display a modeless dialog with options for controlling the view.
   */
  void ViewOptions() {
    JDialog opts = new JDialog();
    JToolBar bar = new JToolBar();
    GridBagConstraints c = new GridBagConstraints();


    //
    //  Container pane
    //
    JPanel pane = (JPanel) opts.getContentPane();
    // Modeless so the main view stays usable while options are open.
    opts.setModalityType(Dialog.ModalityType.MODELESS);
    opts.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    opts.setLocationRelativeTo(this);
    opts.setSize(550, 280);
    pane.setLayout(new GridBagLayout());
      //
      //  Toolbar
      //
      bar.setFloatable(false);
      bar.setRollover(true);
      JButton update = new JButton("Update View");
      update.setActionCommand("Update");
      update.addActionListener(this);
      bar.add(update);
      JButton revert = new JButton("Revert to Defaults");
      revert.setActionCommand("Revert");
      revert.addActionListener(this);
      bar.add(revert);
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 0;
      c.gridy = 0;
      pane.add(bar, c);

      // Parameter rows start at grid row 1 because the toolbar takes row 0.
      showParameters(pane);

    opts.setVisible(true);
  }

  /*
   * Create a parameter tab.
   */
  JPanel OptionsPanel(String name) {
    GridBagConstraints c = new GridBagConstraints();
    JToolBar bar = new JToolBar();
    JPanel pane = new JPanel();

    pane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(name), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // The same size as the dialog, so a tab holding this panel matches the standalone options
    // window.
    pane.setPreferredSize(new Dimension(550, 280));
    pane.setLayout(new GridBagLayout());
      //
      //  Toolbar
      //
      bar.setFloatable(false);
      bar.setRollover(true);
      JButton update = new JButton("Update View");
      update.setActionCommand("Update");
      update.addActionListener(this);
      bar.add(update);
      JButton revert = new JButton("Revert to Defaults");
      revert.setActionCommand("Revert");
      revert.addActionListener(this);
      bar.add(revert);
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridx = 0;
      c.gridy = 0;
      pane.add(bar, c);

      showParameters(pane);

    return pane;
  }

  //-----------------------------------------------------------------------
  // Callbacks to execute commands
  //-----------------------------------------------------------------------

  /*
   * Catch buttons.
   */
  public void actionPerformed(final ActionEvent e) {
    // The command is read here, then handling is deferred to a later turn of the event queue,
    // after the current button event finishes.
    String command = e.getActionCommand();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Any other command string is ignored.
        if (command.equals("Revert"))
          resetParameters();
        else if (command.equals("Update"))
          updateParameters();
      }
      });
  }

  //-----------------------------------------------------------------------
  // drawing
  //-----------------------------------------------------------------------

  /* implemented by subclass */
  @Override
  protected abstract void paintComponent(Graphics graphics);

  /*
   * Update the play position indicator.
   */
  void updatePlayBar(float t) {
    // Stored in samples and clamped to the buffer, so a playback time past the end shows at the
    // buffer length.
    playBar = toFrames(t);
    update();
  }

  //-----------------------------------------------------------------------
  // parameters
  //-----------------------------------------------------------------------

  /*
   * Add parameter controls to an options panel.
   */
  void showParameters(JPanel parent) {
    GridBagConstraints c = new GridBagConstraints();
    int r = 1;
    // The row order follows the HashMap key order, so the order of the controls is not fixed.
    for (String s : params.keySet()) {
      JLabel lab = new JLabel(s, JLabel.LEFT);
      c.weighty = 1.0;
      c.weightx = 1.0;
      // The insets set here also stay in effect for the value column, because the same constraints
      // object is reused.
      c.insets = new Insets(0, 5, 0, 0);
      c.anchor = GridBagConstraints.EAST;
      c.gridx = 0;
      c.gridy = r;
      c.fill = GridBagConstraints.HORIZONTAL;
      parent.add(lab, c);

      JComponent val = params.get(s).getControl();
      c.weighty = 1.0;
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.EAST;
      c.gridx = 1;
      c.gridy = r;
      c.fill = GridBagConstraints.HORIZONTAL;

      parent.add(val, c);
      r++;
    }
  }

  /*
   * Mark the image for recomputation and redraw.
   */
  void updateParameters() {
    // The flag is cleared only after a paint that rebuilds the image, so the new parameter values
    // show on the next repaint.
    dirty = true;
    update();
  }

  abstract String type();

  /* Reset parameters. */
  void resetParameters() {
    // Each parameter returns to its own default; one repaint follows, not one per parameter.
    for (String s : params.keySet())
      params.get(s).reset();
    updateParameters();
  }

  //-----------------------------------------------------------------------
  // instance variables
  //-----------------------------------------------------------------------

  boolean dirty = true;           // set if need to recompute
  /**
   * A value of -1 hides the play indicator.
   */
  int playBar = -1;               // play bar position
  BufferedImage image;            // the pre-computed image
  Map<String,ViewParameter> params; // parameters list
  protected AudioImage audioImage;              // the audio image
}
