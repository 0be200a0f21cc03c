/*
 * Login panel that switches between two pages held in a StackComposite: an identity provider
 * chooser while logged out and a logout link while logged in. The constructors build nothing.
 * createUI must be called once after construction, and setLoginButton before it, because the
 * LOGGED_OUT creator passes whatever the field holds when it runs. createUI also registers a login
 * listener and records its removal in disposables, which dispose runs before the widgets go away.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.client.common.ui.StackComposite;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.identity.IdentityProviderChooser;
import com.lorrotor.yim.ui.base.internal.views.template.UIUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class LoginComposite extends Composite {

  /**
   * These keys link each control creator to the page that refreshLoginState shows.
   */
  private final static String LOGGED_IN = "LOGGED_IN";
  private final static String LOGGED_OUT = "LOGGED_OUT";

  /**
   * Holds cleanup work that runs on dispose; createUI adds the removal of its login listener here.
   */
  private final Disposables disposables = new Disposables();

  private StackComposite stackComposite;

  /**
   * This is null unless setLoginButton was called. It is passed unchanged to
   * IdentityProviderChooser.
   */
  private Button loginButton;

  /**
   * @param parent the parent
   * @param showMessage Ignored.
   */
  public LoginComposite(Composite parent, boolean showMessage) {
    // The message is controlled only by the argument of createUI.
    super(parent, SWT.NONE);
  }

  public LoginComposite(Composite parent) {
    super(parent, SWT.NONE);
  }

  public void setLoginButton(Button loginButton) {
    this.loginButton = loginButton;
  }

  /**
   * Create required controls.
   *
   * @param showMessage whether to show the credentials message above the login controls
   */
  public void createUI(boolean showMessage) {
    // Zero margins and spacing let the optional message and the page stack sit flush against the
    // edges.
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.verticalSpacing = 0;
    setLayout(gridLayout);

    if (showMessage) {
      createMessage();
    }

    Map<String, IControlsCreator> creators = new HashMap<String, IControlsCreator>();
    creators.put(LOGGED_OUT, new IControlsCreator() {

      @Override
      public void createControls(Composite parent) {
        parent.setLayout(new FillLayout());
        new IdentityProviderChooser(parent, loginButton);
      }

    });
    creators.put(LOGGED_IN, new IControlsCreator() {

      @Override
      public void createControls(Composite parent) {
        createLoggedInMessageControls(parent);
      }
    });

    stackComposite = new StackComposite(this, SWT.NONE, creators);
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    // The stack keeps a height of at least 100 pixels when the grabbing grid layout shrinks it.
    layoutData.minimumHeight = 100;
    stackComposite.setLayoutData(layoutData);

    // The first page is chosen from the current state before the listener exists. Later changes
    // arrive through the listener.
    refreshLoginState();

    final ILoginListener listener = new ILoginListener() {

      @Override
      public void stateChanged(final boolean isLoggedIn) {
        // Once the composite is disposed, nothing is scheduled. refreshLoginState checks again,
        // since the runnable runs later.
        if (isDisposed())
          return;

        // The isLoggedIn argument is ignored. The refresh runs on the UI thread and reads the
        // state from the login manager again.
        getDisplay().asyncExec(new Runnable() {

          @Override
          public void run() {
            refreshLoginState();
          }
        });
      }
    };
    YimPlugin.getLoginManager().addLoginListener(listener);
    disposables.add(new IDisposable() {

      @Override
      public void dispose() {
        YimPlugin.getLoginManager().removeLoginListener(listener);
      }
    });
  }

  @Override
  public void dispose() {
    // The listener is removed before the widgets are disposed, so no further refreshes are queued
    // for this composite.
    disposables.dispose();
    super.dispose();
  }

  private void refreshLoginState() {
    // stackComposite is null until createUI runs, so an earlier call does nothing.
    if (stackComposite == null || stackComposite.isDisposed()) {
      return;
    }

    if (YimPlugin.getLoginManager().isLoggedIn()) {
      stackComposite.show(LOGGED_IN);
    } else {
      stackComposite.show(LOGGED_OUT);
    }
  }

  private void createLoggedInMessageControls(Composite parent) {
    parent.setLayout(new GridLayout(1, false));

    Link logoutLink = new Link(parent, SWT.NONE);
    logoutLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
    logoutLink.setText("Already logged in (<a>logout</a>)");
    logoutLink.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // This only logs out. The switch to the logged-out page comes through the login listener.
        YimPlugin.getLoginManager().logout();
      }
    });
  }

  private Label createMessage() {
    // This is a two-column row with wrapping text on the left and the login image on the right.
    Composite result = new Composite(this, SWT.NONE);
    result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    result.setBackground(getBackground());

    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginLeft = 5;
    result.setLayout(gridLayout);

    Label label = new Label(result, SWT.WRAP);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).indent(0, 8).grab(true, true).applyTo(label);
    label.setBackground(getBackground());

    // The message names the operating-system account whose credentials will be stored.
    String userName = System.getProperty("user.name");
    StringBuilder msg = new StringBuilder();
    msg.append("These credentials will be stored on this computer under the user '")
    .append(userName).append("'.\n");
    if(isForceLogin()) {
      msg.append("Authentication is required to use the Lorrotor Launcher.");
    } else {
      msg.append("Authentication is required to access shared (non-OpenSource) profiles.");
    }
    label.setText(msg.toString());

    Label image = new Label(result, SWT.NONE);
    image.setImage(UIImages.getImage("WIZ_LOGIN"));
    image.setLayoutData(new GridData(3));
    image.setBackground(getBackground());
    UIUtil.replaceBackgroundColor(result.getBackground(), UIPlugin.getBgColor(), result);

    return label;
  }

  /**
   * When the configuration cannot be reached because the client is offline, the softer wording is
   * shown.
   */
  private boolean isForceLogin() {
    try
    {
      return YimPlugin.getOperationManager().getMonsoon()
          .getConfiguration().getForceLogin();
    } catch (OfflineException e) {}
    return false;
  }
}
