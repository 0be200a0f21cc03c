/*
 * Validates a proposed scenario name for an input dialog, returning null when the name is
 * acceptable and otherwise the text of the first failed check, tested in the order empty, already
 * used, contains '|'.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UITexts;

import org.eclipse.jface.dialogs.IInputValidator;

public class ScenarioNameValidator implements IInputValidator
{
	public String isValid(final String newText)
	{
		String error = null;
		if (newText.trim().length() < 1)
		{
			//empty
			error = UITexts.scenarioNameValidator_noName;
		}
		else if (existsAlready(newText.trim()))
		{
			//unique
			error = UITexts.scenarioNameValidator_existingName;
		}
		else if (newText.indexOf('|') != -1)
		{
			//no |
			//'|' is separator in preference store
			error = UITexts.scenarioNameValidator_invalidCharacter;
		}
		return error;
	}
	
	/**
	 * Compares case-sensitively against the name of each scenario ScenarioManager returns,
	 * stopping at the first match; the caller passes trimmed text, so " foo" collides with "foo".
	 */
	private boolean existsAlready(final String candidate)
	{
		boolean result = false;
		final IScenario[] existentScenarios = ScenarioManager.getInstance().getAll();
		for (int i = 0; !result && i < existentScenarios.length; i++)
		{
			final String name = existentScenarios[i].getName();
			if (name.equals(candidate))
			{
				result = true;
			}
		}
		return result;
	}
}
