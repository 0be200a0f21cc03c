/*
 * Orders feature references in a viewer by one of two keys fixed at construction, the versioned
 * identifier's id string or the display name, compared through the base sorter.
 */
package com.lorrotor.yim.ui.views.search;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.update.core.IFeatureReference;

/**
 * Sorts feature references by id or by name
 * 
 */
public class FeatureRefSorter extends ViewerSorter {

	public static final int SORT_BY_ID = 0;
	public static final int SORT_BY_NAME = 1;
	private final int type;

	public FeatureRefSorter(int type) {
		this.type = type;
		// Any value other than the two constants fails this assertion, after the field has already
		// been set.
		Assert.isTrue(type == SORT_BY_ID || type == SORT_BY_NAME);
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		String string1 = getString((IFeatureReference)e1);
		String string2 = getString((IFeatureReference)e2);
		return super.compare(viewer, string1, string2);
	}
	
	private String getString(IFeatureReference element) {
		String result = "";
		if (this.type == SORT_BY_ID) {
			try {
				// If reading the identifier throws CoreException, the result stays the empty
				// string and the element sorts by "".
				result = element.getVersionedIdentifier().getIdentifier();
			} catch (CoreException e) {
			}
		}
		else {
			result = element.getName();
		}
		return result;
	}

}
