/*
 * Builds a wizard dialog whose dialog area is first created by the standard WizardDialog code and
 * then given the shared YIM background color before it is returned.
 */
package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The LorrotorWizardDialog is a custom {@link WizardDialog}
 * for setting custom colors
 */

public class LorrotorWizardDialog extends WizardDialog {

  public LorrotorWizardDialog(final Shell shell, final IWizard wizard) {
    super(shell, wizard);
  }

  protected Control createDialogArea(final Composite parent) {
      final Control result = super.createDialogArea(parent);
      result.setBackground(YIMUI.getBgColor());
      return result;
  }
}
