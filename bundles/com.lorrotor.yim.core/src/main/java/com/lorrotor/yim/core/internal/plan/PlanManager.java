/*
 * Keeps the explicit component selection and, on each add or remove, first notifies plan listeners
 * synchronously and then schedules a background dependency resolution job that later reports to
 * the same listeners. Only one resolution job is tracked: a new request cancels the previous one,
 * and every job shares one scheduling rule, so they run one at a time. rawAdd changes the
 * selection without notifying or resolving; clear notifies but does not resolve.
 */
package com.lorrotor.yim.core.internal.plan;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.PlanException;
import com.lorrotor.yim.core.services.IOperationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class PlanManager implements IPlanManager {

	/**
	 * The LinkedHashSet keeps selection order and drops duplicates. It is wrapped as synchronized
	 * because the resolution job copies it from its own thread.
	 */
	private final Set<IMonsoonComponent> explicitlySelected = Collections
			.synchronizedSet(new LinkedHashSet<IMonsoonComponent>());
	private final List<IPlanListener> listeners = Collections
			.synchronizedList(new ArrayList<IPlanListener>());
	private final IOperationManager oma;

	/**
	 * Conflicts only with itself, so jobs scheduled with this rule never overlap.
	 */
	private final ISchedulingRule simpleRule = new SimpleRule();
	private ResolveDependenciesJob resolveJob = null;

	public PlanManager(IOperationManager oma) {
		this.oma = oma;
	}

	public void clear() {
		this.explicitlySelected.clear();
		notifyListeners();
	}

	public void rawAdd(IMonsoonComponent[] items) {
		internalAdd(items);
	}

	private void internalAdd(IMonsoonComponent[] items) {
		for (final IMonsoonComponent each : items) {
			this.explicitlySelected.add(each);
		}
	}

	// notifies listeners
	public void add(IMonsoonComponent[] toAdd) throws PlanException {
		Set<IMonsoonComponent> newExplicitlySelected = new HashSet<IMonsoonComponent>(
				this.explicitlySelected);
		newExplicitlySelected.addAll(Arrays.asList(toAdd));
		rawAdd(toAdd);
		notifyListeners();
		resolveDependenciesAndNotify();
	}

	// notifies listeners
	public void remove(IMonsoonComponent[] toRemove) throws PlanException {
		Set<IMonsoonComponent> newExplicitlySelected = new HashSet<IMonsoonComponent>(
				this.explicitlySelected);
		// Removal works on a copy and writes it back with clear and addAll. Because the copy is a
		// HashSet, the remaining items lose their original insertion order.
		newExplicitlySelected.removeAll(Arrays.asList(toRemove));
		this.explicitlySelected.clear();
		this.explicitlySelected.addAll(newExplicitlySelected);
		notifyListeners();
		resolveDependenciesAndNotify();
	}

	public IMonsoonComponent[] getItems() {
		// Returns a snapshot array; later selection changes do not affect it.
		return this.explicitlySelected
				.toArray(new IMonsoonComponent[this.explicitlySelected.size()]);
	}

	public void addPlanListener(IPlanListener listener) {
		this.listeners.add(listener);
	}

	public void removePlanListener(IPlanListener listener) {
		this.listeners.remove(listener);
	}

	class SimpleRule implements ISchedulingRule {
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent add or remove calls replace resolveJob one at a time. Cancel
	 * only requests a stop, and the shared rule keeps the new job waiting until the old one ends.
	 */
	private synchronized void resolveDependenciesAndNotify() {
		if (this.resolveJob != null) {
			this.resolveJob.cancel();
		}

		// The job gets the live selection set and listener list, not copies. It snapshots them
		// when it runs, so it resolves the selection as it stands at execution time.
		this.resolveJob = new ResolveDependenciesJob(this.oma,
				this.listeners, this.explicitlySelected, this.oma.getSlice(),
				this.oma.getMonsoon());
		// Marks the job as a background system job, not one the user started.
		this.resolveJob.setUser(false);
		this.resolveJob.setRule(this.simpleRule);
		this.resolveJob.schedule();
	}

	private void notifyListeners() {
		// iterate over a copy so listeners may change the list while being notified
		for (final IPlanListener listener : new ArrayList<IPlanListener>(
				this.listeners)) {
			listener.planChanged();
		}
	}

}
