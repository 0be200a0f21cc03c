/*
 * Welcome-page entry that starts an update into the milestone stream by running UpdateToMilestone,
 * with the active workbench window's shell as the dialog parent. The entry is never marked new,
 * and its link text and tooltip come from UITexts.
 */
package com.lorrotor.yim.ui.internal.views.welcome;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.update.actions.UpdateToMilestone;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Entry to update into the Milestone stream.
 * 
 */
class MilestoneStreamWelcomeEntry implements IWelcomeEntry {

    /**
     * {@inheritDoc}
     */
    public String getLinkText() {
        return UITexts.welcomeStartPage_milestone;
    }

    /**
     * {@inheritDoc}
     */
    public String getLinkTooltip() {
        return UITexts.welcomeStartPage_milestonetooltip;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNew() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        new UpdateToMilestone(getShell()).run();
    }

    /**
     * @return the shell to use for dialogs
     */
    private Shell getShell() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // Returns null when there is no active workbench window, and execute passes that null
        // straight to UpdateToMilestone.
        return window != null ? window.getShell() : null;
    }

}
