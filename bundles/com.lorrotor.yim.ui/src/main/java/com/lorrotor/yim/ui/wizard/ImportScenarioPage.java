package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to pick a scenario file and to choose, and if needed rename, 
 * the scenarios to import from it. Each scenario read from the file is held in 
 * a {@link ScenarioContainer}.
 */
class ImportScenarioPage extends LorrotorWizardPage {

	private final ImportScenarioValidator validator = new ImportScenarioValidator();
	
	/**
	 * The scenarios read from the current file.
	 */
	ScenarioContainer[] containers = new ScenarioContainer[0];
	
	/**
	 * The status of reading the current file.
	 */
	IStatus loadStatus;
	
	CheckboxTableViewer scenarioViewer;

	/**
	 * Creates the page. No file is chosen yet, so the page is not complete.
	 */
	ImportScenarioPage() {
		super(ImportScenarioPage.class.getName());
		setTitle(UITexts.importScenarioWizard_title);
		setDescription(UITexts.importScenarioPage_description);
		loadStatus = createNoFileStatus();
		setPageComplete(false);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setBackground(YIMUI.getBgColor());
		
		createFileGroup(composite);
		createScenarioGroup(composite);
		
		setControl(composite);
	}

	/**
	 * A file that cannot be read fails with its reading status, otherwise the 
	 * scenarios are checked by the {@link ImportScenarioValidator}.
	 * 
	 * @see com.lorrotor.yim.ui.wizard.LorrotorWizardPage#validate()
	 */
	protected IStatus validate() {
		IStatus result = loadStatus;
		if (!result.matches(IStatus.ERROR))
			result = validator.validate(containers);
		return result;
	}

	/**
	 * Returns new scenarios for all checked scenarios of the file, with the 
	 * names the user gave them.
	 * <p>
	 * @return the scenarios to import, never <code>null</code>
	 */
	IScenario[] getCheckedScenarios() {
		final List result = new ArrayList();
		for (int i = 0; i < containers.length; i++) {
			if (containers[i].isChecked())
				result.add(containers[i].createScenario());
		}
		return (IScenario[]) result.toArray(new IScenario[result.size()]);
	}

	/**
	 * Creates the group with the file name field and the "Browse" button.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createFileGroup(final Composite parent) {
		final Group group = createGroup(parent, UITexts.importScenarioPage_fileTitle, GridData.FILL_HORIZONTAL);
		
		final Text fileText = new Text(group, SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent evt) {
				readFile(fileText.getText());
			}
		});
		
		final Button browse = new Button(group, SWT.PUSH | SWT.FLAT);
		browse.setText(UITexts.fileSettingField_browse);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFileName(fileText.getText());
				final String fileName = dialog.open();
				// Cancelling returns null and leaves the field unchanged; setText reads the file.
				if (fileName != null)
					fileText.setText(fileName);
			}
		});
		
		createDescription(group, UITexts.importScenarioPage_fileDescription);
	}

	/**
	 * Creates the group with the checkable, editable list of scenarios and the 
	 * buttons to check or uncheck all of them.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createScenarioGroup(final Composite parent) {
		final Group group = createGroup(parent, UITexts.importScenarioPage_scenarioTitle, GridData.FILL_BOTH);
		
		final Table table = new Table(group, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		table.setLayoutData(gridData);
		final TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(100));
		table.setLayout(tableLayout);
		
		scenarioViewer = new CheckboxTableViewer(table);
		scenarioViewer.setContentProvider(new ArrayContentProvider());
		createNameColumn();
		scenarioViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(final CheckStateChangedEvent event) {
				((ScenarioContainer) event.getElement()).setChecked(event.getChecked());
				updateStatus(validate());
			}
		});
		scenarioViewer.setInput(containers);
		
		final Button checkAll = new Button(group, SWT.PUSH);
		checkAll.setText(UITexts.importScenarioPage_checkAll);
		checkAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				setAllChecked(true);
			}
		});
		
		final Button uncheckAll = new Button(group, SWT.PUSH);
		uncheckAll.setText(UITexts.importScenarioPage_uncheckAll);
		uncheckAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				setAllChecked(false);
			}
		});
	}

	/**
	 * Creates the name column. A name is edited on double click or F2, so a 
	 * scenario whose name is taken can be imported under another name.
	 */
	private void createNameColumn() {
		final TableViewerColumn column = new TableViewerColumn(scenarioViewer, SWT.NONE);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				return ((ScenarioContainer) element).getName();
			}
			
			public Image getImage(final Object element) {
				// Imported scenarios become user defined ones.
				return UIImages.getImage("SCENARIO_USER_DEF"); //$NON-NLS-1$
			}
		});
		
		final CellEditor nameEditor = new TextCellEditor(scenarioViewer.getTable());
		column.setEditingSupport(new EditingSupport(scenarioViewer) {
			protected CellEditor getCellEditor(final Object element) {
				return nameEditor;
			}

			protected boolean canEdit(final Object element) {
				return true;
			}

			protected Object getValue(final Object element) {
				return ((ScenarioContainer) element).getName();
			}

			protected void setValue(final Object element, final Object value) {
				final String name = String.valueOf(value).trim();
				// A blank name is not taken over.
				if (name.length() > 0) {
					((ScenarioContainer) element).rename(name);
					scenarioViewer.update(element, null);
					updateStatus(validate());
				}
			}
		});
		
		final ColumnViewerEditorActivationStrategy activation = new ColumnViewerEditorActivationStrategy(scenarioViewer) {
			protected boolean isEditorActivationEvent(final ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2);
			}
		};
		TableViewerEditor.create(scenarioViewer, activation, ColumnViewerEditor.DEFAULT);
	}

	/**
	 * Reads the scenarios from the given file and shows them. A blank file 
	 * name clears the list.
	 * <p>
	 * @param fileName the name of the scenario file
	 */
	final void readFile(final String fileName) {
		final List scenarios = new ArrayList();
		if (fileName.trim().length() == 0) {
			loadStatus = createNoFileStatus();
		} else {
			try {
				final InputStream is = new FileInputStream(fileName);
				try {
					loadStatus = ScenarioManager.loadFromXML(is, scenarios);
				} finally {
					is.close();
				}
			} catch (final IOException ex) {
				final DefaultStatus status = new DefaultStatus();
				status.setException(ex);
				loadStatus = status;
				scenarios.clear();
			}
		}
		
		containers = new ScenarioContainer[scenarios.size()];
		for (int i = 0; i < containers.length; i++) {
			containers[i] = new ScenarioContainer((IScenario) scenarios.get(i));
		}
		scenarioViewer.setInput(containers);
		updateStatus(validate());
	}

	/**
	 * Checks or unchecks all scenarios of the file.
	 * <p>
	 * @param checked the new check state
	 */
	final void setAllChecked(final boolean checked) {
		scenarioViewer.setAllChecked(checked);
		for (int i = 0; i < containers.length; i++) {
			containers[i].setChecked(checked);
		}
		updateStatus(validate());
	}

	/**
	 * Creates a group with two columns.
	 * <p>
	 * @param parent the parent composite
	 * @param text the group label
	 * @param style the {@link GridData} style of the group
	 * @return the group
	 */
	private Group createGroup(final Composite parent, final String text, final int style) {
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(text);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(style));
		group.setBackground(YIMUI.getBgColor());
		return group;
	}

	/**
	 * Creates a description label spanning both columns of the parent.
	 * <p>
	 * @param parent the parent composite
	 * @param description the description text
	 */
	private void createDescription(final Composite parent, final String description) {
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(description);
		label.setBackground(YIMUI.getInfoBgColor());
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
	}

	/**
	 * As long as no file is chosen, the page is not complete, but no message is shown.
	 * <p>
	 * @return an error status with an empty message
	 */
	private static IStatus createNoFileStatus() {
		final DefaultStatus status = new DefaultStatus();
		status.setError(""); //$NON-NLS-1$
		return status;
	}
	
}
