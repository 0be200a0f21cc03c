/*
 * Viewer filter that hides installables SecondaryFeatureUtil classifies as secondary; every other
 * element, installable or not, passes.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.core.util.SecondaryFeatureUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HideSecondaryFilter extends ViewerFilter 
{
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		boolean result = true;
		if (element instanceof ILorrotorInstallable) {
			ILorrotorInstallable installable = (ILorrotorInstallable) element;
			result = !SecondaryFeatureUtil.isSecondaryFeature(installable);
		}
		return result;
	}


}
