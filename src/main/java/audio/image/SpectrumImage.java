package audio.image;

// SKELETON (issue 5)
public class SpectrumImage extends AudioImage {
  public SpectrumImage(short[] audio, float fps, int width, int height, int displayStart, int displayEnd,
                       int window, float contrast, float preemphasis, boolean color, float[][] colorMap) {
    super(width, height);
  }
}
