/*
 * Builds a JFace dialog that tells the user how many days are left on the account and offers a
 * link to extend it, plus a single OK button. The constructor only stores the user, day count and
 * configuration. They are read when the dialog area is built and, for the configuration, again
 * each time the link is clicked, which opens the configured account extension URI in a browser.
 */
package com.lorrotor.yim.ui.rcp.dialogs;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.User;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;

import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog for the main window, indicating that the user account will expire in
 * a few days.
 */
public class ExpireDialog extends Dialog {

  /**
   * Read only inside the link listener, so the extension URI is looked up at click time, not when
   * the dialog opens.
   */
  private final ILorrotorConfiguration config;
  private final User user;
  private final int remainingDays;

  /**
   * Creates a new instance, setting the dialog up.
   * @param parentShell the shell
   * @param user the user bean
   * @param remainingDays remaining number of days
   * @param config the configuration
   */
  public ExpireDialog(final Shell parentShell, final User user, final int remainingDays, 
      final ILorrotorConfiguration config) 
  {
    super(parentShell);
    this.user = user;
    this.remainingDays = remainingDays;
    this.config = config;
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    getShell().setText("Lorrotor Account Notification");

    final Composite result = new Composite(parent, SWT.NONE);
    result.setLayout(new GridLayout());

    final Label msgLabel = new Label(result, SWT.NONE);
    // {0} takes the user ID and {1} the day count; with ID "u1" and 3 days the text reads "Your
    // account <u1> is about to expire in 3 days.", and MessageFormat applies locale number
    // formatting, so 1200 shows as "1,200" in an English locale.
    String msgLabelText = "Your account <{0}> is about to expire in {1} days.";
    msgLabelText = MessageFormat.format(msgLabelText, new Object[] { 
        user.getUserId(), remainingDays });
    msgLabel.setText(msgLabelText);

    final Link extendAccountLink = new Link(result, SWT.NONE);
    extendAccountLink.setText("<a>Extend your account.</a>");
    extendAccountLink.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        URI recoveryURI = config.getAccountExtensionRequestURI();
        // The URI is handed over as a string, with the dialog's shell as parent.
        BrowserUtil.openLink(recoveryURI.toString(), getShell());
      }
    });

    msgLabel.setFocus();
    return result;
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // As the default button, OK also responds to Enter, and pressing it closes the dialog with
    // OK_ID.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
  }
}
