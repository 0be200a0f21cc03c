package com.lorrotor.yim.ui.base.identity;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Identity provider for the login process.
 */
public interface IIdentityProvider {

    /**
     * Creates the user interface for this provider.
     * @param parent the owner of the Control
     * @return the GUI control for this provider.
     */
    Control createUI(Composite parent, Button loginAgainButton, String lorrotorDataDirName);

    /**
     * Registers a listener whose tryLogin receives a user id and whether the password request
     * should be skipped.
     */
    public void addTryLoginListener(TryLoginListener listener);

    /**
     * Removes a listener added by addTryLoginListener.
     */
    public void removeTryLoginListener(TryLoginListener listener);

    /**
     * Sets a error handler that is used to report any error no matter which thread raised this error.
     * @param provider the handler to use.
     * @see #createUI(Composite, Button, String)
     */
    void setErrorHandler(IIdentityErrorHandler provider);
}
