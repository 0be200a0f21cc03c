package com.lorrotor.yim.ui.internal.actions.job;

import org.eclipse.core.runtime.jobs.Job;

/**
 * UpdateReminder is responsible for informing the user whenever the 
 * update process has not been run within the last 64 days.
 * 
 * UpdateReminder is implemented as a job, scheduled asynchronously.
 * 
 */
public class UpdateReminder implements Runnable {

    /**
     * Same startup pattern as MediumInitializer: a hidden, lowest-priority job started after a
     * one-second delay.
     */
    public void run() {
        try {
            Job job = new UpdateReminderJob();
            job.setSystem(true);
            job.setPriority(Job.DECORATE);
            job.schedule(1000);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
