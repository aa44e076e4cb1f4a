/*
 * Tests each view by sizing it, painting it into an off-screen RGB image with paintComponent and
 * checking pixels. Option changes go through the parameters' combo boxes and take effect through
 * updateParameters or the "Update" and "Revert" actions. Beyond that, the tests cover transcript
 * lookups and tooltips, saving a view to PNG, and ImagePanel scaling and its text fallback.
 */
package audio;

import static org.junit.Assert.*;

import audio.image.TranscriptEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class ViewTest {
  /**
   * No window is needed: the view is sized and painted straight into a w x h image.
   */
  static BufferedImage paint(Viewer v, int w, int h) {
    v.setSize(w, h);
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    v.paintComponent(b.getGraphics());
    return b;
  }

  static File tmp(String ext) throws Exception {
    File f = File.createTempFile("view", ext);
    f.deleteOnExit();
    return f;
  }

  /**
   * Takes effect only after updateParameters or the "Update" action.
   */
  static void set(Viewer v, String k, int i) {
    ((SelectParameter)v.params.get(k)).control.setSelectedIndex(i);
  }

  /**
   * Sends the command as a button would, then drains the event queue.
   */
  static void press(Viewer v, String c) throws Exception {
    v.actionPerformed(new ActionEvent(v, 0, c));
    SwingUtilities.invokeAndWait(() -> {});
  }

  // Non-black pixels in column x.
  static int lit(BufferedImage b, int x) {
    int n = 0;
    for (int y = 0; y < b.getHeight(); y++)
      if ((b.getRGB(x, y) & 0xffffff) != 0) n++;
    return n;
  }

  @Test public void waveform() {
    short[] s = new short[8000];
    for (int i = 4000; i < 8000; i++) s[i] = (short)(30000 * Math.sin(Math.PI / 2 * i));   // 0, 30000, 0, -30000
    WaveformView v = new WaveformView(s, 8000);
    BufferedImage b = paint(v, 100, 100);
    assertEquals(1, lit(b, 25));        // silent: the middle row only
    assertNotEquals(0, b.getRGB(25, 50) & 0xffffff);
    // 8000 samples over 100 columns is 80 a column. 30000 * 50 / 32768 = 45.8, so the line runs
    // from row 4 to row 96: 93 pixels.
    assertEquals(93, lit(b, 75));       // 30000 of 32768 reaches 46 pixels each side of the middle
    // Row 10 lies outside the RMS band, which runs from rows 18 to 82 (21213 * 50 / 32768 = 32.4),
    // so it shows the waveform colour.
    assertEquals(new Color(255, 255, 10).getRGB(), b.getRGB(75, 10));
    assertEquals(new Color(210, 210, 30).getRGB(), b.getRGB(75, 40));   // the RMS, 21213, over it
    assertEquals(1, lit(b, 10));        // no grid line
    set(v, "Draw Grid Lines", 0);
    v.updateParameters();
    b = paint(v, 100, 100);
    // A grid line now fills column 10 but not column 15.
    assertEquals(100, lit(b, 10));
    assertEquals(1, lit(b, 15));
  }

  // In column 32 of a spectrogram, the row (below the caption) nearest the colour c, or -1 when none is near.
  static int row(BufferedImage b, int c) {
    int r = -1, d0 = 40;
    for (int y = 20; y < 100; y++) {
      int p = b.getRGB(32, y), d = 0;
      // Sum of the absolute differences of the three channels; only rows within 40 of c count.
      for (int k = 0; k < 24; k += 8) d += Math.abs((p >> k & 255) - (c >> k & 255));
      if (d < d0) { d0 = d; r = y; }
    }
    return r;
  }

  // Rows of column 32 above half brightness, or -1 when the column is not grey.
  static int grey(BufferedImage b) {
    int n = 0;
    for (int y = 20; y < 100; y++) {
      int p = b.getRGB(32, y) & 0xffffff;
      // A pixel is grey only when its red, green and blue are equal.
      if (p != (p & 255) * 0x10101) return -1;
      if ((p & 255) > 128) n++;
    }
    return n;
  }

  @Test public void spectrum() throws Exception {
    short[] s = new short[8000];
    for (int i = 0; i < s.length; i++) s[i] = (short)(16000 * Math.sin(2 * Math.PI * 1000 * i / 8000));
    SpectrumView v = new SpectrumView(s, 8000);
    // 1000 Hz of 4000 is a quarter up the 100 rows of the image
    assertEquals(74, row(paint(v, 64, 115), 0x800000), 2);   // jet's top
    set(v, "Use Color", 1);
    set(v, "Window Length", 0);
    // Grey with the shortest window.
    press(v, "Update");
    BufferedImage b = paint(v, 64, 115);
    assertEquals(74, row(b, 0xffffff), 2);
    // The number of bright rows measures how wide the 1000 Hz line is.
    int t160 = grey(b);
    press(v, "Revert");
    // Revert brings back the defaults: colour with jet.
    assertEquals(74, row(paint(v, 64, 115), 0x800000), 2);
    set(v, "Use Color", 1);
    press(v, "Update");
    b = paint(v, 64, 115);
    // Still grey, but with the default window length.
    assertTrue(grey(b) > 0 && grey(b) < t160);   // the longer window gives a sharper line
    set(v, "Use Color", 0);
    set(v, "Color Map", 1);
    press(v, "Update");
    b = paint(v, 64, 115);
    // The second map is a colour map, so the pixels are no longer grey.
    assertEquals(-1, grey(b));
    assertEquals(74, row(b, 0xffffff), 2);   // fire's top
  }

  @Test public void transcript() throws Exception {
    File f = tmp(".txt");
    Files.write(f.toPath(), "0 0.4 a\n0.5 1 b 1\n".getBytes());
    short[] s = new short[8000];
    TranscriptEvent[] es = {new TranscriptEvent(0, 0.4f, "a", 0), new TranscriptEvent(0.5f, 1, "b", 1)};
    // The same two events from a file and from an array must draw and answer alike.
    for (TranscriptView v : new TranscriptView[] {new TranscriptView(s, 8000, f.getPath(), Color.BLUE),
                                                  new TranscriptView(s, 8000, es, Color.BLUE)}) {
      BufferedImage b = paint(v, 100, 20);
      // 100 pixels for 1 s: x = 75 is 0.75 s in "b", and x = 45 is 0.45 s in the gap.
      assertEquals("b", v.eventAt(75, 0).event);
      assertNull(v.eventAt(45, 0));
      assertEquals("0.0 (a)", v.getToolTipText(new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, 25, 5, 0, false)));
      assertEquals("no event", v.getToolTipText(new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, 45, 5, 0, false)));
      // score 0 is the colormap's red, 1 its green; the gap shows the background
      assertEquals(Color.RED.getRGB(), b.getRGB(10, 3));
      assertEquals(Color.GREEN.getRGB(), b.getRGB(90, 3));
      assertEquals(Color.BLUE.getRGB(), b.getRGB(45, 3));
      set(v, "Color With Event Scores", 1);
      v.updateParameters();
      // With filling off, column 10 shows the background.
      assertEquals(Color.BLUE.getRGB(), paint(v, 100, 20).getRGB(10, 3));
    }
  }

  @Test public void save() throws Exception {
    WaveformView v = new WaveformView(new short[100], 100);
    BufferedImage b = paint(v, 30, 20);
    File f = tmp(".png");
    // The saved image has the size of the last paint, 30 x 20.
    v.save(f.getPath());
    BufferedImage r = ImageIO.read(f);
    assertEquals(30, r.getWidth());
    assertEquals(b.getRGB(5, 10), r.getRGB(5, 10));
    // A path below a regular file cannot be created, so save throws.
    assertThrows(IOException.class, () -> v.save(new File(f, "x.png").getPath()));   // f is no folder
  }

  @Test public void imagePanel() throws Exception {
    BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
    src.setRGB(0, 0, 0xff0000);
    src.setRGB(1, 0, 0x0000ff);
    File f = tmp(".png");
    ImageIO.write(src, "png", f);
    ImagePanel p = new ImagePanel(f.toURI().toURL());
    p.setSize(40, 20);
    BufferedImage b = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    p.paintComponent(b.getGraphics());
    // The 2 x 1 image is stretched: the left half is red and the right half is blue.
    assertEquals(0xff0000, b.getRGB(5, 15) & 0xffffff);   // scaled to the panel
    assertEquals(0x0000ff, b.getRGB(35, 5) & 0xffffff);
    // With no image, the panel draws its text instead.
    p = new ImagePanel(null, "Hi");
    p.setSize(100, 60);
    b = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
    p.paintComponent(b.getGraphics());
    assertNull(p.getImage());
    int n = 0;
    for (int x = 0; x < 100; x++) n += lit(b, x);
    assertTrue(n > 0);   // the alt text
  }
}
