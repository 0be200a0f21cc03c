package com.lorrotor.yim.core.operation.job;

/**
 * Determines a family that is common to
 * all Yim operation jobs. This job family can
 * be used with {@link org.eclipse.core.runtime.jobs.IJobManager#cancel(Object)}
 * to submit a cancel order to the Job Manager.
 * Alternatively it can be used with 
 * {@link  org.eclipse.core.runtime.jobs.IJobManager#join(Object, org.eclipse.core.runtime.IProgressMonitor)}, for example to 
 * block a GUI control.
 */

public final class OperationJobFamily {
	
	/**
	 * Singleton.
	 */
	public static final OperationJobFamily INSTANCE = new OperationJobFamily();
	
	/**
	 * INSTANCE is the only instance, which belongsTo relies on by comparing with ==.
	 */
	private OperationJobFamily() {
		// singleton
	}
}
