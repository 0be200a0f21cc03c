package com.lorrotor.yim.provisioning;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Maps IStatus severities onto dialog message types.
 */
public class StatusUtil {
	/**
	 * Translates the given IStatus value into the corresponding
	 * IMessageProvider constant.
	 * 
	 * @param status
	 *            may not be null.
	 * @return one of the IMessageProvider constants.
	 */
	public static int IStatus2IMessageProviderStatus(IStatus status) {
		int type;
		switch (status.getSeverity()) {
		case IStatus.OK:
			type = IMessageProvider.NONE;
			break;
		case IStatus.INFO:
			type = IMessageProvider.INFORMATION;
			break;
		case IStatus.ERROR:
			type = IMessageProvider.ERROR;
			break;
		case IStatus.WARNING:
			type = IMessageProvider.WARNING;
			break;
		// CANCEL severity falls through to INFORMATION.
		default:
			type = IMessageProvider.INFORMATION;
			break;
		}
		return type;
	}
}
