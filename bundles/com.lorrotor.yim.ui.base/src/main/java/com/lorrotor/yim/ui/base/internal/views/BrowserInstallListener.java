/*
 * Intercepts navigation in an SWT browser so that links to the catalog host's install path
 * schedule an installation instead of loading a page. On each location change it reads the
 * configuration from the operation manager's monsoon and derives the host prefix from the
 * component-info template URI. When the target lies under that host and carries an mpc_install
 * query value, it cancels the navigation, resolves that id within the current slice and runs
 * AddToSchedule on the active window's shell. New-window requests and completed changes are
 * ignored.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.ui.PlatformUI;

public class BrowserInstallListener implements LocationListener, OpenWindowListener 
{
	
    private static final String UTF_8 = "UTF-8";
    
	private static final String PARAM_SPLIT_REGEX = "&";
	
	private static final String MPC_INSTALL_URI = "/mpc/install?";
	
	private static final String EQUALS_REGEX = "=";
	
	private static final String MPC_INSTALL = "mpc_install";
	
	
	@Override
	public void open(WindowEvent event) 
	{
		//New window requests are ignored.
	}

	@Override
	public void changing(LocationEvent event) 
	{
		// Another listener has already vetoed this navigation, so there is nothing left to
		// intercept.
		if (event.doit == false) {
			return;
		}
		
		IOperationManager oma = YimPlugin.getOperationManager();
		IMonsoon monsoon = oma.getMonsoon();
		
		final ILorrotorConfiguration configuration;
		// Without a connection no configuration can be read, and the navigation is left to proceed
		// normally.
		try {
			configuration = monsoon.getConfiguration();
		} catch (OfflineException consumed) {
			return;
		}
		
		final URI componentInfoTemplateURI = configuration.getComponentInfoTemplateURI2();
		if (componentInfoTemplateURI == null) {
			YimPlugin.log("Configuration error: Cannot read ComponentInfoTemplateURI2", null);
			return;
		}
		final String uriTemplate = componentInfoTemplateURI.toString();
		
		// Keeps everything before the third slash, which is scheme plus host: for a template
		// starting with scheme "http", the slashes sit at 5 and 6 and the third one follows the
		// host name.
		String host = nIndexOf(uriTemplate, "/", 3);
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() -1);
		}
		
		
		if (event.location.startsWith(host)) {
			String suffix = event.location.substring(host.length());
			
			// When the marker is absent, indexOf gives -1 and this value means nothing; the
			// condition below checks the marker first. For the suffix
			// "/mpc/install?mpc_install=42" the marker is at 0 and the query starts at 13.
			int queryStart = suffix.indexOf(MPC_INSTALL_URI) + MPC_INSTALL_URI.length();
			
			if ((suffix.indexOf(MPC_INSTALL_URI) > -1) && ((suffix.length() - queryStart) > 0)) {
				
				String[] args = suffix.substring(queryStart).split(PARAM_SPLIT_REGEX);
				String installId = null;
				// Only pairs with exactly one '=' count, and if mpc_install appears more than once
				// the last value wins.
				for (String arg : args) {
					String[] parts = arg.split(EQUALS_REGEX);
					if (parts.length == 2) {
						String key = parts[0];
						if (MPC_INSTALL.equals(key)) {
							installId = parts[1];
						}
					}
				}
				
				if (null != installId) {
					// Cancels the browser navigation so the current page stays while the
					// installation is scheduled.
					event.doit = false;
					
					//Installation requested
					Set<String> collectedIds = new HashSet<String>();
					try {
						// The id arrives URL-encoded in the query and is decoded before the slice
						// lookup.
						collectedIds.add(URLDecoder.decode(installId, UTF_8));
						Set<IMonsoonComponent> resolveSliceItems = monsoon.resolveSliceItems(oma.getSlice(), collectedIds);
						AddToSchedule action = new AddToSchedule(resolveSliceItems.toArray(
								new IMonsoonComponent[resolveSliceItems.size()]), 
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
						action.run();
					} catch (UnsupportedEncodingException cought) {
						// Every Java platform must support UTF-8, so this exception is treated as
						// an impossible state.
						throw new IllegalStateException("We should always have UTF-8 available!", cought);
					}
				}
				
			}
		}
	}
	
	@Override
	public void changed(LocationEvent event) 
	{
	}
	
	
	/**
	 * Returns the prefix of value up to, but not including, the n-th occurrence of string. The
	 * search starts after index 0, so a match at index 0 is skipped. With fewer than n matches,
	 * the prefix ends at the last match found.
	 */
	private String nIndexOf(String value, String string, int n)
	{
		int result = 0;
		for (int i = 0; i < n; i++) {
			int lastPosition = value.indexOf(string, result + 1);
			if (lastPosition > 0) {
				result = lastPosition;
			}
		}
		return value.substring(0, result);
	}

}
