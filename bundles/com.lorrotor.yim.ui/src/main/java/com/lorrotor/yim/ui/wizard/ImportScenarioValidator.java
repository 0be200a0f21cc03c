package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UITexts;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks the scenarios read from an import file: there must be some, at 
 * least one must be checked, and the names of the checked ones must neither 
 * exist already nor occur twice.
 */
class ImportScenarioValidator {

	/**
	 * Validates the given scenario containers.
	 * <p>
	 * @param containers the scenarios read from the import file
	 * @return an error status for the first failing check, otherwise an OK status
	 */
	IStatus validate(final ScenarioContainer[] containers) {
		final DefaultStatus result = new DefaultStatus();
		
		if (containers.length == 0) {
			result.setError(UITexts.importScenarioValidator_emtpyScenarioList);
		} else if (!hasChecked(containers)) {
			result.setError(UITexts.importScenarioValidator_noScenarioSelected);
		} else if (hasExistingName(containers)) {
			result.setError(UITexts.importScenarioValidator_existingName);
		}
		
		return result;
	}

	/**
	 * @return <code>true</code> if at least one container is checked.
	 */
	private boolean hasChecked(final ScenarioContainer[] containers) {
		boolean result = false;
		for (int i = 0; !result && i < containers.length; i++) {
			result = containers[i].isChecked();
		}
		return result;
	}

	/**
	 * The names are compared exactly against all known scenarios and against 
	 * each other.
	 * <p>
	 * @return <code>true</code> if a checked container has a name that is taken.
	 */
	private boolean hasExistingName(final ScenarioContainer[] containers) {
		final ScenarioManager manager = ScenarioManager.getInstance();
		final Set names = new HashSet();
		boolean result = false;
		for (int i = 0; !result && i < containers.length; i++) {
			if (containers[i].isChecked()) {
				final String name = containers[i].getName();
				// Set.add is false for a name already checked in this file.
				result = manager.getScenarioByName(name) != null || !names.add(name);
			}
		}
		return result;
	}
	
}
