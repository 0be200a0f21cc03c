/*
 * Builds a centered login form with user ID and password fields, a login button and a red feedback
 * label, all styled through one FormToolkit. Pressing the button, or Enter in either field, passes
 * the entered text to the listener's tryLogin. An OK status clears the fields and calls
 * showApplication; any other status is shown as an error. Editing either field clears the feedback
 * label.
 */
package com.lorrotor.uilib.login;

import com.lorrotor.lib.StringUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LoginUI {
	
	private static final String CONFIGURATION_ERROR = "It appears you have updated the version of Lorrotor but not migrated the configuration documents.  Access the Lorrotor Setup Utility and use the migration tool provided."; //$NON-NLS-1$
	
	private final ILoginUIListener loginListener;

	public LoginUI(ILoginUIListener loginListener){
		this.loginListener = loginListener;
	}
	
	public void createLoginControl(Composite parent){
		// The toolkit lives as long as the parent, which disposes it when the parent itself is
		// disposed.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		toolkit.adapt(parent);
		parent.setLayout(new GridLayout());
		Composite centered = toolkit.createComposite(parent);
		// The parent gets a one-column grid, so this composite takes the extra space in both
		// directions but stays centered, which keeps the form in the middle.
		centered.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));		
		createLoginControls(toolkit, centered);
	}

	private void createLoginControls(FormToolkit toolkit, Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		Label nameLbl = toolkit.createLabel(parent, "User ID:");
		final Text nameTxt = toolkit.createText(parent, ""); //$NON-NLS-1$
		Label passwordLbl = toolkit.createLabel(parent, "Password:");
		final Text passwordTxt = toolkit.createText(parent, "", SWT.BORDER | SWT.PASSWORD); //$NON-NLS-1$
		Button login = toolkit.createButton(parent, "Login", SWT.PUSH); //$NON-NLS-1$
		final Label feedback = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		feedback.setForeground(feedback.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(nameLbl);
		// A width hint of 200 pixels keeps both text fields equally wide, even though they start
		// out empty.
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(nameTxt);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(passwordLbl);
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(passwordTxt);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.CENTER).applyTo(login);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(feedback);
		
		// One listener serves the button and both fields: widgetDefaultSelected fires on Enter in
		// a text field, and widgetSelected fires on a button click.
		SelectionListener listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				tryLogin();
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				tryLogin();
			}
			
			private void tryLogin() {
				IStatus loginStatus = loginListener.tryLogin(nameTxt.getText(), passwordTxt.getText());
				if (loginStatus.isOK()) {
					// Clearing the fields fires the modify listener, which also blanks the
					// feedback label, so no old error remains.
					nameTxt.setText(""); //$NON-NLS-1$
					passwordTxt.setText(""); //$NON-NLS-1$
					loginListener.showApplication();
				} else {
					String defaultMsg = "User ID and password do not match. Try again."; //$NON-NLS-1$
					String loginStatusMsg = loginStatus.getMessage();
					// A blank status message falls back to the default text; the length of the
					// chosen text then decides where it is shown.
					String errorMsg = StringUtil.looksEmpty(loginStatusMsg) ? defaultMsg : loginStatusMsg;
					// long messages do not fit into the feedback label
					if (errorMsg.length() > 60) {
						// For example, a 61-character message opens this dialog, while one of
						// exactly 60 characters goes to the label.
						MessageBox messageBox = new MessageBox(feedback.getShell(), SWT.ICON_ERROR | SWT.OK);
						messageBox.setText("Lorrotor Configuration Error");
						messageBox.setMessage(errorMsg);
						messageBox.open();
					} else {
						feedback.setText(errorMsg);
					}
					
					// This check is separate from the length test, so a long message containing
					// this phrase opens two dialogs in a row: first the message itself, then the
					// migration hint.
					if(errorMsg.contains("Invalid Lorrotor Configuration Document")) {
						MessageBox messageBox = new MessageBox(feedback.getShell(), SWT.ICON_ERROR | SWT.OK);
						messageBox.setText("Lorrotor Configuration Error");
						messageBox.setMessage(CONFIGURATION_ERROR);
						messageBox.open();
					}
				}
			}
		};
		
		ModifyListener modifyListener = new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent event) {
				feedback.setText(""); //$NON-NLS-1$
			}
		};
		
		login.addSelectionListener(listener);
		nameTxt.addSelectionListener(listener);
		passwordTxt.addSelectionListener(listener);
		
		nameTxt.addModifyListener(modifyListener);
		passwordTxt.addModifyListener(modifyListener);
		
		// Focus starts in the user ID field so typing can begin at once.
		nameTxt.setFocus();
	}
}
