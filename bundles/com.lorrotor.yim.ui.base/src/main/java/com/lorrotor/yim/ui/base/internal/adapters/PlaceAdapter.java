/*
 * Describes a place to the workbench by its name and one common places icon, with no parent and no
 * children, so places show as leaves.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.Place;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for places: their names, without children.
 */
class PlaceAdapter implements IWorkbenchAdapter {

	@Override
	public Object[] getChildren(Object object) {
		return new Object[0];
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return UIImages.getImageDescriptor("PLACES"); //$NON-NLS-1$
	}

	@Override
	public String getLabel(Object object) {
		// The unchecked cast means only Place objects may be passed here.
		return ((Place) object).getName();
	}

	@Override
	public Object getParent(Object object) {
		return null;
	}
}
