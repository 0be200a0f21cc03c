package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.update.core.IFeatureReference;

/**
 * This class implements a filter for the viewer of the OperationView.
 * Only scheduled objects and groups containing scheduled features will appear
 * in this viewer. 
 */
public class ScheduleFilter extends ViewerFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(
	 * org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// A group is kept if a scheduled feature sits anywhere below it, even when the group
		// itself is not scheduled.
		if (isScheduledObject(element) || isGroupWithChildren(element)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the given object is a IGroup that needs to appear in the viewer because 
	 * some scheduled features are located inside.
	 * @param element The group to check.
	 * @return True, if at least one scheduled feature is contained in this group or its subgroups.
	 */
	private boolean isGroupWithChildren(Object element) {
		boolean result = false;
		if (element instanceof IGroup) {
			IGroup group = (IGroup) element;
			result = hasChildrenToDisplay(group);
		}
		return result;
	}
	
	/**
	 * Checks recursively if a children of the given group is a scheduled feature or has scheduled
	 * features as subgroups.
	 * @param group The group to check.
	 * @return True, if at least one scheduled feature is part of the group or its subgroup 
	 * hierarchy.
	 */
	private boolean hasChildrenToDisplay(IGroup group) {
		boolean result = false;
		String[] features = group.getFeatureIds();
		// The loop stops at the first scheduled feature found.
		for (int i = 0; !result && i < features.length; i++) {
			String id = features[i];
			IFeatureReference ref =
				ModelUtil.getFeatureRefFromMedium(id);
			result = isScheduledObject(ref);
		}
		if (!result) {
			// Subgroups are searched depth first, and only when no direct feature of this group
			// matched.
			IGroup[] groups = group.getGroups();
			for (int i = 0; !result && i < groups.length; i++) {
				result = hasChildrenToDisplay(groups[i]);
			}
		}
		return result;
	}

	/**
	 * Returns if a given object is a scheduled object or not.
	 * @param element The object to check.
	 * @return True, if the given object is contained in the current schedule.
	 */
	private boolean isScheduledObject(Object element) {
		// The schedule is fetched on every call, so checking one group fetches it once per feature
		// id tested. Matching uses equals through List.contains.
		Object[] scheduled = OperationManager.getInstance().getScheduledObjects();
		List list = Arrays.asList(scheduled);
		return list.contains(element);
	}
}
