/*
 * Supplies the icon and the fixed label of the team-profiles group node in the profiles view. The
 * label comes from UITexts and ignores the object passed in.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Places the team profiles in the profiles view.
 */
class TeamProfilesAdapter implements IWorkbenchAdapter {
	private final Map myGroups = new HashMap();

	public Object[] getChildren(Object object) {
		// Returns null, not an empty array, so any caller reading these children must check for
		// null.
		return null;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return UIImages.getImageDescriptor("OBJ_MY_PROFILES"); //$NON-NLS-1$
	}

	public String getLabel(Object object) {
		return UITexts.profilesContentProvider_teamProfiles;
	}

	public Object getParent(Object object) {
		return null;
	}
}
