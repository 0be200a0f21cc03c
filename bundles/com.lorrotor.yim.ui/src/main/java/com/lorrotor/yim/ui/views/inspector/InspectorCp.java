/*
 * Supplies the inspector tree's structure from an InspectorModel: one feature node at the root,
 * top-level feature entries beneath it, and newer version identifiers beneath each entry. The
 * model reference is set by inputChanged or getElements, and while it is null every child lookup
 * is empty and every parent lookup is null.
 */
package com.lorrotor.yim.ui.views.inspector;

import com.lorrotor.yim.core.target.IFeatureListEntry;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.update.core.VersionedIdentifier;

public class InspectorCp implements ITreeContentProvider {

	/**
	 * Set back to null whenever the viewer's new input is not an InspectorModel.
	 */
	private InspectorModel input;

	public Object[] getChildren(final Object parentElement) {
		Object[] result = new Object[0];
		if (input != null) {
			if (parentElement == InspectorModel.FEATURE_NODE) {
				result = input.getFeatures();
			} else if (parentElement instanceof IFeatureListEntry) {
				result = input.getVersions((IFeatureListEntry)parentElement);
			}
		}
		return result;
	}

	public Object getParent(final Object element) {
		Object result = null;
		if (input != null) {
			if (element instanceof IFeatureListEntry) {
				result = InspectorModel.FEATURE_NODE;
			} else if (element instanceof VersionedIdentifier) {
				// The parent of a version row is the top-level entry with the same id, found by
				// having the model recompute its features.
				result = input.getFeature((VersionedIdentifier)element);
			}
		}
		return result;
	}

	public boolean hasChildren(final Object element) {
		boolean result;
		// The feature node reports children without asking the model, so the target's feature list
		// is not loaded just to draw its expand arrow.
		if (element == InspectorModel.FEATURE_NODE) {
			result = true;
		} else {
			result = getChildren(element).length > 0;
		}
		return result;
	}

	public Object[] getElements(final Object inputElement) {
		Object[] result = new Object[0];
		if (inputElement instanceof InspectorModel) {
			// Stored here too, so getChildren has a model even when getElements receives an input
			// that inputChanged did not set.
			input = (InspectorModel)inputElement;
			result = input.getRootNodes();
		}
		return result;
	}

	public void dispose() {
	}

	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		if (newInput instanceof InspectorModel) {
			input = (InspectorModel)newInput;
		} else {
			input = null;
		}
	}

}
