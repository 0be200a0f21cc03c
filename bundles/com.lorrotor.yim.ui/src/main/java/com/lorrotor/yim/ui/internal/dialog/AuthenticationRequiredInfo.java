/*
 * Information dialog with OK and Cancel buttons that adds two links below the message. The first
 * link opens a preference page whose id is the name of a class resolved by name on the first click
 * and cached in a static field. The second link opens a fixed subscription web page through
 * BrowserUtil. The links act on their own, independently of which button later closes the dialog.
 */
package com.lorrotor.yim.ui.internal.dialog;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.actions.OpenPreferencePage;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class AuthenticationRequiredInfo extends MessageDialog {
 
  static Class subscriptionPrefPageClassCache;

  public AuthenticationRequiredInfo( final Shell shell ) {
    // No title image is passed, and the trailing index 1 makes Cancel, the second button label,
    // the default button.
    super( shell,
           UITexts.authenticationRequiredInfo_title,
           null,
           UITexts.authenticationRequiredInfo_message,
           INFORMATION,
           new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
           1 );
  }

  protected Control createCustomArea( final Composite parent ) {
    Composite result = new Composite( parent, SWT.NONE );
    result.setLayout( new GridLayout() );
    
    Link checkLink = new Link( result, SWT.NONE );
    // The text is wrapped in an anchor tag because an SWT Link only raises selection events for
    // text inside <a>, so the whole label becomes clickable.
    checkLink.setText( "<a>" +  UITexts.authenticationRequiredInfo_check + "</a>" );
    checkLink.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent event ) {
        Class prefPageClass = subscriptionPrefPageClassCache;
        if( prefPageClass == null ) {
          try {
            prefPageClass = Class.forName(
              "com.lorrotor.yim.ui.internal.preferences.LorrotorSubscriptionPP" );
          } catch( ClassNotFoundException e ) {
            // A missing page class is raised as an error from inside the click handler rather than
            // ignored.
            throw new NoClassDefFoundError( e.getMessage() );
          }
          subscriptionPrefPageClassCache = prefPageClass;
        }
        String pageId = prefPageClass.getName();
        // The parent's shell, captured when the area is built, owns the preference dialog.
        new OpenPreferencePage( parent.getShell(), pageId ).run();
      }
    });
    
    Link refSubLink = new Link( result, SWT.NONE );
    String text = UITexts.authenticationRequiredInfo_refreshSubscription;
    // Unlike the first link, this text is set as is, so it is clickable only if the localized
    // string carries its own anchor tags.
    refSubLink.setText( text );
    refSubLink.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent event ) {
        BrowserUtil.openLink( "http://vendor.example/product/subscribe.html", getShell() );
      }
    });
    return result;
  }
}
