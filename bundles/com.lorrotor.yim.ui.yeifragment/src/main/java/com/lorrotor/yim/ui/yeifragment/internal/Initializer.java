/*
 * Points the install operation at the running platform's install directory. The install location's
 * URL path becomes a File. If one exists, the operation type is recorded as ADD_MORE and the
 * OperationManager singleton is asked to use that directory as its target site. Trace output goes
 * to standard output only while the "installPathChecks" trace option is on.
 */
package com.lorrotor.yim.ui.yeifragment.internal;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.OperationType;
import com.lorrotor.yim.ui.YIMUI;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public final class Initializer implements Runnable {

	public void run() {
		updateTargetSite();
	}

	private void updateTargetSite() {
		Location installLocation= Platform.getInstallLocation();
		traceLocation("installLocation= ", installLocation);
		File targetSite= toFile(installLocation);
		traceFile("targetSite= ", targetSite);
		if (targetSite != null) {
			OperationManager oma= OperationManager.getInstance();
			// the operation type is hard coded to ADD_MORE
			OperationType.write(OperationType.ADD_MORE);
			String targetPath= targetSite.getAbsolutePath();
			traceString("setting target path to " + targetPath);
			// A non-OK status is only logged to the UI plugin's log; the method does not throw or
			// retry.
			IStatus result= oma.setTargetSite(targetPath);
			if (!result.isOK()) {
				YIMUI.getDefault().getLog().log(result);
				traceString("failed to set target path");
			} else {
				traceString("sucessfully set target path");
			}
		}
	}

	private File toFile(Location location) {
		if (location != null) {
			URL url= location.getURL();
			if (url != null)
				return new File(url.getPath());
		}
		// A missing location or URL yields null, so updateTargetSite changes nothing.
		return null;
	}

	private void traceFile(String message, File file) {
        String tracekey= "installPathChecks";
        if (YimPlugin.isTracing(tracekey)) {
            String value= file == null ? "null" : file.toString();
            System.out.println(message + value);
        }
    }
	
	private void traceLocation(String message, Location loc) {
		String tracekey= "installPathChecks";
        if (YimPlugin.isTracing(tracekey)) {
            // Both a null location and a location without a URL print as "null".
            String value= loc == null || loc.getURL() == null ? "null" : loc.getURL().toString();
            System.out.println(message + value);
        }
	}
	
	private void traceString(String message) {
		String tracekey= "installPathChecks";
		if (YimPlugin.isTracing(tracekey)) {
			System.out.println(message);
		}
	}
}
