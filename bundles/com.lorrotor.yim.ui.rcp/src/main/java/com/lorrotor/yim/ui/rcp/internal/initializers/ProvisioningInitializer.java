/*
 * Schedules a ProvisioningInitializerJob right away as a system job, passing the operation
 * manager's IMonsoon.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.jobs.Job;

public class ProvisioningInitializer implements Runnable {

	static final String JOB_NAME = "Provisioning Agent";

	public void run() {
		Job job = new ProvisioningInitializerJob(JOB_NAME, YimPlugin.getOperationManager().getMonsoon());
		job.setSystem(true);
		job.schedule();
	}

}
