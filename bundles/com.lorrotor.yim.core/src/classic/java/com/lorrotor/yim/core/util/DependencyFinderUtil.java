package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.algs.AlgsManager;
import com.lorrotor.yim.core.algs.IDependencyFinder;
import com.lorrotor.yim.core.algs.ITargetLiaison;
import com.lorrotor.yim.core.internal.algs.CompositeAutoSelector;
import com.lorrotor.yim.core.internal.algs.DistributionLiaison;
import com.lorrotor.yim.core.internal.algs.TargetLiaison;
import com.lorrotor.yim.core.operation.OperationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IFeatureReference;

/**
 * Convenience methods for dependency finding and managing.
 *
 */
public final class DependencyFinderUtil
{
  /**
   * Finds all dependencies, including second level ones. The resulting set of dependencies
   * does not contain features being in the current operation set.
   *
   * @param objects  the set of features to find dependencies for.
   * @param monitor  the progress monitor to use.
   * @return  the dependencies array (filtered for the operation set).
   */
  public static Object[] findDependencies (Object[] objects, IProgressMonitor monitor) throws CoreException
  {
    AlgsManager algsMan = AlgsManager.getInstance ();
    IDependencyFinder defi = algsMan.getDependencyFinder();
    // A set removes duplicate dependencies and does not keep the order the finder returned them
    // in.
    Set result = new HashSet ();
    Object[] deps = defi.findDependencies (objects,
                                           new DistributionLiaison (),
                                           new TargetLiaison (),
                                           new CompositeAutoSelector (),
                                           monitor);
    result.addAll (Arrays.asList (deps));

    Object[] schedule = OperationManager.getInstance().getScheduledObjects ();
    // Objects already scheduled in the operation manager are dropped (compared by equals), so
    // callers only see dependencies that still need adding.
    result.removeAll (Arrays.asList (schedule));

    return result.toArray ();
  }


  /**
   * Finds all first level dependencies.
   *
   * @param objects  the set of features to find dependencies for.
   * @return  the set of dependencies.
   */
  public static Set findFirstLevelDependencies (Object[] objects) throws CoreException
  {
    AlgsManager algsMan = AlgsManager.getInstance ();
    IDependencyFinder defi = algsMan.getDependencyFinder ();
    // Unlike findDependencies, this result is not filtered against the operation schedule and
    // reports no progress.
    return defi.findFirstLevelDependencies (objects,
                                            new DistributionLiaison (),
                                            new TargetLiaison (),
                                            new CompositeAutoSelector ());
  }


  /**
   * Finds the dependents of a given set of features, checked against the current schedule
   * of the operation manager and the current target.
   *
   * @param objects  the selected distributions.
   * @param monitor  the monitor to show progress.
   */
  public static Object[] findDependents (Object[] objects, IProgressMonitor monitor)  throws CoreException
  {
    IDependencyFinder defi = AlgsManager.getInstance ().getDependencyFinder ();
    // The current schedule is passed to the finder, so dependents are judged against what is
    // already scheduled as well as the target.
    Object[] schedule = OperationManager.getInstance().getScheduledObjects ();
    ITargetLiaison target = new TargetLiaison ();
    Set depts = defi.findDependents (schedule, objects, target, monitor);
    return depts.toArray ();
  }


  /**
   * @param theRef Reference to a feature.
   * @return true if the id of the given feature is matched by the composite auto selector. False otherwise.
   */
  public static boolean isSecondaryFeature (IFeatureReference theRef)
  {
    String featureId = ModelUtil.getFeatureId (theRef);
    // A new selector is created on every call, so no match state is shared between calls.
    return new CompositeAutoSelector ().isMatch (featureId);
  }
}
