package com.lorrotor.yim.ui.rcp.internal.notify;

import com.lorrotor.yim.ui.rcp.UIRcpPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A notification that a service posted through the event admin. Running it asks the service, by
 * the notification's id, to execute it; notifications with the same id are the same.
 */
public class ServiceNotification implements INotification {

	private final String id;
	private final String message;
	private final String tooltip;

	public ServiceNotification(String id, String message, String tooltip) {
		this.id = id;
		this.message = message;
		this.tooltip = tooltip;
	}

	@Override
	public IStatus run() {
		UIRcpPlugin.getDefault().executeNotification(id);
		return Status.OK_STATUS;
	}

	@Override
	public String getName() {
		return message;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ServiceNotification && id.equals(((ServiceNotification) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
