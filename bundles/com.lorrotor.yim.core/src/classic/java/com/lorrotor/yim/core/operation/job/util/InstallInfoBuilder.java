/*
 * Builds install records from the objects currently scheduled with the OperationManager. Feature
 * references selected for installation become InstallInfo entries, in schedule order. Any other
 * feature reference is taken off the schedule as a side effect, so calling this changes the
 * schedule.
 */
package com.lorrotor.yim.core.operation.job.util;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.update.core.IFeatureReference;

public class InstallInfoBuilder {

	public static InstallInfo[] getInstalls() {
		List list = new ArrayList();
		Object[] objs = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; i < objs.length; i++) {
			// Scheduled objects that are not feature references are skipped and stay scheduled.
			if (objs[i] instanceof IFeatureReference) {
				IFeatureReference ref = (IFeatureReference)objs[i];
				String featureId = ModelUtil.getFeatureId(ref); 
				if (ModelUtil.selectToInstall(ref)) {
					// The version object is turned into text here, because InstallInfo stores only
					// a string.
					String version = ModelUtil.getFeatureVersion(ref).toString();
					InstallInfo info = new InstallInfo(featureId, version, ref);
					list.add(info);
				} else { 
					/*
					 * Features not selected for installation are removed
					 * from the schedule.
					 */
					OperationManager.getInstance().removeFromSchedule(objs[i]);
				}
			}
		}
		return toArray(list);
	}
	
	private static InstallInfo[] toArray(List list) {
		// The array is sized to the list, so List.toArray fills it in place. An empty schedule
		// yields an empty array, not null.
		InstallInfo[] result = new InstallInfo[list.size()];
		list.toArray(result);
		return result;
	}
}
