package com.lorrotor.yim.core.operation;

/**
 * Told when the plan's explicitly selected components change, and when their dependencies are
 * resolved.
 */
public interface IPlanListener {

	void planChanged();

	void resolutionChanged(IResolution resolution);
}
