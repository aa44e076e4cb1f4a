/*
 * Maps an integer range onto a 0–100 slider with quarter-point labels, using integer arithmetic in
 * both directions.
 */
package audio;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

public class IntParameter extends ViewParameter {
  IntParameter(Integer dvalue, Integer low, Integer high) {
    // Multiplying before dividing keeps precision, but the result still truncates: a default of 5
    // in 0–8 gives 500/8 = 62.
    control = new JSlider(JSlider.HORIZONTAL, 0, 100, (dvalue-low)*100/(high-low));
    Hashtable<Integer, JLabel> labels = new Hashtable<>();
    labels.put(0, new JLabel(Integer.toString(low)));
    labels.put(25, new JLabel(Integer.toString(low + (high-low)/4)));
    labels.put(50, new JLabel(Integer.toString(low + (high-low)/2)));
    labels.put(75, new JLabel(Integer.toString(low + 3*(high-low)/4)));
    labels.put(100, new JLabel(Integer.toString(high)));
    control.setLabelTable(labels);

    defaultValue = dvalue;
    min = low;
    max = high;
  }

  void reset() {control.setValue((defaultValue-min)*100/(max-min));}
  JComponent getControl() {return control;}
  /**
   * Position 62 in 0–8 reads back as 496/100 = 4, so the default is not always recovered exactly.
   */
  Object getValue() {return control.getValue()*(max-min)/100+min;}

  Integer defaultValue, min, max;
  JSlider control;
}
