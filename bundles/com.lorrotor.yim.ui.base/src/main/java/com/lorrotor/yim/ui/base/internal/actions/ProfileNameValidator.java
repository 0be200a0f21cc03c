/*
 * Input validator for profile names that returns null for an acceptable name and a localized
 * message otherwise.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.osgi.util.NLS;

public class ProfileNameValidator implements IInputValidator {

    @Override
    public String isValid(String newText) {
        String error = null;

        if ((newText == null) || (newText.trim().length() < 1)) {
            error = UITexts.scenarioNameValidator_noName;
        } else {
            String illegalChars = "'\"<>|"; //$NON-NLS-1$
            // Characters are checked in this order and the first one present is reported, so for
            // "a|b<c" the message names '<'.
            for (int i = 0; error == null && i < illegalChars.length(); i++) {
                char badChar = illegalChars.charAt(i);
                if (newText.indexOf(badChar) != -1) {
                    error = NLS.bind(UITexts.scenarioNameValidator_invalidCharacter, String.valueOf(badChar));
                }
            }
        }

        return error;
    }

}
