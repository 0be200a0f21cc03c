package com.lorrotor.yim.ui.views.search;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.update.core.IFeatureReference;

/**
 * Content of the search result list. The input is the array of feature references found by the
 * last search; its elements are the rows of the list.
 */
public class SearchListCP implements IStructuredContentProvider {

	/**
	 * Returns the feature references of the input, or an empty array for any other input (such as
	 * none before the first search).
	 */
	public Object[] getElements(final Object inputElement) {
		Object[] result = new Object[0];
		if (inputElement instanceof IFeatureReference[]) {
			result = (IFeatureReference[])inputElement;
		}
		return result;
	}

	public void dispose() {
	}

	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
	}

}
