/*
 * Implements the dependency-finder interface by building a fresh delegate for each call and
 * forwarding to it. Dependency searches go to a FindDependenciesDelegate that holds the
 * distribution liaison, the target liaison and the auto selector. Dependent searches go to a
 * FindDependentsDelegate that holds only the target liaison. No state is kept between calls.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.algs.IDependencyFinder;
import com.lorrotor.yim.core.algs.IDistributionLiaison;
import com.lorrotor.yim.core.algs.ITargetLiaison;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds dependencies and dependents of features by means of delegates.
 */

public class DependencyFinder implements IDependencyFinder {
	
	/**
	 * @see com.lorrotor.yim.core.algs.IDependencyFinder#findDependencies(
	 * 		Object[],
	 * 		IDistributionLiaison,
	 * 		ITargetLiaison,
	 * 		AutoSelector,
	 * 		IProgressMonitor)
	 */
	@Override
	public Object[] findDependencies(
			Object[] elements, 
			IDistributionLiaison distLiaison, 
			ITargetLiaison targetLiaison, 
			AutoSelector autoSelector,
			IProgressMonitor monitor) throws CoreException {
		FindDependenciesDelegate delegate =
			new FindDependenciesDelegate(distLiaison, targetLiaison, autoSelector);
		
		// The delegate returns the transitive closure as a set, which is copied into an array
		// here. A CoreException for an unresolved requirement or include reaches the caller
		// unchanged.
		return delegate.findDependencies(elements,monitor).toArray(); 
	}

	/**
	 * @see com.lorrotor.yim.core.algs.IDependencyFinder#findFirstLevelDependencies
	 */
	@Override
	public Set findFirstLevelDependencies(
			Object[] elements, 
			IDistributionLiaison distLiaison,
			ITargetLiaison targetLiaison, 
			AutoSelector autoSelector) throws CoreException {
		FindDependenciesDelegate del = 
			new FindDependenciesDelegate(distLiaison, targetLiaison, autoSelector);
		// Runs a single expansion round, and up-to-date target features are not removed from the
		// result.
		return del.findFirstLevelDependencies(elements);
	}

	/**
	 * @see com.lorrotor.yim.core.algs.IDependencyFinder#findDependents
	 */
	@Override
	public Set findDependents(
			Object[] candidates, 
			Object[] elements, 
			ITargetLiaison targetLiaison, 
			IProgressMonitor mon) throws CoreException {
		FindDependentsDelegate op = new FindDependentsDelegate(targetLiaison);
		
		return op.findDependents(candidates, elements, mon);
	}

}
