package audio.image;

import org.jtransforms.fft.DoubleFFT_1D;

/*
 * A spectrogram of the displayed range: one column a pixel, 0 Hz at the bottom and fps/2 at the
 * top.
 */
public class SpectrumImage extends AudioImage {
  public SpectrumImage(short[] audio, float fps, int width, int height, int displayStart, int displayEnd,
                       int window, float contrast, float preemphasis, boolean color, float[][] colorMap) {
    super(width, height);
    int w = getWidth(), h = getHeight(), bins = window / 2 + 1;
    float[][] level = new float[w][h];
    float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
    double[] frame = new double[window];
    DoubleFFT_1D fft = new DoubleFFT_1D(window);

    for (int x = 0; x < w; x++) {
      // The window is centred on the middle of the column's samples; samples outside the buffer
      // count as 0.
      int c = displayStart + (int)((x + 0.5) * (displayEnd - displayStart) / w) - window / 2;
      for (int i = 0; i < window; i++) {
        double s = sample(audio, c + i) - preemphasis * sample(audio, c + i - 1);
        frame[i] = s * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (window - 1)));   // Hamming
      }
      // realForward packs Re[0], Re[window/2], then Re[k], Im[k] for 0 < k < window/2.
      fft.realForward(frame);
      for (int y = 0; y < h; y++) {
        // Row y from the bottom takes the loudest of the bins that fall in it.
        int lo = y * bins / h, hi = Math.max((y + 1) * bins / h, lo + 1);
        double p = 0;
        for (int k = lo; k < hi; k++) {
          double re = k == window / 2 ? frame[1] : frame[2 * k];
          double im = k == 0 || k == window / 2 ? 0 : frame[2 * k + 1];
          p = Math.max(p, re * re + im * im);
        }
        float l = (float)Math.log(1 + p);
        level[x][h - 1 - y] = l;
        min = Math.min(min, l);
        max = Math.max(max, l);
      }
    }

    // The log power is normalised to 0..1 over the image and raised to the power 1/contrast:
    // a contrast below 1 darkens the weaker parts, so the strong ones stand out, and above 1
    // brightens them.
    for (int x = 0; x < w; x++)
      for (int y = 0; y < h; y++) {
        float v = (float)Math.pow((level[x][y] - min) / (max > min ? max - min : 1), 1 / contrast);
        int grey = Math.round(v * 255);
        setRGB(x, y, color ? toRGB(colorMap, v) : grey << 16 | grey << 8 | grey);
      }
  }

  private static double sample(short[] audio, int i) {
    return i >= 0 && i < audio.length ? audio[i] : 0;
  }
}
