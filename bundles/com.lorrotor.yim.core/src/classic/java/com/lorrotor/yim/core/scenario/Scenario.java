package com.lorrotor.yim.core.scenario;

import com.lorrotor.yim.core.model.IScenario;

/**
 * @see com.lorrotor.yim.core.model.IScenario
 * 
 */
public class Scenario implements IScenario {

	private String name;
	private String id = "scenario.userdefined";
	private String description;
	private String[] features;

	/**
	 * Construct from name, a description and an array of feature IDs. The ID 
	 * of the scenario will be set to the general value "scenario.userdefined".
	 * @param name the name of the scenario
	 * @param description the description of the scenario
	 * @param features a list of feature IDs
	 */
	public Scenario(String name, String description, String[] features) {
		this.name = name;
		this.description = description;
		// The array is copied, so later changes to the caller's array do not alter the scenario; a
		// null array throws NullPointerException here.
		this.features = new String[features.length];
		System.arraycopy(features, 0, this.features, 0, features.length);
	}

	/**
	 * Construct from name, a description and an array of feature IDs. The ID 
	 * of the scenario will be set to the value of the parameter <code>id</code>.
	 * 
	 * @param name the name of the scenario
	 * @param id the ID of the scenario; must not be null
	 * @param description the description of the scenario
	 * @param features a list of feature IDs
	 */
	public Scenario(String name, String id, String description, String[] features) {
		this(name, description, features);
		// This check runs after the delegated constructor, so a null features array fails first,
		// with NullPointerException.
		if (id == null) {
			throw new IllegalArgumentException();
		}
		this.id = id;
	}

	/**
	 * The name is the only mutable field; ScenarioManager.rename changes it only for user defined
	 * scenarios.
	 */
	public void setName(String name) {
		this.name = name;
	}

	// implementation

	public String getDescription() {
		return description;
	}

	public String[] getFeatures() {
		// A copy is returned so callers cannot modify the stored feature IDs.
		String[] result = new String[features.length];
		System.arraycopy(features, 0, result, 0, features.length);
		return result;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isBuiltIn() {
		return false;
	}
}
