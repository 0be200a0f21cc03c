/*
 * Supplies icons and labels for a tree whose String elements are folders and whose other elements
 * are profiles; an empty String is labelled "uncategorized".
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.swt.graphics.Image;

/**
 * Provides the displayed name for categories and profiles.
 */
public class ShareProfileLabelProvider extends org.eclipse.jface.viewers.LabelProvider
{
	@Override
	public Image getImage(Object element)
	{
		if (element instanceof String)
			return UIImages.getImage("OBJ_SLICEFOLDER");

		return UIImages.getImage("OBJ_PROFILE");
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof ILorrotorProfile)
			return ((ILorrotorProfile) element).getName();

		// Any element that is not a profile reaches this check, so an empty folder name never
		// shows as a blank row.
		if (element.toString().isEmpty())
			return "uncategorized";

		return super.getText(element);
	}
}
