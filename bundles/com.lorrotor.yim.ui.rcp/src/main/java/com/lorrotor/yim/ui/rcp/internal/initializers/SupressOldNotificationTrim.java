/*
 * At early startup a job-change listener is registered that stays in place for the rest of the
 * session, so it reacts to every completion of the job named "Lorrotor Notifications". On each
 * such completion it switches to the UI thread and, in every open workbench window, finds the
 * notification trim element in that window's model by its id and marks it as not rendered.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Removes the old notification trim from every open window each time the notification job,
 * matched by its name, finishes.
 */
public class SupressOldNotificationTrim implements IStartup {

    @Override
    public void earlyStartup() {
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // The job is matched only by its name, so any job with this name triggers the
                // removal; done is called whatever the result of the job was, including
                // cancellation.
                if ("Lorrotor Notifications".equals(event.getJob().getName())) { //$NON-NLS-1$
                    // done can be called on a non-UI thread, so the model change is posted to the
                    // display thread instead of being made here.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
                            for (IWorkbenchWindow window : windows) {
                                MUIElement toRemove = window.getService(EModelService.class).find("com.lorrotor.yim.ui.notify.internal.NotifyTrim", window.getService(MWindow.class)); //$NON-NLS-1$
                                if (toRemove != null) {
                                    // The element stays in the model but is no longer shown; a
                                    // window without the trim gives null and is skipped, and
                                    // repeating the call has no further effect.
                                    toRemove.setToBeRendered(false);
                                } 
                            }
                        } 
                    });
                } 
            }
        });
        
    } 

}
