package com.lorrotor.yim.ui.base.identity;

/**
 * Callback to give feedback during the login process.
 */
public interface IIdentityErrorHandler {

    /**
     * Called by the identity provider when an error occurs.
     * @param message error message to display.
     * @param cause The {@link Throwable} that will be logged. Leave <code>null</code> if you do not want to have
     * a throwable to be added into the log.
     */
    public void report(final String message, final Throwable cause);
}
