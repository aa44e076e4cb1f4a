package audio.image;

import java.awt.image.BufferedImage;

/*
 * Base of the pre-computed images that the views draw: an RGB image, plus the colour maps and
 * the lookup into them that the spectrum and transcript images share.
 */
public abstract class AudioImage extends BufferedImage {
  protected AudioImage(int width, int height) {
    // A view may be 0 wide or high before layout, but a BufferedImage needs at least one pixel.
    super(Math.max(width, 1), Math.max(height, 1), TYPE_INT_RGB);
  }

  /*
   * Map a value in 0..1 to an RGB colour, interpolating between the rows of the map (row 0 for
   * 0, the last row for 1); values outside 0..1 take the end rows.
   */
  static int toRGB(float[][] map, float v) {
    float x = Math.max(0, Math.min(1, v)) * (map.length - 1);
    int i = (int)x, j = Math.min(i + 1, map.length - 1);
    float f = x - i;
    int rgb = 0;
    for (int c = 0; c < 3; c++)
      rgb = (rgb << 8) | Math.round(map[i][c] + f * (map[j][c] - map[i][c]));
    return rgb;
  }

  // Rows of r, g, b from 0 to 255, low values first.
  public static final float[][] JET_COLOR_MAP = {
    {0, 0, 128}, {0, 0, 255}, {0, 128, 255}, {0, 255, 255}, {128, 255, 128},
    {255, 255, 0}, {255, 128, 0}, {255, 0, 0}, {128, 0, 0}   // Dark blue through cyan and yellow to dark red
  };
  public static final float[][] FIRE_COLOR_MAP = {
    {0, 0, 0}, {128, 0, 0}, {255, 0, 0}, {255, 128, 0}, {255, 255, 0}, {255, 255, 255}   // Black through red and yellow to white
  };
  public static final float[][] RYB_COLOR_MAP = {
    {255, 0, 0}, {255, 128, 0}, {255, 255, 0}, {128, 128, 128}, {0, 0, 255}   // Red through yellow to blue
  };
}
