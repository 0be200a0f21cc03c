package com.lorrotor.yim.ui.components.scenario;

import com.lorrotor.yim.ui.UITexts;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Dialog for selecting Scenarios.
 * 
 */
public class ScenarioDialog extends ListDialog {
	/**
	 * Creates a new instance of <code>ScenarioDialog</code>
	 * 
	 * @param parent the parent
	 */
	public ScenarioDialog(Shell parent) {

		super(parent);
		initUITexts();
		initDialogContent();
	}

	/*
	 * Sets the contents of the dialog.
	 */
	private void initDialogContent() {
		setContentProvider(new ScenarioCP());
		setLabelProvider(new ScenarioLP());
		// Any non-null input lets the list query the content provider, which ignores its value.
		setInput(new Object());
	}

	/*
	 * Initializes the UITexts
	 */
	private void initUITexts() {
		setTitle(UITexts.scenarioDialog_title);
		setMessage(UITexts.scenarioDialog_message);
	}
}
