/*
 * Finds the running application's launcher .ini file by acquiring the FrameworkAdmin service and
 * reading the launcher data of its running manipulator. A private DefaultServiceProvider holds the
 * service, and it is released in finally whether or not the lookup succeeds.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.install.InstallManagerException;

import java.io.File;

import org.eclipse.equinox.internal.provisional.frameworkadmin.FrameworkAdmin;
import org.eclipse.equinox.internal.provisional.frameworkadmin.LauncherData;
import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;

public class FrameworkUtil {
	/**
	 * Offers static methods only.
	 */
	private FrameworkUtil() {		
	}
	
	private static final String INI_EXTENSION = ".ini"; //$NON-NLS-1$
	
	public static File getEclipseIni() throws InstallManagerException {
		File result = null;
		
		DefaultServiceProvider sp = new DefaultServiceProvider();
		try {
			// getService throws instead of returning null, so frameworkAdmin is never null here.
			FrameworkAdmin frameworkAdmin = (FrameworkAdmin) FrameworkUtil.getService(sp, FrameworkAdmin.class.getName());
			
			Manipulator runningManipulator = frameworkAdmin.getRunningManipulator();
			result = getLauncherConfigLocation(runningManipulator.getLauncherData());
		}
		catch (InstallManagerException exc) {
			throw exc;
		}
		finally {
			sp.releaseAllServices();
		}
		
		return result;
	}
	
	/**
	 * An explicit config location wins; otherwise the name is derived from the launcher next to
	 * it, e.g. /opt/app/eclipse.exe gives /opt/app/eclipse.ini, and null comes back when there is
	 * no launcher.
	 */
	private static File getLauncherConfigLocation(LauncherData launcherData) {
		File launcherConfigLocation = launcherData.getLauncherConfigLocation();
		if (launcherConfigLocation != null)
			return launcherConfigLocation;
		
		File launcher = launcherData.getLauncher();
		if (launcher == null)
			return null;
			
		String launcherName = launcher.getName();
		// Only the last dot counts: "my.app.exe" becomes "my.app", and a name with no dot is kept
		// whole.
		final int dotLocation = launcherName.lastIndexOf("."); //$NON-NLS-1$
	    if (dotLocation != -1)
	        launcherName = launcherName.substring(0, dotLocation);
	    
	    File result = new File(launcher.getParent() + File.separator + launcherName + INI_EXTENSION);
	    
	    return result;
	}
	
	private static Object getService(DefaultServiceProvider sp, String serviceName) throws InstallManagerException {
		Object service = sp.acquireService(serviceName);
		if (service == null)
			throw new InstallManagerException("Unable to acquire service " + serviceName);

		return service;
	}	
}
