package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard to import scenarios from a file, for example one written by 
 * the scenario export. The chosen scenarios become user defined scenarios.
 */
public class ImportScenarioWizard extends Wizard {

	/**
	 * The only page: file, scenarios and their names.
	 */
	private ImportScenarioPage page;

	/**
	 * Creates a new import wizard.
	 */
	public ImportScenarioWizard() {
		setWindowTitle(UITexts.importScenarioWizard_title);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		page = new ImportScenarioPage();
		addPage(page);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPageControls(final Composite pageContainer) {
		super.createPageControls(pageContainer);
		pageContainer.setBackground(YIMUI.getBgColor());
	}

	/**
	 * Adds the checked scenarios of the page to the user defined scenarios.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		ScenarioManager.getInstance().addUserDefined(page.getCheckedScenarios());
		return true;
	}

}
