package com.lorrotor.yim.core.operation;

/**
 * A listener interface to be notified when the schedule changes.
 */
public interface IScheduleListener {

	void scheduleChanged();
}
