package com.lorrotor.yim.core.algs;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for finders/resolvers of dependencies between features and plug-ins.
 */
public interface IDependencyFinder {

    /**
     * Computes all dependencies between features and plug-ins which must be met
     * by the target installation when the specified <code>elements</code> are installed.
     * Target plug-in dependencies are filtered out from the result.
     * <p>
     * May be long-running.
     * 
     * @param elements      the set of features and plug-ins which should be installed
     * @param distLiaison   access to feature references available for installation
     * @param targetLiaison access to the current state in the target installation
     * @param autoSelector  the selector to take auto selected features into consideration
     * @param monitor       a progress monitor; <code>null</code> is only allowed
     *                      if the action is known to be very short-running
     * 
     * @return all dependencies exclusive of those already met and excluding those met
     *          by the elements that should be installed
     * 
     * @throws CoreException  if computation fails
     */
    Object[] findDependencies(Object[] elements, IDistributionLiaison distLiaison,
              ITargetLiaison targetLiaison, AutoSelector autoSelector,
              IProgressMonitor monitor) throws CoreException;

    /**
     * Computes all first level dependencies for the specified <code>elements</code>,
     * given the target installation. This method is similar to <code>findDependencies</code>,
     * but will check only first level of the dependency tree, not the entire tree. This
     * option is used when the user decides to see what dependencies an element has before
     * installing it. Target plug-in dependencies are filtered out from the result.
     * <p>
     * Will never be long-running.
     * 
     * @param elements      the set of features and plug-ins which should be installed
     * @param distLiaison   access to feature references available for installation
     * @param targetLiaison access to the current state in the target installation
     * @param autoSelector  the selector to take auto selected features into consideration
     * 
     * @return all dependencies exclusive of those already met and excluding those met
     *          by the elements that should be installed
     * 
     * @throws CoreException  if computation fails
     */
    Set findFirstLevelDependencies(Object[] elements, IDistributionLiaison distLiaison,
              ITargetLiaison targetLiaison, AutoSelector autoSelector) throws CoreException;

    /**
     * Finds dependents to the specified <code>elements</code>, that is, for each element
     * the set of elements from the <code>candidates</code> which directly depend on this
     * element. Dependencies are ignored if they are among the elements or if they cannot
     * be found in a valid installation inconsistent with the target installation. This is
     * in particular the case for dependencies concerning plug-ins.
     * <p>
     * Will usually be short-running, although medium or long-running cases are possible.
     * <tt>monitor</tt> shall be used in case the run-time cost of the operation is
     * unacceptable without progress monitoring.
     * 
     * @param candidates    the candidates to check
     * @param elements      the set of features and plug-ins to check dependents to
     * @param targetLiaison access to the current state in the target installation
     *                      for possible use by the implementation
     * @param monitor       an optional progress monitor
     * 
     * @return all dependencies of elements exclusive of those already met in the target 
     *          installation and excluding those met by the elements that should be installed;
     *          never <code>null</code>
     * 
     * @throws CoreException  if computation fails
     */
    Set findDependents(Object[] candidates, Object[] elements, ITargetLiaison targetLiaison, IProgressMonitor monitor) throws CoreException;
}
