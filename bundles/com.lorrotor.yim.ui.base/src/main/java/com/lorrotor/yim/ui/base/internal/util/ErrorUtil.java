/*
 * Builds one status from a throwable's cause chain and shows it in a JFace error dialog.
 */
package com.lorrotor.yim.ui.base.internal.util;

import com.lorrotor.yim.core.YimPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Util class for ErrorDialog management
 */
public class ErrorUtil {

    private ErrorUtil() {
    }

    public static void showErrorDialog(String title, String message, Throwable throwable, Shell parent) {
        List<IStatus> statusList = new ArrayList<IStatus>();

        /*
         * Create status objects to be processed by ErrorDialog
         */
        IStatus status = null;
        // Walks the chain outermost first, adding one status per cause. A CoreException adds its
        // own status, and any other throwable adds an ERROR status with its message. A
        // RuntimeException caused by a CoreException therefore gives two entries.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            if (cause instanceof CoreException) {
                status = ((CoreException) cause).getStatus();
                if (status.isOK()) {
                    // an OK status is shown as an error carrying its message
                    statusList.add(new Status(IStatus.ERROR, status.getPlugin(), status.getMessage(), status.getException()));
                } else {
                    statusList.add(status);
                }
            } else {
                statusList.add(new Status(IStatus.ERROR, YimPlugin.getPluginId(), cause.getMessage()));
            }
        }
        // Only reached with a null throwable; the dialog message then appears with an Internal
        // error prefix.
        if (statusList.isEmpty()) {
            statusList.add(new Status(IStatus.ERROR, YimPlugin.getPluginId(), "Internal error: " + message));
        }

        /* wrap stati in a MultiStatus if necessary */
        status = statusList.size() == 1 ? (IStatus) statusList.get(0) : new MultiStatus(YimPlugin.getPluginId(),
                IStatus.OK, (IStatus[]) statusList.toArray(new IStatus[0]), message, null);

        // When statuses are wrapped, IStatus.OK fills the MultiStatus code argument, and its
        // severity comes from the children. The mask shows info, warning and error entries.
        ErrorDialog.openError(parent, title, message, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
    }

}
