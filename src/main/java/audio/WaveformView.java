package audio;

import audio.image.ImageType;
import audio.image.WaveformImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/*
 * A view widget to display an audio as a pre-computed laayered waveform image.
 *   The image is computed (by AudioImage) and cached, and parameters
 *   (for display) may be easily changed.
 */
public class WaveformView extends Viewer {
  public WaveformView(short audio[], float framesPerSecond) {
    super(audio, framesPerSecond);
    Color paint = new Color(255, 255, 10);
    Color rmsPaint = new Color(210, 210, 30);
    params.put(WAVEFORM_COLOR, new ColorParameter(paint));
    params.put(RMS_COLOR, new ColorParameter(rmsPaint));
    // Index 1 selects "no", so grid lines are off by default.
    params.put(DRAW_GRID_LINES, new SelectParameter(1, new String[] {"yes", "no"}));
  }
  
  @Override
  public String type() {
    return ImageType.WAVEFORM.toString().toLowerCase();
  }
  
  /* Draw graphics. */
  @Override
  public void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D)graphics;
    int width = getWidth();
    int height = getHeight();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  
    if (dirty) {
      // Rebuilding happens only when the flag is set; otherwise the cached image is drawn as is,
      // even if it was made at another size.
      image = getImage(width, height);
    }
  
    g.drawImage(image, null, 0, 0);
  
    // draw selection
    if (startX > -1) {
      g.setPaint(new Color(255, 255, 255, 60));
      // The selection is a translucent white overlay drawn over the cached image, so changing it
      // never forces a rebuild.
      g.fillRect(startX, 0, endX - startX, height);
    }
  
    // draw play indicator
    if (playBar > -1) {
      // Pixels per sample in the current window. A 1000 px width over 44100 samples gives about
      // 0.0227, so sample 22050 maps to pixel 567.
      float pixpersam = (float)width / (displayEnd - displayStart);
      int pix = Math.round((playBar - displayStart) * pixpersam);
      // Positions at the left edge or outside the window are not drawn.
      if (pix > 0 && pix < width) { 
        g.setPaint(new Color(128, 255, 128, 80));
        g.drawLine(pix, 0, pix, height);
      }
    }
    // Cleared after every paint, including those that reused the cache.
    dirty = false;
  }
  
  // Build the waveform image for the current display range and parameters.
  protected BufferedImage getImage(int width, int height) {
    Color paint = (Color)params.get(WAVEFORM_COLOR).getValue();
    Color rmsPaint = (Color)params.get(RMS_COLOR).getValue();
    // The grid lines are drawn only when the "yes" choice is selected.
    boolean gridLinesP = params.get(DRAW_GRID_LINES).getValue().equals("yes");
    return new WaveformImage(this.buffer, this.fps, width, height, 
        displayStart, displayEnd, DEFAULT_TIME_GRID_LINE_FRACTION,
        paint, rmsPaint, gridLinesP, true);
  }
  
  static private final float DEFAULT_TIME_GRID_LINE_FRACTION = 0.10f;
  private static final String WAVEFORM_COLOR = "Waveform Color";
  private static final String RMS_COLOR = "RMS Color";
  private static final String DRAW_GRID_LINES = "Draw Grid Lines";
}
