/*
 * Builds a dependency graph over a fixed array of elements. The constructor asks the
 * IDependencyGraphInfo for each element's dependencies and keeps only those that are themselves in
 * the array. It then inverts that map to get each element's dependents. Later queries only read
 * the two maps, so they reflect the graph as it was built once.
 */
package com.lorrotor.yim.core.internal.util;

import com.lorrotor.yim.core.YimPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class DependencyGraph {
	
	private final static Object[] EMPTY = new Object[0];
	
	private final Object[] elements;

	private final IDependencyGraphInfo info;

	/**
	 * Keyed by every element of the array; each value is the set of that element's dependencies
	 * that are themselves elements.
	 */
	private final Map dependencies = new HashMap();

	/**
	 * Inverse of dependencies, with an entry only for elements that something depends on.
	 */
	private final Map dependents = new HashMap();

	public DependencyGraph(final Object[] elements, final IDependencyGraphInfo info) {
		this.elements = elements;
		this.info = info;
		// If the info throws, the error is logged and the graph keeps only the entries loaded
		// before the failure. It then has no dependents at all, because loadDependents runs after
		// the loop.
		try {
			loadDeps();
		} catch (CoreException cex) {
			final String msg = "Failed to create dependency graph";
			YimPlugin.log(msg, cex);
		}
	}

	public Object[] getDependencies(final Object element) {
		Object[] result = EMPTY;
		if (dependencies.containsKey(element)) {
			final Set deps = (Set) dependencies.get(element);
			result = deps.toArray();
		}
		return result;
	}

	public Object[] getDependents(final Object element) {
		Object[] result = EMPTY;
		if (dependents.containsKey(element)) {
			final Set deps = (Set) dependents.get(element);
			result = deps.toArray();
		}
		return result;
	}

	/**
	 * An element is a root when its filtered dependency set is empty, so elements in a cycle, such
	 * as a depending on b and b on a, are never roots.
	 */
	public Object[] getRoots() {
		final Set result = new HashSet();
		for (Iterator it = dependencies.keySet().iterator(); it.hasNext();) {
			final Object element = it.next();
			final Set deps = (Set) dependencies.get(element);
			if (deps.isEmpty()) {
				result.add(element);
			}
		}
		return result.toArray();
	}

	private void loadDeps() throws CoreException {
		for (int i = 0; i < elements.length; i++) {
			final Set deps = new HashSet();
			final Object[] depsArray = info.getDependenciesFor(elements[i]);
			deps.addAll(Arrays.asList(depsArray));
			removeAllNonElements(deps);
			dependencies.put(elements[i], deps);
		}
		loadDependents();
	}
	
	private void loadDependents() {
		for (Iterator it = dependencies.keySet().iterator(); it.hasNext();) {
			final Object elem = it.next();
			final Set deps = (Set) dependencies.get(elem);
			for (Iterator depsIt = deps.iterator(); depsIt.hasNext();) {
				final Object nextDep = depsIt.next();
				if (dependents.containsKey(nextDep)) {
					final Set nextDepDepts = (Set) dependents.get(nextDep);
					nextDepDepts.add(elem);
				}
				else {
					final Set nextDepDepts = new HashSet();
					nextDepDepts.add(elem);
					dependents.put(nextDep, nextDepDepts);
				}
			}
		}
	}
	
	private void removeAllNonElements(final Set deps) {
		for (Iterator it = deps.iterator(); it.hasNext();) {
			final Object dep = it.next();
			// Membership is tested by identity (==), so an equal but distinct dependency object is
			// dropped.
			if (!contains(elements, dep)) {
				it.remove();
			}
		}
	}
	
	private boolean contains(final Object[] objs, final Object candidate) {
		boolean result = false;
		for (int i = 0; !result && i < objs.length; i++) {
			result = objs[i] == candidate;
		}
		return result;
	}
	
}
