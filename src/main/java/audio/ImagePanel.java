/*
 * Shows an image loaded from a URL, stretched to fill the panel. When no image has loaded, it
 * shows a placeholder with the alt text word-wrapped and centered in white 30-point type. The
 * placeholder is rendered into origImg on the first paint and reused after that. setText clears it
 * so the next paint rebuilds it, and resizing triggers a repaint.
 */
package audio;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ComponentListener {
  public ImagePanel(URL image) {
    this(image, "Empty Image");
  }

  public ImagePanel(URL image, String alt) {
    altText = alt;
    setImage(image);
    addComponentListener(this);
  }

  public URL getImage() {return url;}
  /**
   * A null URL, or one ImageIO cannot decode, leaves origImg and url unchanged. Any exception
   * prints a stack trace and ends the process with status 1.
   */
  public void setImage(URL image) {
    try {
      if (image != null) {
        BufferedImage img = ImageIO.read(image);
        if (img == null)
          System.err.println("INFO: Image file "+image+" is not readable as a GIF, JPG, or PNG");
        else {
          System.err.println("INFO: Successfully read "+image);
          origImg = img;
          url = image;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void update() {
    if (isVisible())
      repaint();
  }

  protected void paintComponent(Graphics graphics) {
    if (origImg == null) {
      // The placeholder takes the inner size at first paint; later resizes only rescale it in
      // drawImage, because origImg is no longer null.
      int w = getWidth()-getInsets().left-getInsets().right;
      int h = getHeight()-getInsets().top-getInsets().bottom;
      origImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D gr = origImg.createGraphics();
      // draw text in 30pt
      gr.setFont(new Font("Dialog", Font.PLAIN , 30));
      FontMetrics m = gr.getFontMetrics(gr.getFont());
      gr.setColor(new Color(255, 255, 255));
      String[] ws = altText.split("\\s+");
      StringBuilder line = new StringBuilder();
      ArrayList<String> a = new ArrayList<>();
      int width = 0;
      for (int i = 0; i < ws.length; i++) {
        // Greedy wrap: a word that would push the line past w closes the current line and starts a
        // new one.
        if (width + m.stringWidth(ws[i]) > w) {
          a.add(line.toString());
          width = 0;
          line = new StringBuilder();
        }
        // The separating space is counted only between words on a line, never before the first
        // word.
        if (!line.toString().equals("")) {
          line.append(" ");
          width += m.stringWidth(" ");
        }
        line.append(ws[i]);
        width += m.stringWidth(ws[i]);
      }
      a.add(line.toString());
      // The block is centered vertically around h/2. For example, 3 lines of height 40 in h = 300
      // put the baselines at 90, 130 and 170.
      int sh = a.size()*m.getHeight();
      for (int i = 0; i < a.size(); i++) {
        gr.drawString(a.get(i), (w-m.stringWidth(a.get(i)))/2, h/2-sh/2+i*m.getHeight());
      }
    }

    Graphics2D g = (Graphics2D)graphics;
    int xm = getWidth(), ym = getHeight();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.clearRect(0, 0, xm, ym);
    // The image is stretched to the full component size, ignoring insets and aspect ratio;
    // transparent pixels show the gray background.
    g.drawImage(origImg, 0, 0, xm, ym, new Color(127, 127, 127), null); // Gray background
  }

  @Override
  public void componentResized(ComponentEvent e) {
    if (isVisible())
      repaint();
  }

  @Override public void componentHidden(ComponentEvent e) {}
  @Override public void componentMoved(ComponentEvent e) {}
  @Override public void componentShown(ComponentEvent e) {}

  public String getText() {return altText;}
  public void setText(String s) {
    altText = s;
    // Only the placeholder depends on the text, so a loaded image is kept as it is.
    if (url == null) {
      origImg = null;
      revalidate();
      repaint();
    }
  }

  BufferedImage origImg;
  URL url;
  String altText;
}
