/*
 * Shared contract: restore default, supply Swing control, report current value.
 */
package audio;

import javax.swing.JComponent;

public abstract class ViewParameter {
  ViewParameter() {}

  abstract void reset();
  abstract JComponent getControl();
  abstract Object getValue();
}
