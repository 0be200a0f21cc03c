/*
 * Checks, shortly after startup, whether an install medium is set and, if not, offers a dialog
 * that can start medium selection. run() schedules a hidden, low-priority MediumCheckerJob one
 * second later. Each job run does its work on the UI thread. If no workbench window is active yet,
 * the job schedules itself again every second, up to MAX_RETRIES times. Once a window exists, it
 * reads INSTALL_MEDIUM from the core plugin preferences. The dialog opens only when the medium is
 * missing, YFES is not in use and the SKIP_MEDIUM_DLG preference is false; OK on it runs
 * SelectMedium.
 */
package com.lorrotor.yim.ui.internal.actions.job;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.SelectMedium;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * MediumInitializer is responsible for checking the install medium of
 * the currently used YIM. If no medium is configured an info is issued
 * to the user together with the possibility of triggering the desired
 * action straight from the dialog.
 * 
 * MediumInitializer is implemented as a job, scheduled asynchronously.
 * 
 */
public class MediumInitializer implements Runnable {

    public void run() {
        try {
            // The job constructor declares ClassNotFoundException, so it is caught and rethrown as
            // the unchecked NoClassDefFoundError, keeping Runnable.run free of checked exceptions.
            Job job = new MediumCheckerJob(this);
            // A system job does not appear in the progress views; DECORATE is one of the lowest
            // job priorities, and the first run starts after 1000 ms.
            job.setSystem(true);
            job.setPriority(Job.DECORATE);
            job.schedule(1000);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static class MediumCheckerJob extends Job {
        
        /**
         * Traced: runs 1 to 8 each raise retryCount and look for a window. If none is found, run 8
         * still reschedules, and run 9 sees retryCount 8, only logs and stops.
         */
        private static final int MAX_RETRIES = 8;
        
        /**
         * Read and written only inside the syncExec runnable, so every access happens on the UI
         * thread.
         */
        int retryCount;
        final MediumInitializer initializer;
        
        MediumCheckerJob(MediumInitializer initializer) throws ClassNotFoundException {
            super(jobName());
            this.initializer = initializer;
            this.retryCount = 0;
        }

        private static String jobName() {
            return MediumCheckerJob.class.getName();
        }
        
        /**------------------- implementation of Job -------------------**/
        
        /**
         * Schedules itself delayed until a window is opened - or the giveup
         * count is reached (the latter will happen if no window is there
         * after the max retries constant). If a workbench window is 
         * available, the medium check is run synchronously in the UI thread.
         */
        protected IStatus run(IProgressMonitor monitor) {
            // The whole check runs on the UI thread because getActiveWorkbenchWindow returns null
            // off that thread and the dialog must be opened there.
            Runnable op = new Runnable() {
                public void run() {
                    trace("Running Medium Initializer");
                    if( retryCount < MAX_RETRIES ) {
                        retryCount++;
                        if( getWindow() == null ) {
                            trace("No window open yet - scheduling retry");
                            // Reschedules this same job instance, so retryCount carries over
                            // between attempts.
                            schedule(1000);
                        } else {
                            // Setting the counter to its limit makes any later run of this job
                            // only log and do nothing else.
                            retryCount = MAX_RETRIES;
                            if( isConditionInQuestion() ) {
                                trace("No medium specified - asking user");
                                askUser();
                            } else {
                                trace("Situation ok - nothing to do");
                            }
                        }
                    } else {
                        trace("No window opened - giving up");
                    }
                }
            };
            // syncExec blocks this worker thread until op returns, including while the modal
            // dialog is open.
            Display.getDefault().syncExec(op);
            return Status.OK_STATUS;
        }
        
        /**------------------ private methods -------------------**/

        final void askUser() {
            // The flag is written by the dialog's checkbox; an unset boolean preference reads as
            // false, so the dialog shows by default.
            if( !suppressedFromPrefs() ) {
                MediumInitializerDialog dlg = new MediumInitializerDialog(getShell());
                dlg.open();
                // Only OK starts medium selection; Cancel or closing the dialog does nothing
                // further.
                if( dlg.getReturnCode() == Window.OK ) {
                    new SelectMedium().run();
                }
            }
        }

        private boolean suppressedFromPrefs() {
            boolean result = false;
            IPreferenceStore prefs = getUIPrefs();
            if( prefs != null ) {
                result = prefs.getBoolean("SKIP_MEDIUM_DLG");
            }
            return result;
        }

        /**
         * Returns true only if the stored medium fails validation as missing and YFES is not in
         * use; without core preferences it logs and returns false, so no dialog appears.
         */
        final boolean isConditionInQuestion() {
            boolean result = false;
            Preferences prefs = getPrefs();
            if( prefs != null ) {
                IStatus status = getInstallMediumStatus(prefs);
                trace("  => " + status.toString());
                result =    !OperationManager.getInstance().isUseYFES() 
                            && Validator.isMediumMissing(status);
            } else {
                String message = "Unable to read information for adjusting install medium.";
                trace(message);
                YimPlugin.log(message, null);
            }
            return result;
        }
        
        private IStatus getInstallMediumStatus(Preferences prefs) {
            String medium = prefs.getString("INSTALL_MEDIUM");
            trace("Medium from prefs: '" + medium + "'");
            return Validator.validateInstallMedium(medium, false);
        }

        private Preferences getPrefs() {
            Preferences result = null;
            YimPlugin yimPlugin = YimPlugin.getDefault();
            if( yimPlugin != null ) {
                result = yimPlugin.getPluginPreferences();
            }
            return result;
        }

        /**
         * Returns null while the workbench is closing or when no window is active; run() treats
         * null as a reason to retry.
         */
        final IWorkbenchWindow getWindow() {
            IWorkbenchWindow result = null;
            IWorkbench workbench = PlatformUI.getWorkbench();
            if( workbench != null && !workbench.isClosing() ) {
                result = workbench.getActiveWorkbenchWindow();
            }
            return result;
        }

        private Shell getShell() {
            IWorkbenchWindow window = getWindow();
            return window != null ? window.getShell() : null;
        }

        private IPreferenceStore getUIPrefs() {
            return YIMUI.getDefault().getPreferenceStore();
        }

        /**
         * Output goes to standard out, and only when the "mediumCheck" tracing option of YIMUI is
         * enabled.
         */
        final void trace(String msg) {
            if( YIMUI.isTracing("mediumCheck") ) {
                System.out.println("[Medium Initializer] " + msg);
            }
        }

    }
}
