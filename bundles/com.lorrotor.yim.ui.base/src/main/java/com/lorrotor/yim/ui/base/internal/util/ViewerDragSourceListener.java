package com.lorrotor.yim.ui.base.internal.util;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Drag Source Listener for Viewers where selected elements can be copied
 * 
 */
public class ViewerDragSourceListener extends AbstractDragSourceListener {
	public ViewerDragSourceListener(ISelectionProvider selProvider) {
		super(selProvider);
	}

	/**
	 * Drags the selected elements as they are; a selection that is not structured gives an empty
	 * array.
	 */
	@Override
	protected Object[] getElements(ISelection selection) {
		return AbstractDragSourceListener.asArray(selection);
	}
}
