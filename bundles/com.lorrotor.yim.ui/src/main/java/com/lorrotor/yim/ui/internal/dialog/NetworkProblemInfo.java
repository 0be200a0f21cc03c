/*
 * Shows a network error message dialog with Retry and Cancel buttons and a link that opens the
 * network settings preference page. The link's handler loads the page class by name on first use
 * and keeps it in the static networkSettingsPageClass field for later clicks. When the caller
 * passes allowRetry as false, Retry is disabled after the buttons are built and focus moves to
 * Cancel.
 */
package com.lorrotor.yim.ui.internal.dialog;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.actions.OpenPreferencePage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class NetworkProblemInfo extends MessageDialog {
  
  /**
   * MessageDialog gives each button the index of its label as its id, so these values follow the
   * order of the label array in the constructor.
   */
  private final static int RETRY_BUTTON = 0;
  private final static int CANCEL_BUTTON = 1;

  private final boolean allowRetry;
  
  public NetworkProblemInfo(final Shell shell, final boolean allowRetry) {
    super(shell,
          UITexts.networkProblemInfo_title,
          null,
          UITexts.networkProblemInfo_message,
          MessageDialog.ERROR,
          new String[] {
            IDialogConstants.RETRY_LABEL,
            IDialogConstants.CANCEL_LABEL
          },
          RETRY_BUTTON
         );
    this.allowRetry = allowRetry;
  }

  /**
   * @see MessageDialog#createMessageArea(Composite)
   */
  protected Control createMessageArea(final Composite parent) {
    Composite result = (Composite)super.createMessageArea(parent);
    // An invisible label that takes up a layout cell ahead of the link.
    Label placeHolder = new Label(result, SWT.NONE);
    placeHolder.setVisible(false);
    Link link = new Link(result, SWT.NONE);
    link.setText(UITexts.networkProblemInfo_proxySettings);
    link.setToolTipText(UITexts.networkProblemInfo_proxyPrefs);
    link.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent event) {
        Class pageClass = networkSettingsPageClass;
        if(pageClass == null) {
          try {
            // The page id is the class's fully qualified name; a missing class is rethrown as
            // NoClassDefFoundError.
            pageClass = Class.forName("com.lorrotor.yim.ui.internal.preferences.NetworkSettingsPP");
          } catch( ClassNotFoundException cnfEx ) {
            throw new NoClassDefFoundError( cnfEx.getMessage() );
          }
          networkSettingsPageClass = pageClass;
        }
        String pageId = pageClass.getName();
        new OpenPreferencePage( parent.getShell(), pageId ).run();
      }
    });
    return result;
  }
  
  /**
   * @see MessageDialog#createButtonsForButtonBar(Composite)
   */
  protected void createButtonsForButtonBar(final Composite parent) {
    super.createButtonsForButtonBar( parent );
    if(!allowRetry) {
      // Retry is the default button passed to the constructor, so focus is moved to Cancel
      // explicitly.
      getButton( RETRY_BUTTON ).setEnabled( allowRetry );
      getButton( CANCEL_BUTTON ).setFocus();
    }
  }
  
  static Class networkSettingsPageClass;
}
