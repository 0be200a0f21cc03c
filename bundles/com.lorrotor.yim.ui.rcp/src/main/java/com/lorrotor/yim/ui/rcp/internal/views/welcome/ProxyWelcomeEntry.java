/*
 * Welcome-view entry opening the preference dialog on the network proxy page; isNew is false, so
 * its link gets no new icon.
 */
package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import com.lorrotor.yim.ui.base.UITexts;

/**
 * An entry point that opens the proxy settings dialog.
 * 
 */
class ProxyWelcomeEntry extends WelcomeEntry {

	public void execute() {
		openPrefsDialog("org.eclipse.ui.net.NetPreferences");
	}

	public String getLinkText() {
		return UITexts.welcomeStartPage_proxy;
	}

	public String getLinkTooltip() {
		return UITexts.welcomeStartPage_proxytooltip;
	}

	public boolean isNew() {
		return false;
	}
}
