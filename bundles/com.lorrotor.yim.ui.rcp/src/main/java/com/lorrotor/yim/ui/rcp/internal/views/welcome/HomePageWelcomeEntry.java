package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;

/**
 * A welcome entry point that allows to open the Lorrotor home page.
 * 
 */
class HomePageWelcomeEntry extends WelcomeEntry {
	/**
	 * Opens the address held in UITexts in a browser, parented to the active shell, which may be
	 * null.
	 */
	public void execute() {
		BrowserUtil.openLink(UITexts.welcomeStartPage_lorrotor, getShell());
	}

	public String getLinkText() {
		return UITexts.welcomeStartPage_homepage;
	}

	public String getLinkTooltip() {
		return UITexts.welcomeStartPage_homepagetooltip;
	}

	public boolean isNew() {
		return false;
	}
}
