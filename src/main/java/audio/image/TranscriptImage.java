package audio.image;

import java.awt.Color;
import java.util.Map;

// SKELETON (issue 5)
public class TranscriptImage extends AudioImage {
  public TranscriptImage(float fps, int width, int height, int displayStart, int displayEnd, Color background,
                         float[][] colormap, boolean fill, Map<Float, TranscriptEvent> events) {
    super(width, height);
  }
}
