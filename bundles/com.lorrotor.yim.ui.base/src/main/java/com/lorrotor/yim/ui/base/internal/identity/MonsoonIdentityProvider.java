/*
 * Provides the Monsoon login form, with user ID and password fields, a login button and links to
 * create or recover an account. A login click encrypts the user ID and password into one string
 * and passes it to every registered TryLoginListener. IdentityProviderChooser registers such a
 * listener and decrypts the string back into credentials. The form either creates its own login
 * button or reuses one supplied by the caller, and the grid layout and tab order change to match.
 */
package com.lorrotor.yim.ui.base.internal.identity;

import com.lorrotor.lib.Crypt;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.identity.IIdentityErrorHandler;
import com.lorrotor.yim.ui.base.identity.IIdentityProvider;
import com.lorrotor.yim.ui.base.identity.TryLoginListener;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MonsoonIdentityProvider implements IIdentityProvider {
	
	/**
	 * Listeners are notified in the order they were added.
	 */
	private List<TryLoginListener> listeners = new ArrayList<TryLoginListener>();

	/**
	 * Fetched once, when the provider instance is created, and later used to read the account link
	 * configuration.
	 */
	final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
	
	public void addTryLoginListener(final TryLoginListener listener) {
		listeners.add(listener);
	}

	public void removeTryLoginListener(final TryLoginListener listener) {
		listeners.remove(listener);
	}
	
	private void login(final String userId, final String passwd, final boolean saveData) {
		for (final TryLoginListener each : listeners) {
			// The only caller passes false for saveData, so IdentityProviderChooser's listener
			// clears any stored data for this provider.
			each.tryLogin(Crypt.encrypt(new String[] {userId, passwd}), saveData);
		}
	}
	
	@Override
	public void setErrorHandler(final IIdentityErrorHandler handler) {
		// ignore
	}
	
	public Control createUI(final Composite parent, final Button loginButton, final String savedData) {
		final Composite composite = new Composite(parent, 0);		

		final Label userLbl = new Label(composite, SWT.NONE);
		userLbl.setText("User ID:");
		final Text userId = new Text(composite, SWT.BORDER);

		final Button loginBtn;
		// With no button supplied, a button is created in the composite right after the user
		// field, so it takes the third column of the first row.
		if (loginButton == null) {
			loginBtn = new Button(composite, SWT.PUSH);
			loginBtn.setText("Login");
		} else {
			loginBtn = loginButton;
		}

		final Label passLbl = new Label(composite, SWT.NONE);
		passLbl.setText("Password:");
		final Text passwd = new Text(composite, SWT.PASSWORD | SWT.BORDER);

		final Composite bottom = new Composite(composite, SWT.NONE);
		addAccountLinks(bottom);
		
		bottom.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.create());
		
		// Clicking the button and pressing Enter in the password field, which fires
		// widgetDefaultSelected, both take the fields' current text and start a login.
		final SelectionListener loginTrigger = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				doLogin();
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				doLogin();
			}

			private void doLogin() {
				MonsoonIdentityProvider.this.login(userId.getText(), passwd.getText(), false);
			}
		};
		loginBtn.addSelectionListener(loginTrigger);
		passwd.addSelectionListener(loginTrigger);

		/* reorder tab sequence */
		if (loginBtn.getParent() == userId.getParent()) {
			composite.setTabList(new Control[] { userId, passwd, loginBtn, bottom });
		} else {
			composite.setTabList(new Control[] { userId, passwd, bottom });
		}
		
		// The grid fills in creation order. With 3 columns, row 1 is the user label, the user
		// field and the button spanning two rows, row 2 is the password label and field, and the
		// link row spans all 3.
		if (loginButton == null) {
			
		
			/* apply layout data */
			GridLayoutFactory.swtDefaults().numColumns(3).applyTo(composite);
			
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(userLbl);
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(passLbl);
			
			GridDataFactory.swtDefaults()
				.span(1, 2)
				.grab(false, false)
				.align(SWT.CENTER, SWT.CENTER)
				.applyTo(loginBtn);
			
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(userId);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(passwd);
			
			GridDataFactory.fillDefaults()
				.span(3, 1)
				.grab(true, true)
				.align(SWT.FILL, SWT.BOTTOM)
				.applyTo(bottom);
		} else {
			/* apply layout data */
			GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
			
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(userLbl);
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(passLbl);
			
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(userId);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(passwd);
			
			GridDataFactory.fillDefaults()
				.span(2, 1)
				.grab(true, true)
				.align(SWT.FILL, SWT.BOTTOM)
				.applyTo(bottom);
		}
		
		return composite;
	}
	
	private void addAccountLinks(final Composite bottom) {
		// When the configuration cannot be read because the client is offline, no links are added
		// and the bottom composite stays empty.
		final ILorrotorConfiguration configuration;
		try {
			configuration = monsoon.getConfiguration();
		} catch (final OfflineException e1) {
			return;
		}
		
		final Link createAccount = new Link(bottom, SWT.NONE);
		createAccount.setText("<a>Create account</a>");
		createAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Each link reads its URI from the configuration at click time and opens it in the
				// external browser with the link's shell.
				openInExternalBrowser(configuration.getAccountCreationURI(), createAccount.getShell());
			}
		});

		final Link recoverAccount = new Link(bottom, SWT.NONE);
		recoverAccount.setText("<a>Recover password</a>");
		recoverAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				openInExternalBrowser(configuration.getAccountRecoveryURI(), recoverAccount.getShell());
			}
		});
	}

	private void openInExternalBrowser(final URI uri, final Shell shell) {
		BrowserUtil.openLink(uri.toString(), shell);
	}

	
	
	/**
	 * Runs the form on its own in a new display and shell, with no supplied button, so the
	 * 3-column layout with its own button is used. It loops until the shell is closed.
	 */
	public static void main(final String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		new MonsoonIdentityProvider().createUI(shell, null, "");
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	
}
