package com.lorrotor.yim.core.scenario;

import com.lorrotor.yim.core.internal.scenario.ScenarioUtil;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.MediumReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Manages built-in scenarios and user-defined scenarios.
 *
 */
public class ScenarioManager {

	/**
	 * Created lazily in getInstance; construction reads both scenario lists and registers a medium
	 * listener.
	 */
	private static ScenarioManager _instance;
	
	private List builtInScenarios = new ArrayList();
	private List userDefinedInScenarios = new ArrayList();
	private List listeners = new ArrayList();
	
	// constructor
	
	private ScenarioManager() {
		readBuiltInScenarios();
		readUserDefinedScenarios();
		// Registered last, so no medium change can arrive before both lists are filled.
		registerMediumListener();
	}
	
	public static IStatus loadFromXML(InputStream is, List list) {
		// Null arguments are rejected before ScenarioUtil is called.
		if (is == null || list == null) {
			throw new IllegalArgumentException();
		}
		return ScenarioUtil.loadFromXML(is, list);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; no other method here
	 * is synchronized.
	 */
	public static synchronized ScenarioManager getInstance() {
		if (_instance == null) {
			_instance = new ScenarioManager();
		}
		return _instance;
	}
	
	/**
	 * Get all scenarios (user defined and on the installable medium).
	 * @return all available scenarios
	 */
	public IScenario[] getAll() {
		List list = new ArrayList();
		list.addAll(builtInScenarios);
		list.addAll(userDefinedInScenarios);
		return toArray(list);
	}
	
	/**
	 * Get built-in scenarios (scenarios that come with the media).
	 * @return the media scenarios
	 */
	public IScenario[] getBuiltIn() {
		return toArray(builtInScenarios);
	}
	
	/**
	 * Get only user defined scenarios.
	 * @return user defined scenarios
	 */
	public IScenario[] getUserDefined() {
		return toArray(userDefinedInScenarios);
	}
	
	/**
	 * Add a user defined scenario.
	 * @param scenario the user scenario to add
	 */
	public void addUserDefined(IScenario scenario) {
		// Every change to the user defined list first rewrites the whole internal file from the
		// current list, then notifies listeners. Duplicates are not checked, so the same scenario
		// can be added twice.
		userDefinedInScenarios.add(scenario);
		ScenarioUtil.writeToInternalFile(getUserDefined());
		notifyListeners();
	}
	
	public void addUserDefined(IScenario[] scenarios) {
		userDefinedInScenarios.addAll(Arrays.asList(scenarios));
		ScenarioUtil.writeToInternalFile(getUserDefined());
		notifyListeners();
	}
	
	/**
	 * Remove a user defined scenario.
	 * @param scenario the user defined scenario to remove
	 */
	public void removeUserDefined(IScenario scenario) {
		// Removes the first element equal to the argument. If the scenario is absent, the list
		// stays unchanged but the file is still rewritten and listeners are still notified.
		userDefinedInScenarios.remove(scenario);
		ScenarioUtil.writeToInternalFile(getUserDefined());
		notifyListeners();
	}
	
	/**
	 * Clear all user defined scenarios.
	 */
	public void clearUserDefined() {
		userDefinedInScenarios.clear();
		ScenarioUtil.writeToInternalFile(getUserDefined());
		notifyListeners();
	}
	
	/**
	 * Add an ScenarioListener to get informed about changes to the list of scenarios.
	 * @param listener the ScenarioListener to add
	 */
	public void addScenarioListener(IScenarioListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove an ScenarioListener.
	 * @param listener the IScenarioListener to remove
	 */
	public void removeScenarioListener(IScenarioListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Write user defined scenarios to an external file.
	 * @param fileName the path and the filename of the external file
	 * @return an IStatus object to indicate status
	 */
	public IStatus exportExternal(String fileName) {
		// Only user defined scenarios are exported; built-in ones come from the medium.
		IScenario[] scenarios = getInstance().getUserDefined();
		return ScenarioUtil.writeToFile(scenarios, fileName);
	}
	
	/**
	 * Rename the scenario by the given new name. Only user defined scenarios
	 * of type {@link Scenario} are renamed, and only to a non-blank name.
	 * @param scenario the scenario to rename
	 * @param newName the new name of the scenario
	 */
	public void rename(IScenario scenario, String newName) {
		// Each rejected case returns silently, without writing the file or notifying listeners.
		if (!(scenario instanceof Scenario)) {
			return;
		}
		if (!userDefinedInScenarios.contains(scenario)) {
			return;
		}
		if (isEmpty(newName)) {
			return;
		}
		Scenario s = (Scenario)scenario;
		s.setName(newName);
		ScenarioUtil.writeToInternalFile(getUserDefined());
		notifyListeners();
	}
	
	/**
	 * Find the scenario by its given name.
	 * @param name the name of the searched scenario
	 * @return the scenario, if found, otherwise null
	 */
	public IScenario getScenarioByName(String name) {
		IScenario result = null;
		IScenario[] all = getAll();
		// Built-in scenarios come first in getAll, so a built-in scenario wins over a user defined
		// one with the same name. The first match ends the loop, and a null name never matches.
		for (int i = 0; result == null && i < all.length; i++) {
			if (all[i].getName().equals(name)) {
				result = all[i];
			}
		}
		return result;
	}
	
	// internals
	
	private boolean isEmpty(String candidate) {
		if (candidate == null || candidate.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	private IScenario[] toArray(List list) {
		IScenario[] result = new IScenario[list.size()];
		list.toArray(result);
		return result;
	}
	
	private void readBuiltInScenarios() {
		// Cleared before reloading because this runs again on every medium change; the user
		// defined list is left untouched.
		builtInScenarios.clear();
		IScenario[] scenariosOnMedium = MediumReader.readScenarios();
		for (int i = 0; i < scenariosOnMedium.length; i ++) {
			builtInScenarios.add(scenariosOnMedium[i]);
		}
	}
	
	/**
	 * Not cleared first, since this runs only once, from the constructor.
	 */
	private void readUserDefinedScenarios() {
		IScenario[] scenarios = ScenarioUtil.readFromInternalFile();
		userDefinedInScenarios.addAll(Arrays.asList(scenarios));
	}
	
	/**
	 * Registers with the OperationManager to be told when the medium has
	 * changed. The ScenarioManager then reads the built-in scenarios
	 * of the changed medium again and notifies its own listeners.
	 */
	private void registerMediumListener() {
		IMediumListener listener = new IMediumListener() {
			public void mediumChanged() {
				readBuiltInScenarios();
				notifyListeners();
			}
		};
		OperationManager.getInstance().addMediumListener(listener);
	}
	
	private void notifyListeners() {
		// Listeners are called in registration order.
		for (int i = 0; i < listeners.size(); i ++) {
			IScenarioListener listener = (IScenarioListener)listeners.get(i);
			listener.scenariosChanged();
		}
	}
}
