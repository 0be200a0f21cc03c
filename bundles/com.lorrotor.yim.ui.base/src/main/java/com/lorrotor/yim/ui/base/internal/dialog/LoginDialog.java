package com.lorrotor.yim.ui.base.internal.dialog;

import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.views.scenario.LoginComposite;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that hosts a LoginComposite and closes itself once the login manager reports a successful
 * login.
 */
public class LoginDialog extends TrayDialog {

	private LoginComposite loginComposite;
	private ILoginListener loginListener;

	public LoginDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected Control createContents(Composite parent) {
		final Control result = super.createContents(parent);
		// Runs after super.createContents, which has already built the dialog area and the button
		// bar, so loginComposite exists and already has its login button.
		loginComposite.createUI(true);
		return result;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		loginComposite = new LoginComposite(parent);
		loginComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		getShell().setText("Lorrotor Login");

		loginListener = new ILoginListener() {
			
			@Override
			public void stateChanged(boolean isLoggedIn) {
				if (isLoggedIn) {
					// Closing is deferred to the display thread. This also keeps
					// removeLoginListener in close() from running while the manager is still
					// notifying listeners.
					getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							close();	
						}
					});
				}
			}
		};
		YimPlugin.getLoginManager().addLoginListener(loginListener);
		
		return loginComposite;
	}

	@Override
	public boolean close() {
		// Cancel, the window close box and a successful login all end here, so the listener is
		// always unregistered.
		YimPlugin.getLoginManager().removeLoginListener(loginListener);
		return super.close();
	}

	/**
	 * Creates Cancel and Login button in this dialog's button bar.
	 * <p>
	 * Note that the parent's layout is assumed to be a <code>GridLayout</code>
	 * and the number of columns in this layout is incremented. Subclasses may
	 * replace to configure the button bar differently.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite to contain the buttons
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Id 1 is the JFace cancel id, so this button closes the dialog through cancelPressed.
		createButton(parent, 1, "Cancel", false);
		// Id -1 matches no standard id, so pressing Login never closes the dialog by itself. The
		// composite handles the button's action.
		final Button loginButton = createButton(parent, -1, "Login", false);
		loginComposite.setLoginButton(loginButton);
	}

}
