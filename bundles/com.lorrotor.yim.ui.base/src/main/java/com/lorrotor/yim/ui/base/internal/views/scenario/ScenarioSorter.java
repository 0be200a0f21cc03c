package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the elements with the default sorter but ensures that the public and
 * managed profile groups and the customization elements always appear first.
 */
class ScenarioSorter extends ViewerSorter {
	/**
	 * @see ViewerSorter#compare(Viewer, Object, Object)
	 */
	public int compare(Viewer viewer, Object el1, Object el2) {
		int result = super.compare(viewer, el1, el2);
		// A pinned element always wins: compare(PUBLIC_PROFILES, x) is -1 and compare(x,
		// PUBLIC_PROFILES) is 1 for any unpinned x. Between two pinned elements PUBLIC_PROFILES
		// comes first, otherwise the default order applies.
		if (isFirst(el1) && !isFirst(el2))
			result = -1;
		else if (isFirst(el2) && !isFirst(el1))
			result = 1;
		else if (el1 == IScenario.PUBLIC_PROFILES && el2 != el1)
			result = -1;
		else if (el2 == IScenario.PUBLIC_PROFILES && el1 != el2)
			result = 1;
		return result;
	}

	private boolean isFirst(Object element) {
		// Identity check against the shared group constants; an equal but distinct object is not
		// pinned.
		return element == IScenario.PUBLIC_PROFILES
				|| element == IScenario.MANAGED_PROFILES
				|| element instanceof ProfileCustomization;
	}
}
