package com.lorrotor.yim.core.algs;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects, for an element, companion elements such as its source or language packs. An auto
 * selector can be switched off; its listeners hear of each change.
 */
public abstract class AutoSelector {

	private String id;
	private String name;
	private String description;
	private boolean enabled = true;
	private final List listeners = new ArrayList();

	/**
	 * @return the ids of the elements to select together with the given element
	 */
	public abstract String[] autoSelectFor(String elementId, IDistributionLiaison liaison);

	/**
	 * @return true if the element is one this selector would select for another
	 */
	public abstract boolean isMatch(String elementId);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			for (int i = 0; i < listeners.size(); i++) {
				((IAutoSelectorListener) listeners.get(i)).autoSelectorChanged(enabled);
			}
		}
	}

	public void addListener(IAutoSelectorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IAutoSelectorListener listener) {
		listeners.remove(listener);
	}
}
