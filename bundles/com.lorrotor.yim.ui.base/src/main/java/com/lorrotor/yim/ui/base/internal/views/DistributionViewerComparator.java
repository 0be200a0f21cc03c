package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;
import com.lorrotor.yim.ui.base.internal.views.schedule.DependenciesGroup;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.jface.viewers.ViewerComparator;

public class DistributionViewerComparator extends ViewerComparator 
{
	/**
	 * Values for categories.
	 * Smaller values are ranked as smaller.
	 */
	private static final int 
	CAT_PUBLIC_PROFILES = 1, 
	CAT_KEYVALUE = 2, 
	CAT_GROUP = 3, 
	CAT_OTHER = 4, 
	CAT_DEPENDENCIES = 5;
	
	/**
	 * Gives the category id for a specific object.
	 * If the object has not category, CAT_OTHER is returned
	 *
	 * @param obj the object to classify
	 * @return the category
	 */
	public int category(Object obj)
	{
		// ViewerComparator sorts by this value before labels. Profile roots come first, then
		// customizations, groups, other elements, and dependencies last. Tests run in order and
		// the first match wins.
		int result = CAT_OTHER;
		if (obj instanceof IMonsoonCategory) {
			// Categories and groups share one rank, so they interleave by label.
			result = CAT_GROUP;
		} else if (obj instanceof IGroup) {
			result = CAT_GROUP;
		} else if (obj == ConfigurationProvider.PUBLIC_PROFILES || obj == ConfigurationProvider.MANAGED_PROFILES){
			result = CAT_PUBLIC_PROFILES;
		} else if (obj instanceof ProfileCustomization){
			result = CAT_KEYVALUE;
		} else if (obj instanceof DependenciesGroup) {
			result = CAT_DEPENDENCIES;
		}
		return result;
	}
}
