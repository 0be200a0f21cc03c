/*
 * Describes the login-hint entry to the workbench with one fixed icon and text, no parent and an
 * empty child array, so the entry shows as a leaf.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for the entry that asks the user to log in.
 */
class LoginHintAdapter implements IWorkbenchAdapter {

	@Override
	public Object[] getChildren(Object object) {
		return new Object[0];
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		// Every method ignores its argument, so all objects adapted here look the same.
		return UIImages.getImageDescriptor("OBJ_LOGINREQUIRED"); //$NON-NLS-1$
	}

	@Override
	public String getLabel(Object object) {
		return UITexts.profilesContentProvider_loginLabel;
	}

	@Override
	public Object getParent(Object object) {
		return null;
	}
}
