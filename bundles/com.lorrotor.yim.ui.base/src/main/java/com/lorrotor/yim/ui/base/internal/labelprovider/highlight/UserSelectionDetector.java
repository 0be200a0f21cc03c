/*
 * Highlights elements that match the operation manager's current selection, fetching the manager
 * from YimPlugin on every call so that the result follows later changes. Components are matched by
 * id against the explicitly selected objects, installables through OperationManager.areSame
 * against those same objects, and profiles through areSame against the scheduled profiles. Any
 * other type gives false.
 */
package com.lorrotor.yim.ui.base.internal.labelprovider.highlight;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.services.IOperationManager;

/**
 * Detects the objects currently selected by the user (justs lookup in the OperationManager's
 * component lists)
 *
 */
public final class UserSelectionDetector implements IHighlightDetector {

	public boolean isHighlight(Object element) {
		boolean result = false;
		// Branch order matters: an element that is both a component and an installable is compared
		// only by id.
		if (element instanceof IMonsoonComponent) {
			IMonsoonComponent component = (IMonsoonComponent) element;
			IOperationManager oma = YimPlugin.getOperationManager();
			IMonsoonComponent[] scheduled = oma.getExplicitlySelectedObjects();
			// !result in the condition stops at the first match; an empty array leaves false.
			for (int i = 0; !result && i < scheduled.length; i++) {
				result = component.getId().equals(scheduled[i].getId());
			}
		} else if (element instanceof ILorrotorInstallable) {
			ILorrotorInstallable installable = (ILorrotorInstallable) element;
			IOperationManager oma = YimPlugin.getOperationManager();
			IMonsoonComponent[] scheduled = oma.getExplicitlySelectedObjects();
			for (int i = 0; !result && i < scheduled.length; i++) {
				result = OperationManager.areSame(installable, scheduled[i]);
			}
		} else if (element instanceof ILorrotorProfile) {
			ILorrotorProfile profile = (ILorrotorProfile) element;
			IOperationManager oma = YimPlugin.getOperationManager();
			ILorrotorProfile[] scheduled = oma.getScheduledProfiles();
			for (int i = 0; !result && i < scheduled.length; i++) {
				result = OperationManager.areSame(profile, scheduled[i]);
			}
		}
		return result;
	}

}
