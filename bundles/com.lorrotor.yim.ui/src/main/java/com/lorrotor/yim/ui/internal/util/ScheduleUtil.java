package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.YIMUI;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.update.core.IFeatureReference;

/**
 * Some commonly used methods for the Schedule Pane.
 * 
 */
public final class ScheduleUtil {
	
	
	private ScheduleUtil() {
		// not intended to be instanciated
	}
	
	/**
	 * Collects all IFeatureReferences for removal.
	 */
	public static IFeatureReference[] collectRefsForRemoval(Object[] scheduleSelection) {
		
		Set set = new HashSet();
		
		for (int i = 0; i < scheduleSelection.length; i++) {

			Object item = scheduleSelection[i];
			
			if (item instanceof IFeatureReference) {
				set.add(item);
			}
			else if (item instanceof IGroup) {
				Collection affectedFeatures = collectFromGroupsForRemoval((IGroup) item);
				set.addAll(affectedFeatures);
			}
		}
		
		IFeatureReference[] result = new IFeatureReference[set.size()];
		set.toArray(result);
		return result;
	}
	

	/**
	 * Collects all features known by the given IScenarios.
	 * features that are unknown to YIM, are not collected. 
	 * @param scenarios list of IScenarios.
	 * @return an Array or IFeatureRefernces. This array may 
	 * also be an empty array.
	 */
	public static IFeatureReference[] collectFeatureRefs(final IScenario[] scenarios) {

		// Feature ids not found on the medium are skipped.
		Set set = new HashSet();
		
		for (int i = 0; i < scenarios.length; i++) {
			IScenario scenario = scenarios[i];
			
			String[] featureIds = scenario.getFeatures();
			for (int j = 0; j < featureIds.length; j++) {
				IFeatureReference ref = 
					ModelUtil.getFeatureRefFromMedium(featureIds[j]);
				
				if (ref != null) {
					set.add(ref);
				}
			}
		}

		IFeatureReference[] result = new IFeatureReference[set.size()];
		set.toArray(result);
		return result;

	}
	
	
	/**
	 * Collects all features known by the given IGroups.
	 * Features that are unknown to YIM (not in Medium), are not 
	 * collected. 
	 * @param groups list of IGroups.
	 * @return an Array or IFeatureRefernces. This array may 
	 * also be an empty array.
	 */
	public static final IFeatureReference[] collectFeatureRefs(final IGroup[] groups) {
		
		Set set = collectFromGroups(groups);
		Iterator iter = set.iterator();
		
		// In "show updates only" mode, drop the features 
		// that have no update...
		while (iter.hasNext()) {
			IFeatureReference ref = (IFeatureReference) iter.next();
			if (!canAdd(ref)) {
				iter.remove();
			}
		}
		
		IFeatureReference[] result = new IFeatureReference[set.size()];
		set.toArray(result);
		return result;
	}
	
	
	/**
	 * Verifies if the given feature has an update.
	 * @param reference an IFeatureReferences.
	 * @return boolean true if this feature reference has an update, false otherwise.
	 */
	public static boolean isUpdatable(final IFeatureReference reference) {

		// A feature that is not installed counts as not updatable.
		String featureId = ModelUtil.getFeatureId(reference);
		PluginVersionIdentifier pvi = ModelUtil.getFeatureVersion(reference);
		
		if (TargetAnalyzer.getInstance().isInstalled(featureId)
				&& !TargetAnalyzer.getInstance().isUpToDate(featureId, pvi)) {
            return true;
		}
		else {
		    return false;
		}
	}
	
	
	private static final Set collectFromGroups(final IGroup[] groups) {

		Set set = new HashSet();
		
		for (int i = 0; i < groups.length; i++) {

			IGroup group = groups[i];
			
			// The unmanaged group is skipped together with its whole subtree.
			if (!"com.lorrotor.yim.groups.unmanaged".equals(group.getId())) {
			
				// Features of this group...
				IGroupedFeature[] features = group.getGroupedFeatures();
				for (int j = 0; j < features.length; j++) {
					IFeatureReference ref = 
						ModelUtil.getFeatureRefFromMedium(features[j].getId());
					if (ref != null) {
						set.add(ref);
					}
				}
	
				// Features of subtree...
				IGroup[] subGroups = group.getGroups();
				// A null or empty subgroup array ends the recursion for that branch.
				if (subGroups != null && subGroups.length > 0) {
					set.addAll(collectFromGroups(subGroups));
				}
			}
		}
		
		return set;
	}
	
	
	/**
	 * Limits the group's features to objects currently scheduled in OperationManager, so nothing
	 * unscheduled is returned for removal.
	 */
	private static Collection collectFromGroupsForRemoval(IGroup group) {
		
		Set result = new HashSet();
		
		IGroup[] groups = { group };
		Set affectedFeatureSet = collectFromGroups(groups);
		
		Object[] candidates = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; i < candidates.length; i++) {
			Object candidate = candidates[i];
			if (affectedFeatureSet.contains(candidate)) {
				result.add(candidate);
			}
		}

		return result;
	}
	
	
	/**
	 * This methods verifies if the given IFeatureReference can be 
	 * added. If we are in "show updates only" 
	 * mode, then it is checked if the referenced feature is installed
	 * and has an update.
	 * If we are in "show all" mode, alls references are added.
	 * @param ref a reference to the feature to add.
	 * @return boolean true if the given Feature Reference can be added
	 * according the current set Preference, false otherwise.
	 */
	private static boolean canAdd(IFeatureReference ref) {
		
		// The preference is read again on every call, so a change takes effect on the next feature
		// checked.
		return updatesOnly() ? isUpdatable(ref) : true;
	}
	
	
	/**
	 * This methods let us know if we are in "show updates only" mode.
	 * If this method returns false, then we are in "show all" mode.
	 * This mode is controlled WITH the global preference MEDIUM_SHOW_UPDATES_ONLY.
	 * 
	 * @return boolean true if just the updates should be shown to the user,
	 * false otherwise.
	 */
	private static boolean updatesOnly() {
		
		IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
		return prefs.getBoolean("MEDIUM_SHOW_UPDATES_ONLY");
	}
}
