package audio.image;

import java.awt.Color;

// SKELETON (issue 5)
public class WaveformImage extends AudioImage {
  public WaveformImage(short[] audio, float fps, int width, int height, int displayStart, int displayEnd,
                       float gridFraction, Color paint, Color rmsPaint, boolean gridLines, boolean rms) {
    super(width, height);
  }
}
