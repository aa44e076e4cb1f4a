package audio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wraps a Color in a clickable swatch-and-hue-strip panel; the picked color lives in the inner
 * panel's color field, so reset and getValue go through it.
 */
public class ColorParameter extends ViewParameter {

  public class ColorPickerPanel extends JPanel implements MouseListener {
    public ColorPickerPanel (Color def) {
      color = def;
      setPreferredSize(new Dimension(200, 50));
      setMinimumSize(new Dimension(100, 25));
      setMaximumSize(new Dimension(600, 50));
      addMouseListener(this);
    }

    /**
     * Builds a one-pixel-high hue strip that the texture tiles vertically. Width is the panel
     * width minus the square swatch (height h) and one pixel, but at least one pixel when the
     * panel is narrower than it is tall.
     */
    private TexturePaint initializeSliderPaint() {
      int h = getHeight();
      int w = Math.max(getWidth() - h - 1, 1);

      int[] i = new int[w]; // Only need one row to define the paint
      // Create the colors for the slider paint
      for (int x = 0; x < w; x++) {
        // Hue runs from 1 at the left edge down toward 0 at the right; with w = 100, x = 25 gives
        // hue 0.75.
        float hue = 1-(float)x/w;
        i[x] = Color.HSBtoRGB(hue, 1f, 1f);
      }
      // Define and return the slider paint
      BufferedImage bi = new BufferedImage(w, 1, BufferedImage.TYPE_INT_RGB);
      bi.getRaster().setDataElements(0, 0, w, 1, i);
      return new TexturePaint(bi, new Rectangle(0, 0, w, 1));
    }

    @Override
    public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;

      // Rebuilt on every paint so the strip tracks the current width after a resize.
      sliderPaint = initializeSliderPaint();

      int h = getHeight()-1;
      // Fill in the color at the left of the panel
      g2.setColor(color);
      g2.fillRect(0, 0, h, h);
      // Outline the color swatch
      g2.setColor(Color.BLACK);
      g2.drawRect(0, 0, h, h);
      // Draw the slider area
      g2.setPaint(sliderPaint);
      g2.fillRect(h+2, 0, getWidth()-(h+2), h);
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    /**
     * Samples whatever is on screen under the pointer, so clicking the swatch or outside the strip
     * also yields a color; if the screen can't be read the old color stays.
     */
    public void mouseClicked(MouseEvent e) {
      Point p = e.getLocationOnScreen();
      try {
        color = (new Robot()).getPixelColor(p.x, p.y);
      } catch (Exception ex) {}
      repaint();
    }

    Color[] paletteColors = new Color[16];
    Random random = new Random();
    TexturePaint sliderPaint;
    Color color;
  }

  ColorParameter(Color dValue) {
    control = new ColorPickerPanel(dValue);
    defaultValue = dValue;
  }

  /**
   * Sets the field directly without repainting, so the swatch shows the old color until the next
   * paint.
   */
  void reset() {control.color = defaultValue;}
  JComponent getControl() {return control;}
  Object getValue() {return control.color;}

  Color defaultValue;
  ColorPickerPanel control;
}
