package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Displays a group containing a text field and a "Browse" button 
 * that may be used to pick up a directory. 
 * <p>
 * A {@link ModifyListener} is notified about changes of the text field.
 * <p>
 */
class PathSettingField extends Composite {
	
	/**
	 * Internally used to display and store the text field, "Browse" button 
	 * and description label.
	 */
	private Group grpMedium;
	
	/**
	 * Creates a new path setting field containing a group, a text 
	 * field and a browse button.
	 * <p>
	 * @param parent the parent composite
	 * @param text the text free to use for the group label
	 * @param initialValue the initial value in the text field
	 * @param listener the listener for text changes
	 */
	PathSettingField(final Composite parent, final String text, final String initialValue, final ModifyListener listener) {
		// The composite fills the parent horizontally and holds a single group.
		super(parent, SWT.NONE);
		super.setBackground(YIMUI.getBgColor());
		// setMargin casts getLayout() to GridLayout and relies on this layout.
		super.setLayout(new GridLayout(1, false));
		super.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The group must exist first; the text field and button are its children and share its
		// two-column row.
		createGroup(this, text);
		
		final Text txtMedium = new Text(grpMedium, SWT.BORDER);
		txtMedium.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// initialValue must not be null, since SWT rejects a null text.
		txtMedium.setText(initialValue);
		// The listener is added after the initial setText, so the initial value does not trigger
		// it.
		txtMedium.addModifyListener(listener);
		
		final Button btnMedium = new Button(grpMedium, SWT.PUSH | SWT.FLAT);
		btnMedium.setText(UITexts.pathSettingField_browse);
		btnMedium.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				handleBrowse(txtMedium);
			}
		});
	}
	
	/**
	 * Creates a PathSettingField with label.
	 * <p>
	 * @param parent the parent composite
	 * @param text the text free to use for the group label
	 * @param initialValue the initial value in the text field
	 * @param description the description text
	 * @param listener the listener for text changes
	 */
	PathSettingField(final Composite parent, final String text, final String initialValue, final String description,
			final ModifyListener listener) {
		this(parent, text, initialValue, listener);
		
		// The label spans both columns, so it sits on its own row below the text field and button.
		createLabel(description);
	}
	
	/**
	 * Set the margins for this composite. I.e. for 
	 * {@link GridLayout#marginHeight} and {@link GridLayout#marginWidth}.
	 * <p>
	 * @param marginPx the margin to use in pixels. 
	 */
	public void setMargin(final int marginPx) {
		// Only the outer composite's margins change, not the group's. The values apply at the next
		// layout pass.
		GridLayout layout = (GridLayout) getLayout();
		layout.marginHeight = marginPx;
		layout.marginWidth = marginPx;
	}

	/**
	 * Creates the group control for the text field and the 
	 * browse button.
	 * <p>
	 * @param composite the parent composite
	 * @param text the text to use for the group control
	 */
	private void createGroup(final Composite composite, final String text) {
		grpMedium = new Group(composite, SWT.SHADOW_ETCHED_IN);
		grpMedium.setBackground(YIMUI.getBgColor());
		grpMedium.setLayout(new GridLayout(2, false));
		grpMedium.setText(text);
		grpMedium.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}

	/**
	 * Creates the description label inside the group
	 * <p>
	 * @param description the text to use for the description.
	 */
	private void createLabel(final String description) {
		final Label descLabel = new Label(grpMedium, SWT.WRAP);
		descLabel.setText(description);
		descLabel.setBackground(YIMUI.getInfoBgColor());
		final GridData descLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		descLayoutData.horizontalSpan = 2;
		descLabel.setLayoutData(descLayoutData);
	}

	/**
	 * Executes the "Browse" button's selection request. Opens a directory 
	 * dialog starting at the current directory, if it exists, and sets the 
	 * chosen directory into the text field.
	 * <p>
	 * @param text the text field holding the path. 
	 */
	final void handleBrowse(final Text text) {
		final DirectoryDialog dialog = new DirectoryDialog(getShell());
		
		final String directoryName = text.getText();
		// An empty path, or one that is not an existing directory, leaves the dialog at its
		// default start location.
		if (directoryName != null && directoryName.length() > 0) {
			File dir = new File(directoryName);
			if (dir.exists() && dir.isDirectory()) {
				dialog.setFilterPath(directoryName);
			}
		}
		
		// open() blocks and returns null on cancel, leaving the text unchanged. setText fires the
		// modify listener, which passes the chosen path on.
		final String result = dialog.open();
		if (result != null) {
			text.setText(result);
		}
	}
	
}
