/*
 * Computes which features must come along when the given elements are installed from the
 * distribution site. Starting from a set seeded with the elements, walkSnapshot repeatedly adds,
 * for each feature reference, the features behind its requirements, its included features, ids
 * proposed by the auto selector, and features installed in the target that include it. This
 * repeats until a round adds nothing. The elements themselves and features already installed and
 * up to date in the target are then removed. A requirement or include the site cannot resolve
 * aborts the search with a CoreException.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.algs.IDistributionLiaison;
import com.lorrotor.yim.core.algs.ITargetLiaison;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.core.util.Requirement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.VersionedIdentifier;

 class FindDependenciesDelegate {
	 
	/**
	 * Site against which every id is resolved; it is also passed to the auto selector.
	 */
	private final IDistributionLiaison dist;
	/**
	 * Installed state, used for the includer lookup and for the final up-to-date filter.
	 */
	private final ITargetLiaison target;
	private final AutoSelector autoSelector;
	
	FindDependenciesDelegate(
		IDistributionLiaison distributionLiaison, 
		ITargetLiaison targetLiaison,
		AutoSelector autoSelector) {
		this.dist = distributionLiaison;
		this.target = targetLiaison;
		this.autoSelector = autoSelector;
	}

	/**
	 * Collects all dependencies of the elements transitively, without the elements
	 * themselves and without features already up to date in the target.
	 */
	Set findDependencies(Object[] elements, IProgressMonitor monitor) throws CoreException {
		// check params
		IProgressMonitor mon = monitor == null ? new NullProgressMonitor() : monitor;
		// The total is unknown (-1) because the number of rounds cannot be known in advance.
		mon.beginTask(CoreTexts.dependencyFinder_findingDependencies, -1);
		// init
		Set result = createResultSet(elements);
		int size = 0;
		try {
			// Fixed point: for example, sizes 2, 5, 6 and then 6 again end the loop after the
			// fourth walk.
			while (result.size() > size){
				// size-check prevents from endless iteration
				size = result.size();
				walkSnapshot(result);
			}
			
			// Filtering runs only after the closure, so that the elements and up-to-date features
			// still contribute their own dependencies during the walk.
			filter(result, elements);
			
			return result;
		}
		finally {
			// Runs even when an unresolved dependency throws.
			mon.done();
		}
	}

	/**
	 * Direct dependencies of instances of <code>IFeatureReference</code>
	 */
	Set findFirstLevelDependencies(Object[] elems) throws CoreException {
		// Same seeding as findDependencies, but with one walk. Only the elements' direct
		// requirements, includes, auto selections and includers are returned.
		Set result = createResultSet(elems);
		walkSnapshot(result);
		filterElements(result, elems);
		return result;
	}

	/**
	 * Adds the direct dependencies of all current elements of the result set to it.
	 */
	private void walkSnapshot(Set result) throws CoreException {
		// Iterates over a copy because the add methods insert into the same set. Adding while
		// iterating the set itself could throw ConcurrentModificationException.
		Object[] snapshot = result.toArray();
		for (int i = 0; i < snapshot.length; i++) {
			// Entries that are not feature references stay in the set but add nothing.
			if (snapshot[i] instanceof IFeatureReference){
				IFeatureReference element = (IFeatureReference) snapshot[i];
				addDirectDependencies(element, result);
				addDirectIncludes(element, result);
				addAutoSelected(element, result);
				addIncluders(element, result);
			}
		}
	}

	/**
	 * Adds data to result.
	 */
	private void addDirectDependencies(IFeatureReference ref, Set result) throws CoreException {
		IProgressMonitor nullMon = new NullProgressMonitor();
		Requirement[] requirements = ModelUtil.getRequirements(ref,nullMon);
		for(int i = 0; i < requirements.length; i++){
			Requirement req = requirements[i];
			IFeatureReference dep = findDep(req);
			if (dep != null){
				result.add(dep);
			}
		}
		
	}

	/**
	 * @return the dependency reference; throws a CoreException if no feature
	 * on the distribution site satisfies the requirement.
	 */
	private IFeatureReference findDep(Requirement req) throws CoreException {
		IFeatureReference result = null;
		ISite site = dist.getSite();
		// A plug-in requirement resolves to the site feature that declares the plug-in; a feature
		// requirement resolves by feature id. Only the id is passed in both cases.
		if (req.isPlugin()){
			IProgressMonitor nullMon = new NullProgressMonitor();
			result = ModelUtil.getDeclaringFeature(req.getId(), site, nullMon);
		}
		else {
			String featureId = req.getId();
			result = ModelUtil.getFeatureRefFromMedium(featureId, site);
		}
		// complain always throws, so whenever this method returns, its result is non-null.
		if (result == null){
			complain(req);
		}
		return result;
	}

	private void addDirectIncludes(IFeatureReference ref, Set result) throws CoreException {
		// The full feature is loaded so that its include list can be read.
		IFeature feature = ref.getFeature(new NullProgressMonitor());
		IIncludedFeatureReference[] incs = feature.getIncludedFeatureReferences();		
		for(int i = 0; i < incs.length; i++){
			IFeatureReference includedRef = getRef(incs[i]);
			// A missing include aborts the search, and the message names the missing feature.
			if (includedRef == null){
				complain(incs[i]);
			}
			else {
				result.add(includedRef);
			}
		}
	}

	/**
	 * cares about auselected elements
	 */
	private void addAutoSelected(IFeatureReference element, Set result) {
		String elementId = ModelUtil.getFeatureId(element);
		// Auto-selected ids that the site lacks are skipped silently, whereas an unresolved
		// requirement throws.
		String[] ids = autoSelector.autoSelectFor(elementId, dist);
		ISite site = dist.getSite();
		for (int i = 0; i < ids.length; i++) {
			IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(ids[i],site);
			if (ref != null){
				result.add(ref);
			}
		}
	}

	/**
	 * add features, which are installed in the target and include <code>elemement</code>, as 
	 * dependents.
	 */
	private void addIncluders(IFeatureReference element, Set result) throws CoreException{
		String elementId = ModelUtil.getFeatureId(element);
		PluginVersionIdentifier pvi = element.getVersionedIdentifier().getVersion();
		// A feature that is already up to date in the target pulls in none of its includers.
		if (target.isUpToDate(elementId, pvi)){
			// there's nothing to do
			return;
		}
		
		ISite site = dist.getSite();
		// Including features are resolved on the site, and installed includers missing from the
		// site are skipped.
		Iterator it = getDirectIncluders(elementId).iterator();
		while(it.hasNext()){
			String includerId = (String) it.next();
			IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(includerId, site);
			if (ref != null){
				result.add(ref);
			}
		}
	}
	
	/**
	 * Scans the include list of every installed target feature. For example, if installed A and B
	 * both include X, the result is {A, B}.
	 */
	private Set getDirectIncluders(String elementId){
		Set result = new HashSet();
		String[] installedFeatures = target.getInstalledFeatures();
		for(int i = 0; i < installedFeatures.length; i++){
			String featureId = installedFeatures[i];
			String[] includedFeatures 
				= target.getIncludedFeatures(featureId);
			for(int j = 0; j < includedFeatures.length; j++){
				if (includedFeatures[j].equals(elementId)){
					result.add(featureId);
				}
			}
		}
		return result;
	}
	
    private IFeatureReference getRef(IIncludedFeatureReference ifr)
        throws CoreException {
		ISite site = dist.getSite();
        VersionedIdentifier vi = ifr.getVersionedIdentifier();
        // Only the identifier is passed; the version recorded in the include is not used.
        return ModelUtil.getFeatureRefFromMedium(vi.getIdentifier(),site);
    }

	private void filter(Set result, Object[] elements) {
		filterElements(result, elements);
		// Both steps only remove entries, so their order does not change the result.
		filterMatchedInTarget(result);
	}
	
	/**
	 * removes features, which are installed and up to date in the target.
	 */
	private void filterMatchedInTarget(Set result) {
		Iterator it = result.iterator();
		while(it.hasNext()){
			Object element = it.next();
			if (element instanceof IFeatureReference){
				IFeatureReference ref = (IFeatureReference) element;
				String featureId = ModelUtil.getFeatureId(ref);
				PluginVersionIdentifier pvi = ModelUtil.getFeatureVersion(ref);
				// An entry is removed only when both checks hold; a feature the target lacks is
				// always kept.
				if (target.isInstalled(featureId) && target.isUpToDate(featureId, pvi)){
					// Removing through the iterator keeps the iteration valid.
					it.remove();
				}
			}
		}
		
	}

	private void filterElements(Set result, Object[] elements) {
		// Removal relies on equals between the passed elements and the set entries.
		result.removeAll(Arrays.asList(elements));
	}

	private HashSet createResultSet(Object[] elements) {
		// Copies the elements into a new mutable set, so the caller's array is never changed and
		// duplicate elements collapse.
		return new HashSet(Arrays.asList(elements));
	}

	private void complain(IFeatureReference ref) throws CoreException {
		VersionedIdentifier vi = ref.getVersionedIdentifier();
		// The message is the unresolved-feature text followed directly by the missing identifier.
		fireCoreException(CoreTexts.dependencyFinder_unresolvedFeature + vi.getIdentifier());
	}
	
	private void complain(Requirement req) throws CoreException {
		fireCoreException(CoreTexts.dependencyFinder_unresolvedRequirement + req.getDescription());
	}

	/**
	 * Creates a simple core exception and throws it
	 */
	private void fireCoreException(String msg) throws CoreException {
		DefaultStatus status = new DefaultStatus();
		// The error status carries the message inside the thrown exception.
		status.setError(msg);
		throw new CoreException(status);
	}

}
