package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that lets the user choose the scenarios whose features are 
 * installed along. The checked scenarios are stored in the shared 
 * {@link InstallWizardInfo}. Choosing none is allowed.
 */
class InstallScenariosPage extends LorrotorWizardPage {

	final InstallWizardInfo info;
	
	CheckboxTableViewer scenarioViewer;

	/**
	 * Creates the page for the given info.
	 * <p>
	 * @param info the info to store the chosen scenarios in
	 */
	public InstallScenariosPage(final InstallWizardInfo info) {
		super(InstallScenariosPage.class.getName());
		this.info = info;
		this.setTitle(UITexts.installScenariosPage_pageTitle);
	}

	/**
	 * Creates the group holding the scenario list and its buttons.
	 * <p>
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setBackground(YIMUI.getBgColor());
		
		final Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		group.setText(UITexts.installScenariosPage_groupTitle);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setBackground(YIMUI.getBgColor());
		
		createDescriptionLabel(group);
		createScenarioViewer(group);
		createButtons(group);
		
		setControl(composite);
	}

	/**
	 * The scenarios are optional, so this page never blocks the installation.
	 * 
	 * @see com.lorrotor.yim.ui.wizard.LorrotorWizardPage#validate()
	 */
	protected IStatus validate() {
		return new DefaultStatus();
	}

	/**
	 * Creates the label describing the group.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createDescriptionLabel(final Composite parent) {
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(UITexts.installScenariosPage_groupDescription);
		label.setBackground(YIMUI.getInfoBgColor());
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
	}

	/**
	 * Creates the checkable list of all scenarios. Checking a scenario adds it 
	 * to the info, unchecking removes it.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createScenarioViewer(final Composite parent) {
		scenarioViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.V_SCROLL);
		scenarioViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		scenarioViewer.setContentProvider(new ArrayContentProvider());
		scenarioViewer.setLabelProvider(new LabelProvider() {
			public String getText(final Object element) {
				return ((IScenario) element).getName();
			}
			
			public Image getImage(final Object element) {
				// Built-in and user-defined scenarios get distinct icons.
				final String key = ((IScenario) element).isBuiltIn() ? "SCENARIO_BUILT_IN" : "SCENARIO_USER_DEF"; //$NON-NLS-1$ //$NON-NLS-2$
				return UIImages.getImage(key);
			}
		});
		scenarioViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(final CheckStateChangedEvent event) {
				final IScenario scenario = (IScenario) event.getElement();
				if (event.getChecked())
					info.addScenario(scenario);
				else
					info.removeScenario(scenario);
			}
		});
		refreshScenarios();
	}

	/**
	 * Creates the buttons to select all, deselect all and import scenarios.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createButtons(final Composite parent) {
		final Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setBackground(YIMUI.getBgColor());
		final GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		
		final Button selectAll = createButton(buttons, UITexts.installScenariosPage_buttonSelectAll);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				setAllChecked(true);
			}
		});
		
		final Button deselectAll = createButton(buttons, UITexts.installScenariosPage_buttonDeselectAll);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				setAllChecked(false);
			}
		});
		
		final Button importButton = createButton(buttons, UITexts.installScenariosPage_buttonImport);
		importButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				// Opened on this page's shell: while the install wizard is shown there is no active
				// workbench window for RunImportScenarioWizard to use.
				final WizardDialog dialog = new LorrotorWizardDialog(getShell(), new ImportScenarioWizard());
				dialog.setPageSize(360, 372);
				// Imported scenarios are user defined ones, so the list is read again afterwards.
				if (dialog.open() == Window.OK)
					refreshScenarios();
			}
		});
	}

	/**
	 * Creates a push button filling the width of its column.
	 * <p>
	 * @param parent the parent composite
	 * @param text the button text
	 * @return the button
	 */
	private Button createButton(final Composite parent, final String text) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/**
	 * Checks or unchecks all scenarios and updates the info accordingly.
	 * <p>
	 * @param checked the new check state
	 */
	final void setAllChecked(final boolean checked) {
		scenarioViewer.setAllChecked(checked);
		final IScenario[] scenarios = ScenarioManager.getInstance().getAll();
		for (int i = 0; i < scenarios.length; i++) {
			if (checked)
				info.addScenario(scenarios[i]);
			else
				info.removeScenario(scenarios[i]);
		}
	}

	/**
	 * Shows all known scenarios and checks those already stored in the info.
	 */
	final void refreshScenarios() {
		scenarioViewer.setInput(ScenarioManager.getInstance().getAll());
		scenarioViewer.setCheckedElements(info.getScenarios());
	}

}
