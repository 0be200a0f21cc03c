/*
 * Runs a LorrotorJob's work on the calling thread with the given monitor and returns its status;
 * the Display argument is ignored here.
 */
package com.lorrotor.yim.ui.rcp.internal.services;

import com.lorrotor.yim.ui.base.IRxPSingleSource;
import com.lorrotor.yim.ui.base.LorrotorJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public class RCPSingleSource implements IRxPSingleSource {

    public IStatus runJobWithDisplay(LorrotorJob lorrotorJob, Display display,
	    IProgressMonitor monitor) {

	return lorrotorJob.lorrotorRun(monitor);
    }

}
