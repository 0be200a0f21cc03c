package com.lorrotor.yim.core.operation.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The scheduling rule that is used for an installation job. 
 * Any two jobs using this rule conflict with each other, so
 * installation jobs do not overlap.
 */ 
public class RunningInstallation  implements ISchedulingRule{
	
	/**
	 * Any RunningInstallation matches, so separate instances still keep installation jobs from
	 * running at the same time.
	 */
	public boolean contains(ISchedulingRule rule) {
		return rule instanceof RunningInstallation;
	}
	
	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof RunningInstallation;
	}

}
