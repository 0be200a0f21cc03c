/*
 * Enables or disables the workbench activity com.lorrotor.yim.ui.enduser from the ENTERPRISE_UI
 * preference: when it is true the activity's id is removed from the enabled set, otherwise it is
 * added. As a Runnable it reads the plugin preferences and uses the running workbench's activity
 * support.
 */
package com.lorrotor.yim.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public final class ActivityInitializer implements Runnable {

	public void run() {
		if (getPreferences().getBoolean(IUIPreferenceNames.ENTERPRISE_UI)) {
			setEndUserActivity(false);
		} else {
			setEndUserActivity(true);
		}
	}

	private void setEndUserActivity(final boolean isEnabled) {
		IWorkbenchActivitySupport actitivitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager manager = actitivitySupport.getActivityManager();
		IActivity activityHandle = manager.getActivity("com.lorrotor.yim.ui.enduser"); //$NON-NLS-1$
		// An undefined activity leaves everything unchanged; otherwise the enabled ids are copied
		// into a new set, edited and passed back whole, so every other enabled activity stays
		// enabled, and adding a present id or removing an absent one changes nothing.
		if (activityHandle.isDefined()) {
			Set enabledActivityIds = new HashSet(manager.getEnabledActivityIds());
			if (isEnabled) {
				enabledActivityIds.add("com.lorrotor.yim.ui.enduser"); //$NON-NLS-1$
			} else {
				enabledActivityIds.remove("com.lorrotor.yim.ui.enduser"); //$NON-NLS-1$
			}
			actitivitySupport.setEnabledActivityIds(enabledActivityIds);
		}
	}

	private Preferences getPreferences() {
		return YIMUI.getDefault().getPluginPreferences();
	}
}
