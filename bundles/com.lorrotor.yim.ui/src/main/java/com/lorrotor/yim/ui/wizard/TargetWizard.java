/*
 * Sets up a single-page wizard that edits the install target. The wizard and its TargetWizardPage
 * share one InstallWizardInfo, which the page updates as the path changes. On finish, the info
 * writes its preferences using the wizard's shell and the OperationManager schedule is cleared,
 * both under a busy cursor.
 */
package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The wizard to set the install target
 */

public class TargetWizard extends Wizard implements IPreferenceNames {

  private final InstallWizardInfo info;

  public TargetWizard() {
    super();
    this.setWindowTitle(UITexts.targetWizard_title);
    final String imgKey = "WIZ_INSTALL";
    this.setDefaultPageImageDescriptor(UIImages.getImageDescriptor(imgKey));
    this.info = new InstallWizardInfo(new InstallWizardValidator());
    this.info.setInstallMode(2);
    this.info.setUpdatePlatform(false);
  }

  @Override
  public void addPages() {
    try {
      this.addPage(new TargetWizardPage(this.info));
    } catch (final ClassNotFoundException e) {
      // The page constructor declares ClassNotFoundException, which addPages cannot declare, so
      // sneakyThrow rethrows it unchanged and unwrapped.
      throw TargetWizard.<RuntimeException>sneakyThrow(e);
    }
  }

  @Override
  public void createPageControls(final Composite pageContainer) {
    super.createPageControls(pageContainer);
    pageContainer.setBackground(YIMUI.getBgColor());
  }

  public boolean performFinish() {
    final Runnable operation = new Runnable() {
      public void run() {
        info.writePrefs(getShell());
        OperationManager.getInstance().clearSchedule();
      }
    };

    BusyIndicator.showWhile(getDisplay(), operation);
    // Always returns true, so the dialog closes once the synchronous operation has run.
    return true;
  }

  private Display getDisplay() {
    return getContainer().getShell().getDisplay();
  }

  // rethrows the checked exception unchanged
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is erased, so the original exception propagates as it is. The RuntimeException
    // return type lets callers write throw.
    throw (T) thrown;
  }
}
