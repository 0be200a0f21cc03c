package com.lorrotor.yim.core.operation.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The rule, and the job family, of jobs that resolve dependencies: such jobs run one at a time.
 */
public class ResolvingDependencies implements ISchedulingRule {

	public static final Object FAMILY = new Object();

	public boolean contains(ISchedulingRule rule) {
		return rule instanceof ResolvingDependencies;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof ResolvingDependencies;
	}
}
