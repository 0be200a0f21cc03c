package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.osgi.util.NLS;

/**
 * Validator for checking if a scenario name is valid.
 */
public class ScenarioNameValidator implements IInputValidator {
	
	/**
	 * @see IInputValidator#isValid(String)
	 */
	public String isValid(String newText) {
		// Null tells the IInputValidator caller that the text is valid; any other value is shown
		// as the error message.
		String error = null;
		
		// Name must not be empty
		if(newText == null || newText.trim().length() < 1)
			error = UITexts.scenarioNameValidator_noName;
		
		// Name must not contain certain characters
		else {
			String illegalChars = "\'\"<>|";
			// Stops at the first hit, in the order of illegalChars, so "a|b<c" reports '<', not
			// '|'.
			for (int i = 0; error == null && i < illegalChars.length(); i++) {
				char c = illegalChars.charAt(i);
				if(newText.indexOf(c) != -1)
					error = NLS.bind(UITexts.scenarioNameValidator_invalidCharacter, String.valueOf(c));
			}
			
		}
		return error;
	}
}
