package com.lorrotor.yim.core.operation;

import com.lorrotor.model.IMonsoonComponent;

/**
 * Keeps the components the user explicitly selected for an installation and resolves their
 * dependencies.
 */
public interface IPlanManager {

	void clear();

	/**
	 * Adds without telling the listeners and without resolving.
	 */
	void rawAdd(IMonsoonComponent[] items);

	void add(IMonsoonComponent[] toAdd) throws PlanException;

	void remove(IMonsoonComponent[] toRemove) throws PlanException;

	IMonsoonComponent[] getItems();

	void addPlanListener(IPlanListener listener);

	void removePlanListener(IPlanListener listener);
}
