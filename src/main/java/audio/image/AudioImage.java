package audio.image;

import java.awt.image.BufferedImage;

// SKELETON (issue 5)
public abstract class AudioImage extends BufferedImage {
  public static final float[][] JET_COLOR_MAP = {{0, 0, 0}}, FIRE_COLOR_MAP = {{0, 0, 0}}, RYB_COLOR_MAP = {{0, 0, 0}};
  protected AudioImage(int width, int height) { super(Math.max(width, 1), Math.max(height, 1), TYPE_INT_RGB); }
}
