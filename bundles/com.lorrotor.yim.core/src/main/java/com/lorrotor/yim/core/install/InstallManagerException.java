package com.lorrotor.yim.core.install;

import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Exception for install manmanager operations.
 * 
 */
public class InstallManagerException extends CoreException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message
     * @param status
     * @param cause
     */
    public InstallManagerException(final String message, final IStatus status,
            final Throwable cause) {
        // The given status becomes the only child of an OK-coded MultiStatus, whose severity then
        // follows that child.
        super(new MultiStatus(YimPlugin.getPluginId(), IStatus.OK,
                new IStatus[] { status }, message, cause));
    }

    /**
     * @param message
     * @param cause
     */
    public InstallManagerException(String message, Throwable cause) {
        // Severity is ERROR while the status code is IStatus.OK.
        super(new Status(IStatus.ERROR, YimPlugin.getPluginId(), IStatus.OK,
                message, cause));
    }

    /**
     * @param message
     */
    public InstallManagerException(String message) {
        // The cast selects the Throwable constructor over the IStatus one.
        this(message, (Throwable) null);
    }

    /**
     * Constructs an instance of this exception.
     * 
     * @param message the details message of the exception
     * @param status a status for the cause, which may not be <code>null</code>.
     */
    public InstallManagerException(final String message, IStatus status) {
        this(message, status, null);
    }

}
