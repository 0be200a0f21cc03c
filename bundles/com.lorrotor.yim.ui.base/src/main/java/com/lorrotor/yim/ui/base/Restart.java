/*
 * Restarts the application through an external launcher. restartWithLauncher registers a workbench
 * listener and asks the workbench to close; once shutdown finishes, the listener starts the
 * launcher process with the profile file if UIPlugin reports a launcher start.
 * restartCurrentProfileWithLauncher first reads the local profile from the IMonsoon and shows an
 * error dialog if it cannot.
 */
package com.lorrotor.yim.ui.base;

import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.persistence.IMonsoon;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class Restart {
    /**
     * Name of the system property through which the launcher passes its own path;
     * spawnRestartProcess executes that path.
     */
    public static final String LORROTOR_LAUNCHER_SYSTEM_PROPERTY = "lorrotor.launcher";

    /**
     *
     * @param parentShell
     *            A parent shell for error dialogs
     * @param monsoon
     *            a reference to a monsoon instance
     */

    public static void restartCurrentProfileWithLauncher(final Shell parentShell, final IMonsoon monsoon) {

        // An unreadable profile is logged and reported, and no shutdown or restart is attempted.
        try {
            restartWithLauncher(parentShell, ProvisioningUtil.getLocalProfile(monsoon));
        } catch (final UnreadableProfileException caught) {
            UIPlugin.log("Could not restart", caught);
            MessageDialog
                .openError(
                    parentShell,
                    "Could not restart",
                    "An error occured while trying to read the profile.\nPlease check the error log for details.");
        }
    }

    /**
     *
     * @param parentShell
     *            A parent shell for error dialogs
     * @param runningProfile
     *            the profile to restart with
     */

    public static void restartWithLauncher(final Shell parentShell, final ILocalProfile runningProfile) {

        final IWorkbenchListener listener = new IWorkbenchListener() {
            @Override
            public boolean preShutdown(final IWorkbench workbench, final boolean forced) {
                // Never vetoes, so this listener cannot block the close.
                return true;
            }

            @Override
            public void postShutdown(final IWorkbench workbench) {
                if (UIPlugin.getDefault().startedWithLauncher()) {
                    spawnRestartProcess(parentShell, runningProfile);
                }
            }
        };

        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.addWorkbenchListener(listener);

        // close returns false when the shutdown is cancelled; the listener is then removed, so a
        // later, unrelated shutdown does not start the launcher.
        final boolean close = workbench.close();
        if (!close) {
            workbench.removeWorkbenchListener(listener);
        }
    }

    private boolean startedWithLauncher() {
        return false;
    }

    private static void spawnRestartProcess(final Shell parentShell, final ILocalProfile runningProfile) {
        // Without the property there is no launcher path to run, so only a warning is shown.
        if (System.getProperty(LORROTOR_LAUNCHER_SYSTEM_PROPERTY) == null) {
            MessageDialog
                .openWarning(
                    parentShell,
                    "Old Launcher version?",
                    "Your Launcher does not support the restart functionality. Please upgrade to the latest Launcher.");
            return;
        }

        // The launcher passes the location of itself as a system property
        System.out.println("Restart with " + System.getProperty(LORROTOR_LAUNCHER_SYSTEM_PROPERTY) + " "
            + runningProfile.getFile());
        final String launcherLocation = System.getProperty(LORROTOR_LAUNCHER_SYSTEM_PROPERTY);
        try {
            final Runtime runtime = Runtime.getRuntime();
            // The array form passes each element as its own argument with no shell parsing, so a
            // profile path containing spaces stays one argument.
            runtime.exec(new String[] {launcherLocation, runningProfile.getFile().getAbsolutePath(), "-consolelog"});
        } catch (final IOException caught) {
            UIPlugin.log("Could not start launcher at " + launcherLocation, caught);
        }
    }
}
