/*
 * Runs at workbench early startup and applies HTTP and HTTPS proxy settings from the command line
 * through ProxyUtil. The two steps are guarded separately, so a failure in one is logged and does
 * not stop the other.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.lib.net.ProxyUtil;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.ui.IStartup;

public class ProxyInitializerOnStartup implements IStartup {

	@Override
	public void earlyStartup() {
		ProxyUtil proxyUtil = new ProxyUtil();

		try {
			proxyUtil.applyHttpCommandLineProxySettings(Monsoon.getMonsoonURIFromSystemProperty());
		} catch (Exception e) {
			UIPlugin.log("Could not set HTTP proxy settings", e);
		}

		try {
			proxyUtil.applyHttpsCommandLineProxySettings();
		} catch (Exception e) {
			UIPlugin.log("Could not set HTTPs proxy settings", e);
		}

	}

}
