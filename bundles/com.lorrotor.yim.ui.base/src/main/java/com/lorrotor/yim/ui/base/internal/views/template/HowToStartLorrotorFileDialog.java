/*
 * Information dialog with an info icon, a wrapped hint and an opt-out checkbox above a single OK
 * button. The checkbox mirrors the showAgain field both ways: it starts as the inverse of the
 * field, and each toggle writes the inverse back. Callers read the user's choice through
 * showAgain() after the dialog closes.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Hint that a saved .lorrotor file can be launched by double-clicking, with an opt-out checkbox read
 * through showAgain().
 */
public class HowToStartLorrotorFileDialog extends Dialog {

	/**
	 * Defaults to true, so the checkbox starts unchecked; code in the package or a subclass can
	 * preset it before opening.
	 */
	protected boolean showAgain = true;

	protected HowToStartLorrotorFileDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Usage hint"); //$NON-NLS-1$
		Composite result = new Composite(parent, SWT.NONE);
		Label icon = new Label(result, SWT.NONE);
		Image infoImage = Display.getDefault().getSystemImage(SWT.ICON_INFORMATION);
		icon.setImage(infoImage);
		Label help = new Label(result, SWT.WRAP);
		help.setText("You can also launch a profile by double-clicking the saved .lorrotor file."); //$NON-NLS-1$
		final Button dontShowAgain = new Button(result, SWT.CHECK);
		dontShowAgain.setText("Don't show this message again"); //$NON-NLS-1$
		// Checked means "don't show", so the checkbox state is the inverse of the field.
		dontShowAgain.setSelection(!showAgain);
		dontShowAgain.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showAgain = !dontShowAgain.getSelection();
			}
		});

		// Spanning both columns puts the checkbox on its own row below the icon and hint; the
		// two-column layout places icon and hint side by side.
		GridDataFactory.swtDefaults().grab(false, false).span(2, 1).applyTo(dontShowAgain);
		result.setLayout(new GridLayout(2, false));
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the dialog has no cancel path beyond closing the
		// window.
		createButton(parent, IDialogConstants.OK_ID, "OK", true); //$NON-NLS-1$
	}

	public boolean showAgain() {
		return showAgain;
	}
}
