package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.Scenario;

/**
 * Mutable holder for a scenario's name, description, features and checked state, used before a
 * scenario is built from it.
 */
public class ScenarioContainer {

	private String name;
	private String description;
	private String[] features;
	private boolean checked;

	public ScenarioContainer(final IScenario scenario) {
		this.description = scenario.getDescription();
		// The features array is kept by reference; createScenario copies it.
		this.features = scenario.getFeatures();		
		this.name = scenario.getName();
		this.checked = false;
	}
	
	/**
	 * Creates a new scenario from this container's data, using a copy of 
	 * the features.
	 * @return scenario
	 */
	public IScenario createScenario() {
		// The copy keeps the new scenario from sharing the array with this container.
		final String [] features = new String[this.features.length];
		System.arraycopy(this.features, 0, features, 0, this.features.length);
		return new Scenario(this.name, this.description, features);
	}

	public void rename(final String name) {
		this.name = name;
	}

	public String getId() {
		// This class does not override hashCode, so the id comes from Object.hashCode and follows
		// the instance, not the name.
		return String.valueOf(this.hashCode());
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets the checked state.
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return this.checked;
	}

	
}
