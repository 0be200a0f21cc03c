package com.lorrotor.yim.ui.rcp.internal.initializers;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.layout.IWindowTrim;

/**
 * Disposes the notification trim control in every open window each time the notification job,
 * matched by its name, finishes.
 */
public class SupressOldNotificationTrim implements IStartup {

    @Override
    public void earlyStartup() {
        // The listener sees every job and is never removed.
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if ("Lorrotor Notifications".equals(event.getJob().getName())) { //$NON-NLS-1$
                    // done() is not called on the UI thread, so the widget work is posted with
                    // asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
                            for (IWorkbenchWindow window : windows) {
                                // Casts to the internal window class, so every workbench window
                                // has to be a WorkbenchWindow.
                                WorkbenchWindow wd = (WorkbenchWindow) window;
                                IWindowTrim toRemove = wd.getTrimManager().getTrim("com.lorrotor.yim.ui.notify.internal.NotifyTrim"); //$NON-NLS-1$
                                if (toRemove != null) {
                                    toRemove.getControl().dispose();
                                } 
                            }
                        } 
                    });
                } 
            }
        });
        
    } 

}
