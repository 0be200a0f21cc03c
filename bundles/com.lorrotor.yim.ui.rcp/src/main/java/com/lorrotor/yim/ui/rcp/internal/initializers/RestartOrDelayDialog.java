/*
 * TrayDialog titled "Restart Required" that shows a wrapping message and two buttons, with help
 * turned off in the constructor. open returns OK_ID for "Restart now" and CANCEL_ID for "Later",
 * which is how the caller decides whether to restart.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RestartOrDelayDialog extends TrayDialog {

	/**
	 * The restart delay time, set to 1 hour.
	 */
	public static final int RESTART_DELAY_TIME = 3600000;

	protected RestartOrDelayDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Restart Required");
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = new Composite(parent,SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));

		Label messageLabel = new Label(dialogArea,SWT.WRAP);
		GridData messageLabelLayoutData = new GridData(SWT.FILL,SWT.FILL,true,true);
		// The width hint is 425 - 5 = 420 pixels, so the wrapping label breaks its text at that
		// width.
		messageLabelLayoutData.widthHint = 425 - 5;
		messageLabel.setLayoutData(messageLabelLayoutData);
		messageLabel.setText("To install the updates, you will have to restart the profile.\n\n" +
				"You can either restart now or dismiss this dialog and restart manually.");

		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// "Restart now" is the default button, so pressing Enter chooses restart.
		createButton(parent,IDialogConstants.OK_ID,"Restart now",true);
		createButton(parent,IDialogConstants.CANCEL_ID,"Later",false);
	}
}
