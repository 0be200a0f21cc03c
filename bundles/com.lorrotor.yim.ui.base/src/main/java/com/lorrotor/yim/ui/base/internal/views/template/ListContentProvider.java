package com.lorrotor.yim.ui.base.internal.views.template;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of a ListFolder's tree: the input, an array of ListItems, as a flat list.
 */
class ListContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return (Object[]) inputElement;
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
