package com.lorrotor.uilib.internal.bundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class UILib {

	public static final String PLUGIN_ID = "com.lorrotor.uilib"; //$NON-NLS-1$

	public static void log(String message, Throwable thr) {
		// Entries without a message get a placeholder, so the log entry always has text.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message != null ? message : "[No details]", thr); //$NON-NLS-1$
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(status);
	}
}
