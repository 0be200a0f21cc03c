/*
 * Action that logs the current user out through the plugin's login manager and is enabled only
 * while someone is logged in. The constructor takes the initial enabled state from the manager and
 * registers the action as a login listener, whose stateChanged callback keeps the enabled flag
 * current. The listener is removed when the given control is disposed, so the control's lifetime
 * bounds the registration. run performs the logout in a background job rather than on the caller's
 * thread.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.LorrotorJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

/**
 * UI action to log the current user out. (@see {@link YimPlugin#getLoginManager()})
 */
public class LogoutAction extends Action implements ILoginListener {

    private final Control control;

    public LogoutAction(final Control control) {
        this.control = control;
        this.setText(UITexts.logoutAction_label);
        this.setToolTipText(UITexts.logoutAction_label);
        this.setImageDescriptor(UIImages.getImageDescriptor("LOGOUT"));
        // The state is set before registering, so it is correct even if no login event arrives
        // later.
        this.setEnabled(this.getManager().isLoggedIn());
        this.attachLoginListener();
    }

    @Override
    public void run() {
        new LorrotorJob("Signing out...") {

            @Override
            public IStatus lorrotorRun(final IProgressMonitor monitor) {
                LogoutAction.this.getManager().logout();
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void stateChanged(final boolean isLoggedIn) {
        this.setEnabled(isLoggedIn);
    }

    /**
     * Ensures that any listener on the {@link ILoginManager} is unregistered when the SWT-control is disposed.
     */
    private void attachLoginListener() {
        this.getManager().addLoginListener(this);
        this.control.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent evt) {
                LogoutAction.this.getManager().removeLoginListener(LogoutAction.this);
            }
        });
    }

    private ILoginManager getManager() {
        return YimPlugin.getLoginManager();
    }
}
