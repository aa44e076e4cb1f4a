package audio.image;

import java.awt.Color;
import java.awt.Graphics2D;

/*
 * The waveform of the displayed range: one pixel column covers a run of samples, drawn from their
 * minimum to their maximum, with plus and minus their RMS over it.
 */
public class WaveformImage extends AudioImage {
  public WaveformImage(short[] audio, float fps, int width, int height, int displayStart, int displayEnd,
                       float gridFraction, Color paint, Color rmsPaint, boolean gridLines, boolean rms) {
    super(width, height);
    Graphics2D g = createGraphics();
    int w = getWidth(), h = getHeight(), n = displayEnd - displayStart;
    // Full scale (32768) is half the height, around the middle.
    float mid = h / 2f, scale = h / 2f / 32768;

    if (gridLines) {
      g.setColor(new Color(80, 80, 80));
      // The bound 0.995 keeps float drift from drawing a line at the right edge.
      for (float a = gridFraction; a < 0.995f; a += gridFraction)
        g.drawLine((int)(a * w), 0, (int)(a * w), h);
    }

    for (int x = 0; x < w && n > 0; x++) {
      // Samples [s, e) fall in column x; when zoomed in past one sample a pixel, each column takes
      // the sample under it.
      int s = displayStart + (int)((long)n * x / w);
      int e = Math.max(displayStart + (int)((long)n * (x + 1) / w), s + 1);
      int min = audio[s], max = audio[s];
      double sum = 0;
      for (int i = s; i < e; i++) {
        min = Math.min(min, audio[i]);
        max = Math.max(max, audio[i]);
        sum += (double)audio[i] * audio[i];
      }
      g.setColor(paint);
      g.drawLine(x, Math.round(mid - max * scale), x, Math.round(mid - min * scale));
      if (rms) {
        float r = (float)Math.sqrt(sum / (e - s)) * scale;
        g.setColor(rmsPaint);
        g.drawLine(x, Math.round(mid - r), x, Math.round(mid + r));
      }
    }
    g.dispose();
  }
}
