package com.lorrotor.yim.ui.rcp.internal.notify;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Eclipse UI thread job for starting the notification trim. The trim is only
 * started once the workbench has an active window and page; until then the
 * job reschedules itself.
 */
public class NotifyUIJob extends Job {

  public NotifyUIJob() {
    super("Lorrotor Notify UI");
  }

  protected IStatus run(IProgressMonitor monitor) {
    // run in UI thread
    final Display display = Display.getDefault();
    // Job.run executes on a worker thread, but the workbench queries and the trim start need the
    // display thread. The body is therefore posted with asyncExec, and run returns at once.
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        // If notifications are disabled, nothing starts and no retry is scheduled, so the chain of
        // jobs ends here.
        if(NotifyService.isEnabled()) {
          // we are using the Eclipse UI when we want to start the job
          if(isEclipseUIReady()) {
            // start job (UI thread)
            NotifyTrim.start();
          }
          else {
            // retry
            NotifyUIJob job = new NotifyUIJob();
            // A fresh job is scheduled one second later on every failed check, with no retry
            // limit, until a window and page are active.
            job.schedule(1000L);
          }
        }
      }

      /**
       * Is Eclipse UI up and ready?
       * 
       * @return <code>true</code> if UI is ready
       */
      private boolean isEclipseUIReady() {
        boolean result = false;

        IWorkbench workbench = PlatformUI.getWorkbench();
        if(workbench != null) {
          IWorkbenchWindow activeWbWindow = workbench.getActiveWorkbenchWindow();
          if(activeWbWindow != null) {
            IWorkbenchPage activePage = activeWbWindow.getActivePage();
            if(activePage != null) {
              result = true;
            }
          }
        }

        return result;
      }
    });

    // OK only means the runnable was queued; it does not report whether the trim started.
    return Status.OK_STATUS;
  }


}
