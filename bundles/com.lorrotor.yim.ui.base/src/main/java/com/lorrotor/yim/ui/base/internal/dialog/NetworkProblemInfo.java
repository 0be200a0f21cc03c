/*
 * Shows an error dialog about a network problem with Retry and Cancel buttons, plus a link under
 * the message that opens the network connection preference page. The constructor fixes the button
 * labels and makes Retry the default. The two overrides hook into the creation of the message area
 * and the button bar to add the link and, when retry is not allowed, to disable Retry.
 */
package com.lorrotor.yim.ui.base.internal.dialog;

import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.actions.OpenPreferencePage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Informs about a network problem and links to the proxy preferences.
 */
public class NetworkProblemInfo extends MessageDialog {

	/**
	 * Button indices follow the order of the labels passed to the superclass constructor, so 0 is
	 * "Retry" and 1 is "Cancel".
	 */
	private static final int RETRY_BUTTON = 0;
	private static final int CANCEL_BUTTON = 1;

	private final boolean allowRetry;

	public NetworkProblemInfo(final Shell parentShell, final boolean allowRetry) {
		super(parentShell, UITexts.networkProblemInfo_title, null, UITexts.networkProblemInfo_message,
				MessageDialog.ERROR, new String[] { "Retry",
						"Cancel" }, RETRY_BUTTON);
		this.allowRetry = allowRetry;
	}

	@Override
	protected Control createMessageArea(final Composite parent) {
		// The cast relies on the superclass returning the composite that already holds the image
		// and message labels, so widgets added here land in its grid after them.
		final Composite result = (Composite) super.createMessageArea(parent);
		// invisible placeholder for the image column
		final Label placeHolder = new Label(result, SWT.NONE);
		placeHolder.setVisible(false);
		// Because the placeholder fills the image column, the link sits in the message column
		// directly under the message text.
		final Link link = new Link(result, SWT.NONE);
		link.setText(UITexts.networkProblemInfo_proxySettings);
		link.setToolTipText(UITexts.networkProblemInfo_proxyPrefs);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final String pageId = "org.eclipse.ui.net.NetPreferences";
				// Opens the page for this id with the dialog's shell as parent.
				new OpenPreferencePage(parent.getShell(), pageId).run();
			}
		});
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
		if (!allowRetry) {
			// The default button is Retry, so focus moves to Cancel once Retry is disabled.
			getButton(RETRY_BUTTON).setEnabled(allowRetry);
			getButton(CANCEL_BUTTON).setFocus();
		}
	}
}
