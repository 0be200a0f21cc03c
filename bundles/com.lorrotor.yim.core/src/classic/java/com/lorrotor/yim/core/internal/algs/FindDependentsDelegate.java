/*
 * Finds, among the given candidate feature references, those affected by the given elements. The
 * set is seeded with the elements. Each round adds candidates that require a feature in the set or
 * a plug-in it contains, and candidates that include such a feature. For features installed in the
 * target, it also adds candidates whose id matches one of their includes. Rounds repeat until the
 * set stops growing, and the elements are removed at the end. Since only candidates are ever
 * added, the result holds only candidates.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.algs.ITargetLiaison;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.core.util.Requirement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IIncludedFeatureReference;

class FindDependentsDelegate {
	
	/**
	 * Used only to check whether a feature is installed in the target.
	 */
	private final ITargetLiaison target;

	FindDependentsDelegate(ITargetLiaison target) {
		this.target = target;
	}

	/**
	 * Collects all candidates, which depend on the elements transitively,
	 * without the elements themselves.
	 */
	Set findDependents(Object[] candidates, Object[] elements, IProgressMonitor monitor) throws CoreException {
		// check param
		IProgressMonitor mon = 
			monitor == null ? new NullProgressMonitor() : monitor;
		// The 64 ticks are reported as up to eight chunks of 8; rounds beyond the eighth report
		// nothing.
		mon.beginTask(CoreTexts.dependencyFinder_findingDependencies, 64);
		int tickChunks = 8;
		
		// init
		Set result = new HashSet();
		result.addAll(Arrays.asList(elements));
		int size = 0;
		try{
			while (result.size() > size){
				// size-Prüfung verhindert Endlosschleifen
				size = result.size();
				walkSnapshot(candidates, result);
				// For example, three rounds report 24 of the 64 ticks, and done() completes the
				// rest.
				if (tickChunks > 0){
					mon.worked(8);
					tickChunks--;
				}
			}
	
			// dont't return elements, which are passed
			result.removeAll(Arrays.asList(elements));
	
			return result;
		}
		finally {
			mon.done();
		}
	}

	private void walkSnapshot(Object[] candidates, Set result) throws CoreException {
		// Copy taken so that the add methods can grow the set during the loop.
		Object[] snapshot = result.toArray();
		for (int i = 0; i < snapshot.length; i++) {
			if (snapshot[i] instanceof IFeatureReference){
				IFeatureReference element = (IFeatureReference) snapshot[i];
				addDirectDependents(element, candidates, result);
				addDirectIncluders(element, candidates, result);
				addDirectIncludes(element, candidates, result);
			}
		}
	}

	private void addDirectIncluders(IFeatureReference element, Object[] candidates, Set result) throws CoreException {
		for(int i = 0; i < candidates.length; i++){
			if (candidates[i] instanceof IFeatureReference){
				IFeatureReference candidate = (IFeatureReference) candidates[i];
				if (isDirectIncluder(candidate, element)){
					result.add(candidate);
				}
			} 
		}
		
	}

	private boolean isDirectIncluder(IFeatureReference candidate, IFeatureReference element) throws CoreException {
		boolean result = false;
		
		// Includes are compared by feature id only, and the loop stops at the first match.
		String elementId = ModelUtil.getFeatureId(element);
		IFeature feature = candidate.getFeature(new NullProgressMonitor());
		IIncludedFeatureReference[] incs = feature.getIncludedFeatureReferences();
		for(int i = 0; !result && i < incs.length; i++){
			result = elementId.equals(ModelUtil.getFeatureId(incs[i]));
		}
		return result;
	}

	/**
	 * add the features, which depends to the elements to the result
	 */
	private void addDirectDependents(IFeatureReference element, Object[] candidates, Set result) throws CoreException {
		for(int i = 0; i < candidates.length; i++){
			if (candidates[i] instanceof IFeatureReference){
				IFeatureReference ref = (IFeatureReference) candidates[i];
				if (isDirectDependent(ref, element)){
					result.add(ref);
				}
			} 
		}
	}

	/**
	 * true, if a requirement of <code>ref</code> is the feature <code>element</code>
	 * or a plugin contained in it.
	 */
	private boolean isDirectDependent(IFeatureReference ref, IFeatureReference element) throws CoreException {
		boolean result = false;
		// Stops at the first satisfied requirement.
		Requirement[] reqs = ModelUtil.getRequirements(ref);
		for(int i = 0; !result && i < reqs.length; i++){
			Requirement req = reqs[i];
			// A plug-in requirement counts when the element feature contains that plug-in, and a
			// feature requirement counts when the ids are equal.
			if (req.isPlugin()){
				String pluginId = req.getId();
				IProgressMonitor nullMon = new NullProgressMonitor();
				result = ModelUtil.containsPlugin(element, pluginId, nullMon);
			}
			else {
				String featureId = req.getId();
				result = featureId.equals(ModelUtil.getFeatureId(element));
			}
		}
		return result;
	}

	/**
	 * Behaviour:
	 * <ul>
	 * <li> if elemenet not installed in target,<br>
	 * 		don't do anything
	 * </li>
	 * <li> if element installed in target,<br>
	 * 		add included features, which are candidates
	 * </li>
	 * </ul>
	 */
	private void addDirectIncludes(IFeatureReference element, Object[] candidates, Set result) throws CoreException {
		String elementId = ModelUtil.getFeatureId(element);
		// Includes are followed only for features installed in the target.
		if (target.isInstalled(elementId)){
			IFeature feature = element.getFeature(new NullProgressMonitor());
			IIncludedFeatureReference[] incs = feature.getIncludedFeatureReferences();
			for(int i = 0; i < incs.length; i++){
				// contains and findCandidate both match by id; when several candidates share an
				// id, findCandidate returns the last one.
				if (contains(candidates, incs[i])){
					String incId = ModelUtil.getFeatureId(incs[i]);
					Object cand = findCandidate(candidates, incId);
					if (cand != null){
						result.add(cand);
					}
				}
			}
		}
	}

	private IFeatureReference findCandidate(Object[] candidates, String incId) {
		IFeatureReference result = null;
		// No early exit, so the last candidate with a matching id wins; the method returns null
		// when none matches.
		for(int i = 0; i < candidates.length; i++){
			if (candidates[i] instanceof IFeatureReference){
				IFeatureReference reference = (IFeatureReference)candidates[i];
				if (incId.equals(ModelUtil.getFeatureId(reference))){
					result = reference;
				}
			}
		}
		return result;
	}

	private boolean contains(Object[] candidates, IFeatureReference reference) {
		boolean result = false;
		String refId = ModelUtil.getFeatureId(reference);
		// Stops at the first candidate whose id matches.
		for(int i = 0; !result && i < candidates.length; i++){
			if (candidates[i] instanceof IFeatureReference){
				IFeatureReference cand = (IFeatureReference)candidates[i];
				result = ModelUtil.getFeatureId(cand).equals(refId);
			}
		}
		return result;
	}

}
