/*
 * Shows a team as a node with no children and no parent, a fixed profiles icon and the team name
 * as its label.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ITeam;
import com.lorrotor.yim.ui.base.UIImages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for teams.
 */
class TeamAdapter implements IWorkbenchAdapter {

	private final Map myGroups = new HashMap();

	@Override
	public Object[] getChildren(Object object) {
		// A new empty array is built on each call, so a team never shows children.
		final Object[] result = new Object[0];
		return result;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return UIImages.getImageDescriptor("OBJ_MY_PROFILES"); //$NON-NLS-1$
	}

	@Override
	public String getLabel(Object object) {
		// Unchecked cast: getLabel throws ClassCastException for anything that is not an ITeam.
		ITeam p = (ITeam) object;
		return p.getName();
	}

	@Override
	public Object getParent(Object object) {
		return null;
	}
}
