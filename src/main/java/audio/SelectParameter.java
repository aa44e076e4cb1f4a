/*
 * Wraps a combo box of strings; the default is an index, and getValue returns the selected string
 * itself.
 */
package audio;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SelectParameter extends ViewParameter {
  SelectParameter(int dIndex, String[] values) {
    control = new JComboBox<>(values);
    defaultValue = dIndex;
    // This applies the default right away, so dIndex must be a valid index into values.
    reset();
  }

  void reset() {control.setSelectedIndex(defaultValue);}
  JComponent getControl() {return control;}
  Object getValue() {return control.getSelectedItem();}

  int defaultValue;
  JComboBox control;
}
