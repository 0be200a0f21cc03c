package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import com.lorrotor.yim.ui.base.UITexts;

/**
 * A welcome entry that opens the preference dialog to enter Lorrotor account
 * credentials.
 * 
 */
class LorrotorAccountWelcomeEntry extends WelcomeEntry {
	public void execute() {
		// This id must match the registered id of the account preference page.
		openPrefsDialog("com.lorrotor.yim.ui.rcp.internal.preferences.LorrotorPreferencePage");

	}

	public String getLinkText() {
		return UITexts.welcomeStartPage_enter;
	}

	public String getLinkTooltip() {
		return UITexts.welcomeStartPage_entertooltip;
	}

	public boolean isNew() {
		return false;
	}
}
