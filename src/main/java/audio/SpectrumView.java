/*
 * Spectrogram viewer that reads five settings when it renders: window length, contrast,
 * preemphasis, color on or off, and color map. It passes them to SpectrumImage together with the
 * audio buffer and the visible sample range. The rendered image is cached and rebuilt only while
 * dirty is set. Painting then overlays the begin time, the span, a 15-pixel time axis, the
 * selection and the play position.
 */
package audio;

import audio.image.AudioImage;
import audio.image.ImageType;
import audio.image.SpectrumImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class SpectrumView extends Viewer {
  public SpectrumView(short[] audio, float framesPerSecond) {
    super(audio, framesPerSecond);
    params.put(WINDOW_LENGTH, new SelectParameter(FFT_WINDOW_INDEX_DEFAULT, new String[] {"160", "256", "320", "512", "1024", "2048"}));
    params.put(CONTRAST, new FloatParameter(CONTRAST_VALUE_DEFAULT, 0.01f, 2.0f));
    params.put(PREEMPHASIS_COEFFICIENT, new FloatParameter(PREEMPHASIS_ALPHA_DEFAULT, 0.0f, 2.0f));
    params.put(USE_COLOR, new SelectParameter(0, new String[] {"true", "false"}));
    params.put(COLOR_MAP, new SelectParameter(0, new String[] {JET, FIRE}));
  }

  public BufferedImage getImage(int xm, int ym) {
    // The combo boxes return strings and the sliders return Floats, so these casts depend on the
    // parameter types set in the constructor.
    int window = Integer.valueOf((String)params.get(WINDOW_LENGTH).getValue());
    float alpha = (Float)params.get(CONTRAST).getValue();
    float peCoef = (Float)params.get(PREEMPHASIS_COEFFICIENT).getValue();
    boolean colorP = Boolean.valueOf((String)params.get(USE_COLOR).getValue());
    String cmap = (String)params.get(COLOR_MAP).getValue();
    // Any name other than jet or fire falls back to the RYB map, but only those two names are
    // offered.
    float[][] colorMap = cmap.equals(JET) ? AudioImage.JET_COLOR_MAP :
      (cmap.equals(FIRE) ? AudioImage.FIRE_COLOR_MAP : AudioImage.RYB_COLOR_MAP);
    return new SpectrumImage(buffer, fps, xm, ym,
                             displayStart, displayEnd, window, alpha, peCoef, colorP, colorMap);
  }

  public String type() {return ImageType.SPECTROGRAM.toString().toLowerCase();}

  public void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D)graphics;
    // The bottom 15 pixels are reserved for the time axis.
    int xm = getWidth(), ym = getHeight()-15;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    float len = getLen();
    g.setColor(new Color(0, 0, 0));
    g.fillRect(0, 0, xm, ym);

    if (dirty)
      image = getImage(xm, ym);
    g.drawImage(image, null, 0, 0);

    g.setFont(new Font("Dialog", Font.PLAIN , 9));
    String str;
    g.setColor(new Color(255, 255, 255));
    str = String.format("Begin time = %.2f Seconds", toSeconds(displayStart));
    g.drawString(str, 5, 12);
    str = "Time span = " + len + " Seconds";
    g.drawString(str, 180, 12);
    g.setColor(new Color(0, 0, 0));
    g.fillRect(0, ym, xm, ym+15);
    // This draws nine ticks at tenths of the width. The 0.995 bound absorbs float drift, so a ≈
    // 0.9000001 is drawn and the next value, about 1.0000001, is not.
    for (float a = 0.1f; a < 0.995f; a+=0.1f) {
      int x = (int)(a*xm);
      g.setColor(new Color(255, 255, 255));
      g.drawLine(x, ym, x, ym+3);
      // Each label is the tick's share of the span plus the start time: a = 0.5, len = 2 and start
      // 1.0 give 2.000.
      str = String.format("%.3f", a*len + (toSeconds(displayStart)));
      g.drawString(str, x-15, ym+13);
    }
    if (startX > -1) {
      g.setPaint(new Color(255, 255, 255, 50));
      g.fillRect(startX, 0, endX-startX, ym+15);
    }
    if (playBar > -1) {
      // Maps a sample offset to a pixel: 800 px over 16000 samples puts an offset of 8000 at pixel
      // 400. The bar is drawn only strictly inside the view.
      float pixpersam = xm/(float)(displayEnd - displayStart);
      int pix = Math.round((playBar - displayStart)*pixpersam);
      if (pix > 0 && pix < xm) {
        g.setPaint(new Color(128, 255, 128, 80)); // Light green playbar
        g.drawLine(pix, 0, pix, ym+15);
      }
    }
    // Clearing dirty makes later paints reuse image until something sets dirty again.
    dirty = false;
  }

  private static final int FFT_WINDOW_INDEX_DEFAULT = 3;
  private static final float CONTRAST_VALUE_DEFAULT = 0.38f, PREEMPHASIS_ALPHA_DEFAULT = 0.97f;
  private static final String JET = "jet", FIRE = "fire", WINDOW_LENGTH = "Window Length",
    CONTRAST = "Contrast", PREEMPHASIS_COEFFICIENT = "Preemphasis Coefficient",
    USE_COLOR = "Use Color", COLOR_MAP = "Color Map";
}
