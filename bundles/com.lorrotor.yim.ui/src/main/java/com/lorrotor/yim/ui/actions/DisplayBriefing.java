/*
 * Shows the briefing of one feature reference by scheduling a DisplayBriefingJob, and does nothing
 * for a null reference.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.actions.job.DisplayBriefingJob;

import org.eclipse.jface.action.Action;
import org.eclipse.update.core.IFeatureReference;

public class DisplayBriefing extends Action{
    private final IFeatureReference ref;
    
    public DisplayBriefing(final IFeatureReference ref){
        this.ref = ref;
    }

    public void run() {
     	if (ref != null)
     		new DisplayBriefingJob(ref).schedule();
    }
}
