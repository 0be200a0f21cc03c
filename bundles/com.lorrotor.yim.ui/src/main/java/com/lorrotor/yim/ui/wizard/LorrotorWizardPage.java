package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.util.DefaultStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The LorrotorWizardPage is a custom {@link WizardPage} to support drawing of
 * the validation status. It is used as parent of pages for YIM wizards.
 */

public abstract class LorrotorWizardPage extends WizardPage {

  private IStatus currentStatus;
  private boolean pageVisible = false;

  public LorrotorWizardPage(final String pageName) {
    super(pageName);
    this.currentStatus = new DefaultStatus();
  }

  /**
   * The status must not be null. Only an ERROR severity blocks completion. Messages reach the
   * status line only while the page is visible, so a hidden page keeps its state without showing
   * it.
   */
  protected void updateStatus(final IStatus status) {
    this.currentStatus = status;
    setPageComplete(!status.matches(IStatus.ERROR));
    if (this.pageVisible) {
      applyToStatusLine(status);
    }
  }

  /**
   * Override hook to implement validation
   *
   * @return the resulting status to update the page with
   */
  protected abstract IStatus validate();

  @Override
  public void setVisible(final boolean visible) {
    super.setVisible(visible);
    // Set before validating below, so the resulting status is shown when the page appears.
    this.pageVisible = visible;

    if (visible && this.currentStatus.matches(IStatus.ERROR)) {
      // needed for showing the validation error for switching to another page
      this.currentStatus = new DefaultStatus();
      ((DefaultStatus) this.currentStatus).setError("");
    }

    // A null result keeps the current status unchanged.
    final IStatus validationResult = validate();
    if (validationResult != null) {
      updateStatus(validationResult);
    }
  }

  /**
   * Empty messages become null so no blank text is shown. Any severity not handled above, such as
   * ERROR, shows as an error and clears the normal message.
   */
  private void applyToStatusLine(final IStatus status) {
    String message = status.getMessage();
    switch (status.getSeverity()) {
    case IStatus.OK:
      if ("".equals(message)) {
        message = null;
      }
      setMessage(message, IMessageProvider.NONE);
      setErrorMessage(null);
      break;

    case IStatus.WARNING:
      setMessage(message, IMessageProvider.WARNING);
      setErrorMessage(null);
      break;

    case IStatus.INFO:
      setMessage(message, IMessageProvider.INFORMATION);
      setErrorMessage(null);
      break;

    default:
      if ("".equals(message)) {
        message = null;
      }
      setMessage(null);
      setErrorMessage(message);
      break;
    }
  }
}
