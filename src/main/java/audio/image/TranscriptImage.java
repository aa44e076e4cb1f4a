package audio.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Map;

/*
 * The events of a transcript over the displayed range, each a box from its start to its end with
 * its label centred in it.
 */
public class TranscriptImage extends AudioImage {
  public TranscriptImage(float fps, int width, int height, int displayStart, int displayEnd, Color background,
                         float[][] colormap, boolean fill, Map<Float, TranscriptEvent> events) {
    super(width, height);
    Graphics2D g = createGraphics();
    int w = getWidth(), h = getHeight();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(background);
    g.fillRect(0, 0, w, h);
    g.setFont(new Font("Dialog", Font.PLAIN, 10));
    FontMetrics m = g.getFontMetrics();

    float t0 = displayStart / fps, span = (displayEnd - displayStart) / fps;
    for (TranscriptEvent ev : events.values()) {
      // Only events that overlap the display; an empty display range shows the background only.
      if (span <= 0 || ev.end <= t0 || ev.start >= t0 + span)
        continue;
      int x0 = Math.round((ev.start - t0) / span * w), x1 = Math.round((ev.end - t0) / span * w);
      if (fill) {
        // The score (0..1) picks the box colour from the colormap.
        g.setColor(new Color(toRGB(colormap, ev.score)));
        g.fillRect(x0, 0, x1 - x0, h);
      }
      // Black outline and label on a filled box, white on the background.
      g.setColor(fill ? Color.BLACK : Color.WHITE);
      g.drawRect(x0, 0, x1 - x0, h - 1);
      g.drawString(ev.event, (x0 + x1 - m.stringWidth(ev.event)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
    }
    g.dispose();
  }
}
