/*
 * Orders feature references in a viewer by their names through the base sorter's comparison; any
 * pair where either element is not a feature reference compares as equal.
 */
package com.lorrotor.yim.ui.views.scenario;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.update.core.IFeatureReference;

/**
 * Sorts <code>IFeatureReference</code> by name
 */
public class ScenarioSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object el1, Object el2) {
		int result = 0;

		if (el1 instanceof IFeatureReference && el2 instanceof IFeatureReference) {
			String str1 = ((IFeatureReference)el1).getName(); 
			String str2 = ((IFeatureReference)el2).getName();
			// Hands the two names, instead of the elements, to the base comparison.
			result = super.compare(viewer, str1, str2);
		}
		 
		return result;
	}

}
