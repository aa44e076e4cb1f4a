/*
 * Maps a float range onto a 0–100 slider with five evenly spaced value labels, and converts the
 * slider position back to a float when read.
 */
package audio;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

public class FloatParameter extends ViewParameter {
  FloatParameter(Float dValue, Float low, Float high) {
    // The start position is the default's fraction of the range times 100, truncated: a default of
    // 0.38 in 0.01–2.0 gives 18.59, so 18.
    control = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)((dValue-low)/(high-low)*100));
    Hashtable<Integer, JLabel> labels = new Hashtable<>();
    labels.put(0, new JLabel(Float.toString(low)));
    labels.put(25, new JLabel(Float.toString(low + (high-low)*0.25f)));
    labels.put(50, new JLabel(Float.toString(low + (high-low)*0.5f)));
    labels.put(75, new JLabel(Float.toString(low + (high-low)*0.75f)));
    labels.put(100, new JLabel(Float.toString(high)));
    control.setLabelTable(labels);
    control.setPaintTicks(true);
    control.setPaintLabels(true);

    defaultValue = dValue;
    min = low;
    max = high;
  }

  void reset() {control.setValue((int)((defaultValue-min)/(max-min)*100));}
  JComponent getControl() {return control;}
  /**
   * This reverses the mapping, so truncation is not undone: position 18 reads back as 0.01 + 0.18
   * × 1.99 = 0.3682.
   */
  Object getValue() {return control.getValue()/100.0f*(max-min)+min;}

  Float defaultValue, min, max;
  JSlider control;
}
