package com.lorrotor.yim.ui.base;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.SingleSourceUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * A {@link LorrotorJob} differs from a regular {@link Job} in two aspects.
 * First, it ensures that everything is running in a special family.
 * Second, everything inside the run method is performed
 * with an {@link Display} so it is save start ui operations inside run.
 */
public abstract class LorrotorJob extends Job
{
  // job family shared by all LorrotorJobs
  public final static Object FAMILY = new Object();
  private final Display display;

  /**
   * Only usable on the UI thread. Elsewhere Display.getCurrent() returns null and the constructor
   * throws.
   */
  public LorrotorJob(String name) {
    this(Display.getCurrent(), name);
  }

  public LorrotorJob(Display display, String name)
  {
    super(name);
    this.display=display;
    if(display==null)
    {
      throw new IllegalStateException("There is no display available");
    }
  }

  protected Display getDisplay()
  {
    return display;
  }

  @Override
  public boolean belongsTo(Object family)
  {
    // Identity match on FAMILY alone, so the job manager can join or cancel all LorrotorJobs
    // together.
    if (FAMILY == family)
      return true;
    return false;
  }

  /**
   * Consider overwriting {@link LorrotorJob#lorrotorRun(IProgressMonitor) lorrotorRun} instead.
   * @see Job#run(IProgressMonitor)
   */
  @Override
  protected IStatus run(IProgressMonitor monitor)
  {
    // Error is the default. If the display is disposed before the job runs, nothing is delegated
    // and this status is returned.
    IStatus result=new Status(IStatus.ERROR, YimPlugin.getPluginId() , "Display is already disposed for job " + getName());
    if(!display.isDisposed())
    {
      IRxPSingleSource impl=SingleSourceUtil.getImpl();
      result=impl.runJobWithDisplay(this, display, monitor);
    }
    return result;
  }

  /**
   * 
   * @see Job#run(IProgressMonitor)
   */
  public abstract IStatus lorrotorRun(IProgressMonitor monitor);
}
