package com.lorrotor.yim.ui.internal.actions.job;

import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * UpdateReminderJob is the job responsible for checking whether a reminder
 * for doing an update is to be shown.
 * 
 */
public class UpdateReminderJob extends Job {
    
    /**
     * 64 days in milliseconds: 64 × 86,400,000 = 5,529,600,000.
     */
    private static final long TWO_MONTHS = 5529600000L;

    /**
     * Constructor for UpdateReminderJob.
     */
    public UpdateReminderJob() throws ClassNotFoundException {
        super(jobName());
    }
    
    /**
     * Looks the class up once by name and caches it in jobClass, so the job name is this class's
     * qualified name. A failed lookup is rethrown as an Error, so no ClassNotFoundException leaves
     * this method.
     */
    private static String jobName() throws ClassNotFoundException {
        Class c = jobClass;
        if( c == null ) {
            try {
                c = Class.forName("com.lorrotor.yim.ui.internal.actions.job.UpdateReminderJob");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            jobClass = c;
        }
        final String jobName = c.getName();
        return jobName;
    }
    
    static Class jobClass;

    /**------------------ implementation of Job ------------------**/

    /**
     * If the last update check was done over two months ago,
     * the update reminder dialog is shown - but only if the 
     * reminder has not been suppressed in the preferences AND if there
     * is no permission to access the server anyway.
     * 
     */
    public IStatus run(IProgressMonitor monitor) {
        // Runs on the UI thread and blocks this job until any dialog is closed.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                String key = "P_LAST_UPDATE_CHECK";
                // An unset key reads as 0, so with no stored check the elapsed time spans decades
                // and the reminder is due.
                long last = getUIPrefs().getLong(key);
                long now = System.currentTimeMillis();
                // The absolute value also counts a stored time lying in the future. A clock set
                // back by more than 64 days therefore also triggers the reminder.
                long elapsedTime = Math.abs(last - now);
                if( elapsedTime > TWO_MONTHS ) {
                    if( !suppressedFromPrefs() && !NetworkManager.isServerCommunicationPermitted() ) {
                        showReminderDialog();
                    }
                }
            }
        });
        return Status.OK_STATUS;
    }

    /**
     * The parent shell is null when no workbench window is active or the workbench is closing.
     */
    protected void showReminderDialog() {
        Dialog dialog = new UpdateReminderDialog(getShell());
        dialog.open();
    }

    /**------------------ private methods -------------------**/

    private Shell getShell() {
        IWorkbenchWindow window = getWindow();
        return window != null ? window.getShell() : null;
    }

    private IWorkbenchWindow getWindow() {
        IWorkbenchWindow result = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if( workbench != null && !workbench.isClosing() ) {
            result = workbench.getActiveWorkbenchWindow();
        }
        return result;
    }

    private boolean suppressedFromPrefs() {
        boolean result = false;
        IPreferenceStore prefs = getUIPrefs();
        if( prefs != null ) {
            result = prefs.getBoolean("SKIP_UPDATE_REMINDER");
        }
        return result;
    }

    private IPreferenceStore getUIPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }

}
