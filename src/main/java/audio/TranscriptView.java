/*
 * Draws labelled, scored time intervals along the audio timeline. Events come from a text file or
 * an array and are stored by start time in seconds, so an event with a repeated start replaces the
 * earlier one. Rendering is handed to TranscriptImage with the background color, the
 * score-coloring flag and a fixed 16-row colormap. The image is cached until dirty is set, and
 * tooltips look up the event under the mouse.
 */
package audio;

import audio.image.TranscriptEvent;
import audio.image.TranscriptImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class TranscriptView extends Viewer {
  public TranscriptView(short[] audio, float fps, String tfn, Color c) throws IOException {
    super(audio, fps);
    init(c);
    readTransFile(tfn);
  }

  public TranscriptView(short[] audio, float fps, TranscriptEvent[] mlf, Color c) {
    super(audio, fps);
    init(c);
    events = new TreeMap<>();
    for (TranscriptEvent ev : mlf)
      events.put(ev.start, ev);
  }

  /**
   * Both constructors use this. Setting tooltip text registers the component for Swing tooltips,
   * and the overridden getToolTipText then supplies the real text.
   */
  private void init(Color c) {
    setMinimumSize(new Dimension(100, 26));
    params.put(BACKGROUND_COLOR, new ColorParameter(c));
    params.put(COLOR_WITH_EVENT_SCORES, new SelectParameter(0, new String[] {"true", "false"}));
    setToolTipText("original");
  }

  private void readTransFile(String tfn) throws IOException {
    BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(tfn), "UTF8"));
    String line;
    events = new TreeMap<>();
    try {
      while ((line = f.readLine()) != null) {
        // Each line holds start, end, label and an optional score, separated by whitespace; a
        // missing score becomes 0. The field-count check runs only with assertions enabled.
        String[] fields = whitespace.split(line);
        assert fields.length == 3 || fields.length == 4;

        float start = Float.valueOf(fields[0]), end = Float.valueOf(fields[1]);
        events.put(start, new TranscriptEvent(start, end, fields[2],
                                              fields.length == 4 ? Float.valueOf(fields[3]) : 0));
      }
    } finally {
      // The finally block closes the reader even when a parse throws.
      f.close();
    }
  }

  public String getToolTipText(MouseEvent event) {
    Point p = event.getPoint();
    TranscriptEvent e = eventAt(p.x, p.y);
    if (e == null) return "no event";
    return e.score + " (" + e.event + ")";
  }

  public String type() {return "transcript";}

  public TranscriptEvent eventAt(int x, int yIgnored) {
    int xm = getWidth();
    // Pixels convert to seconds linearly: x = 200 in a 400-pixel view from 10 s to 14 s gives 12
    // s.
    float time = x/(float)xm*(toSeconds(displayEnd)-toSeconds(displayStart))+toSeconds(displayStart);
    TranscriptEvent e = null;
    // The scan runs in start order and returns the first event whose half-open interval [start,
    // end) contains the time, or null.
    for (TranscriptEvent ev : events.values()) {
      if (ev.start <= time && ev.end > time) {
        e = ev;
        break;
      }
    }
    return e;
  }

  public void paintComponent(Graphics gr) {
    int ym = getHeight();
    Graphics2D g = (Graphics2D)gr;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (dirty) {
      int xm = getWidth();
      image = getImage(xm, ym);
    }

    g.drawImage(image, null, 0, 0);
    if (startX > -1) {
      g.setPaint(new Color(255, 255, 255, 60));
      g.fillRect(startX, 0, endX-startX, ym);
    }
    dirty = false;
  }

  protected BufferedImage getImage(int xm, int ym) {
    Color bkg = (Color)params.get(BACKGROUND_COLOR).getValue();
    boolean fill = Boolean.valueOf((String)params.get(COLOR_WITH_EVENT_SCORES).getValue());
    return new TranscriptImage(fps, xm, ym, displayStart, displayEnd, bkg, colormap, fill, events);
  }

  /**
   * Sixteen RGB rows run from red through orange and yellow to green, and the upper rows repeat
   * near-green and pure green.
   */
  private float[][] colormap = {
    {255, 0, 0},
    {255, 32, 0},                               // Red through yellow and green
    {255, 64, 0},
    {255, 128, 0},
    {255, 192, 0},
    {255, 255, 0},
    {192, 255, 0},
    {128, 255, 0},
    {64, 255, 0},
    {32, 255, 0},
    {32, 255, 0},
    {32, 255, 0},
    {32, 255, 0},
    {0,  255, 0},
    {0,  255, 0},
    {0,  255, 0}                                // Green out to one
  };
  private Pattern whitespace = Pattern.compile("\\s+");
  private Map<Float, TranscriptEvent> events;
  private static final String BACKGROUND_COLOR = "Background Color",
    COLOR_WITH_EVENT_SCORES = "Color With Event Scores";
}
