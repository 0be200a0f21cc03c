/*
 * Runs a subclass's work only for a logged-in user: run first opens a LoginDialog on the given
 * shell when no one is logged in, then hands the ILoginManager's user to runWithLoggedInUser.
 */
package com.lorrotor.yim.ui.base;

import com.lorrotor.model.User;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.ui.base.internal.dialog.LoginDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public abstract class AuthenticatingAction extends Action implements Runnable {

    private final Shell shell;
    private final ILoginManager loginManager;

    public AuthenticatingAction(ILoginManager loginManager, Shell shell) {
        this.loginManager = loginManager;
        this.shell = shell;
    }

    @Override
    public final void run() {

        if (!loginManager.isLoggedIn()) {
            new LoginDialog(shell).open();
        }

        // Checked again because the dialog may close without a login, in which case nothing runs.
        if (loginManager.isLoggedIn()) {
            runWithLoggedInUser(loginManager.getUser());
        }
    }

    protected abstract void runWithLoggedInUser(User user);
}
