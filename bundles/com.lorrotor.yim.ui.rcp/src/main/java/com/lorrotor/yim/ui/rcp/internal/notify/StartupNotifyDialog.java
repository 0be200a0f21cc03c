package com.lorrotor.yim.ui.rcp.internal.notify;

import org.eclipse.ui.IStartup;

/**
 * Early startup may run before any window is open; NotifyUIJob keeps retrying until one is active.
 */
public class StartupNotifyDialog implements IStartup {

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.ui.IStartup#earlyStartup()
   */
  @Override
  public void earlyStartup() {
    // start the notification UI job
    final NotifyUIJob notifyStartJob = new NotifyUIJob();
    notifyStartJob.setUser(false);
    notifyStartJob.schedule(); // no delay for the first start, the job itself will delay itself
  }

}
