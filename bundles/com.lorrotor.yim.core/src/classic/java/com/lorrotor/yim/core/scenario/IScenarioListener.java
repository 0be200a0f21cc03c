package com.lorrotor.yim.core.scenario;

/**
 * ScenarioManager calls implementations synchronously, on whichever thread made the change.
 */
public interface IScenarioListener {

	/** Callback method; called when the scenarios managed by
	 * ScenarioManager were changed. */
	public abstract void scenariosChanged();
}
