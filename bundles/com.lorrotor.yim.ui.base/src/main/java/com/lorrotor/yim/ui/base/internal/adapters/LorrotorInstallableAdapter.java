/*
 * Presents any installable as a leaf node with no parent and one fixed icon. Its label is the
 * installable's id, or toString for any other object.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for Lorrotor installables.
 */
class LorrotorInstallableAdapter implements IWorkbenchAdapter {

	/**
	 * Shared empty array handed out by every getChildren call, so no array is allocated per
	 * request.
	 */
	private final Object[] NO_CHILDREN = new Object[0];

	@Override
	public Object[] getChildren(Object o) {
		return NO_CHILDREN;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return UIImages.getImageDescriptor("FEATURE_NOT_IN_DISTRIBUTION");
	}

	@Override
	public String getLabel(Object o) {
		// toString is the fallback label, so a null argument throws NullPointerException before
		// the type check.
		String result = o.toString();
		if (o instanceof ILorrotorInstallable) {
			ILorrotorInstallable installable = (ILorrotorInstallable) o;
			result = installable.getId();
		}
		return result;
	}

	@Override
	public Object getParent(Object o) {
		return null;
	}

}
