/*
 * Provides a profile customizer page whose whole state is one properties-format string,
 * customization, which is shown as rows of a one-column table through SonarContentProvider and
 * SonarLabelProvider. setCustomization, mergeCustomizations and clear replace that string and call
 * initializeUI, which resets the viewer input once the table exists. Selecting a row previews the
 * entry and enables the remove button. Removing reparses the string, drops the selected key,
 * writes the rest back and calls triggerChanged. setReadOnly hides the buttons bar and takes it
 * out of the layout.
 */
package com.lorrotor.yim.provisioning.sonar.internal;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.sonar.CustomizePreferencesPlugin;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.provisioning.ui.PreviewTable;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SonarCustomizerPage extends AbstractProfileCustomizerPage {

	/**
	 * Starts empty, and setCustomization maps a null configuration object to an empty string.
	 */
	private String customization = "";

	private ButtonsBar buttonsBar;

	private PreviewTable previewTable;

	private Button deleteButton;

	private boolean isReadOnly;

	@Override
	public String getId() {
		return "sonar";
	}

	@Override
	public Control createControl(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		// Three columns hold the table, the buttons bar and the help button, in creation order.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(result);
		previewTable = createTable(result);
		buttonsBar = createButtons(result);
		Control helpButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
				.addHelpButton(result, "com.lorrotor.yim.provisioning.sonar_about");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(helpButton);
		// Re-applies a customization or read-only flag that was set before the controls existed;
		// updateReadOnly needs buttonsBar, so it must run after createButtons.
		initializeUI();
		updateReadOnly();
		return result;
	}

	@Override
	public ILorrotorProfileConfiguration getCustomization() {
		// The text is trimmed, so leading or trailing whitespace left by merging or removal is not
		// stored.
		return new LorrotorProfileConfiguration(getId(), customization.trim());
	}

	@Override
	public void setCustomization(ILorrotorProfileConfiguration customization) {
		this.customization = customization != null ? customization.getConfiguration() : "";
		initializeUI();
	}

	@Override
	public IStatus getStatus() {
		return Status.OK_STATUS;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		updateReadOnly();
	}

	@Override
	public void mergeCustomizations(ILorrotorProfileConfiguration conf) {
		if (conf != null && !conf.isEmpty()) {
			// The texts are joined with a newline so their lines stay separate; for a duplicate
			// key, Properties.load keeps the later value. Example: "a=1" merged with "a=2\nb=3"
			// gives "a=1\na=2\nb=3", and the table shows a=2 and b=3.
			if (notEmpty(customization)) {
				customization = new StringBuilder(customization).append('\n').append(conf.getConfiguration())
						.toString();
			} else {
				customization = conf.getConfiguration();
			}
			initializeUI();
		}
	}

	/**
	 * @param str
	 * @return true if the given string is not empty, otherwise false
	 */

	private boolean notEmpty(String str) {
		// Whitespace-only text counts as empty, so merging into it replaces it instead of
		// appending.
		if (str != null && str.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void clear() {
		customization = "";
		initializeUI();
	}

	private PreviewTable createTable(Composite parent) {
		PreviewTable result = new PreviewTable(parent, SWT.SINGLE);
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableViewer viewer = result.getTableViewer();
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		// layout columns
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		// add content column and layout its data
		TableColumn contentColumn = new TableColumn(table, SWT.NONE);
		ColumnWeightData cd = new ColumnWeightData(1);
		// The column takes all extra width but never shrinks below 256 pixels.
		cd.minimumWidth = 256;
		tableLayout.addColumnData(cd);
		contentColumn.setText("Configurations"); //$NON-NLS-1$

		viewer.setContentProvider(new SonarContentProvider());
		viewer.setLabelProvider(new SonarLabelProvider());
		viewer.setInput(customization);

		// deleteButton is assigned later in createButtons, which createControl calls straight
		// after this method, before any selection event can fire.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {

				Map.Entry<String, String> selectedPS = getSelectedPS();
				setPreview(selectedPS);
				boolean enableButtons = selectedPS != null;
				deleteButton.setEnabled(enableButtons);
			}
		});

		return result;
	}

	private void setPreview(Map.Entry<String, String> ps) {
		String preview = "";
		if (ps != null) {
			// The preview is the entry's own toString text.
			preview = ps.toString();
		}
		previewTable.setPreview(preview);
	}

	private String propertiesToString(Properties props) {
		String result = "";
		// An empty Properties gives an empty string, so removing the last key clears the
		// customization entirely.
		if (!props.isEmpty()) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// store also writes comment lines, including a timestamp, which load skips when
				// the text is parsed again.
				props.store(os, "");
				// Properties.store(OutputStream) writes ISO 8859-1 with escapes for other
				// characters, so the bytes are decoded with the same charset.
				result = os.toString("ISO-8859-1");
			} catch (IOException exc) {
				CustomizePreferencesPlugin.getDefault().getLog()
						.log(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.sonar", "Could not export configuration.", //$NON-NLS-1$
								exc));
			}
		}
		return result;
	}

	private Map.Entry<String, String> getSelectedPS() {
		Map.Entry<String, String> result = null;
		ISelection sel = previewTable.getTableViewer().getSelection();
		IStructuredSelection ss = (IStructuredSelection) sel;
		if (!ss.isEmpty()) {
			// Elements come from SonarContentProvider, so the first selected one is a Map.Entry.
			result = (Map.Entry<String, String>) ss.getFirstElement();
		}
		return result;
	}

	private ButtonsBar createButtons(Composite parent) {
		ButtonsBar result = new ButtonsBar(parent, SWT.PUSH);
		result.setLayoutData(new GridData(0, SWT.TOP, false, true));
		// updateReadOnly casts the bar's layout data to GridData, which relies on this call
		// setting it.
		GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(result);
		fillImportButton(result, "com.lorrotor.provisioning.sonar.importconfiguration"); //$NON-NLS-1$
		// add a delete button
		deleteButton = result.createRemoveButton(new SelectionAdapter() {
			/**
             * Removes the selected property from the customization.
             *
             * @param event
             *            the selection event
             */
            @Override
			public void widgetSelected(SelectionEvent event) {
				Properties properties = new Properties();
				try {
					// The stored text is parsed again rather than read from the table, so the key
					// is removed from the real state. Duplicate keys were already collapsed by
					// load, so every line for that key disappears.
					properties.load(new StringReader(customization));
					// getSelectedPS is not null here because the button is enabled only while a
					// row is selected.
					properties.remove(getSelectedPS().getKey());
					customization = propertiesToString(properties);
				} catch (IOException e) {
					CustomizePreferencesPlugin.getDefault().getLog()
						.log(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.sonar", e
							.getMessage(), e));
				} 
				// Setting the input rebuilds the rows from the new text; triggerChanged then tells
				// the page's owner that the customization changed.
				previewTable.getTableViewer().setInput(customization);
                triggerChanged();
            }
        });

		// disable buttons by default
		deleteButton.setEnabled(false);

		return result;
	}

	private void updateReadOnly() {

		// setReadOnly can run before createControl, when the bar does not exist yet.
		if (buttonsBar != null && !buttonsBar.isDisposed()) {

			GridData gd = (GridData) buttonsBar.getLayoutData();
			// Excluding the bar hides it and frees its grid space; the parent layout call applies
			// both changes.
			gd.exclude = isReadOnly;
			buttonsBar.setVisible(!isReadOnly);
			buttonsBar.getParent().layout();

		}
	}

	/**
	 * Shows the current <code>customization</code> in the preview table.
	 */
	private void initializeUI() {
		// The table is null before createControl, so an early customization is only stored and
		// shown later.
		if (previewTable != null) {
			previewTable.getTableViewer().setInput(customization);
		}
	}

}
