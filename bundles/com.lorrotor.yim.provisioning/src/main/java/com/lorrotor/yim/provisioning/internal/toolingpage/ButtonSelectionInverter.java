/*
 * Reverts a check button's selection by toggling it through the button's display with syncExec. It
 * is passed as the deny callback of IComponentModifier.modify, so a refused change puts the
 * checkbox back.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;

public class ButtonSelectionInverter implements IRunnableWithProgress {
  private final Button button;

  public ButtonSelectionInverter(Button button) {
    this.button = button;
  }

  @Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    button.getDisplay().syncExec(new Runnable() {
      @Override
      public void run() {
        // The listener has already applied the click to the selection, so inverting it restores
        // the previous state.
        button.setSelection(!button.getSelection());
      }
    });
  }
}
