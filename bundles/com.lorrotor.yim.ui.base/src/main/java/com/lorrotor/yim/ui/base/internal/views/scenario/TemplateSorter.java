package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the profile tree by label, placing the public and managed profiles
 * entries and profile customizations first.
 */
class TemplateSorter extends ViewerSorter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers
	 * .Viewer, java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object el1, Object el2) {
		// The label order from super applies when both or neither element is a "first" entry,
		// except that the public profiles entry comes before the other "first" entries.
		int result = super.compare(viewer, el1, el2);
		if (isFirst(el1) && !isFirst(el2)) {
			result = -1;
		} else if (isFirst(el2) && !isFirst(el1)) {
			result = 1;
		} else if (el1 == ConfigurationProvider.PUBLIC_PROFILES && el2 != el1) {
			result = -1;
		} else if (el2 == ConfigurationProvider.PUBLIC_PROFILES && el1 != el2) {
			result = 1;
		}
		return result;
	}

	/**
	 * Decides, whether the given object should appear as the first child.
	 * @param element The object which might be a public or managed profiles
	 *        entry or a profile customization
	 * @return True, if the object is the public profiles entry, the managed
	 *         profiles entry or a profile customization. False otherwise.
	 */
	private boolean isFirst(Object element) {
		// MY_PROFILES and TEAM_PROFILES are not listed, so they sort by label after these entries.
		if (element == ConfigurationProvider.PUBLIC_PROFILES
			|| element == ConfigurationProvider.MANAGED_PROFILES
			|| element instanceof ProfileCustomization) {
			return true;
		}
		return false;
	}

}
