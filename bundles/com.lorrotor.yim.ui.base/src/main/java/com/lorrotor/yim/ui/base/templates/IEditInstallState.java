package com.lorrotor.yim.ui.base.templates;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchSite;

/**
 * In InstallState, changed() and saved() reach dirty listeners only after initialization and while
 * no suppression is active. Outside that window they are dropped, and they must run on the display
 * thread.
 */
public interface IEditInstallState {

    /**
     * Get whole site containing this pages. The site provides e.g. section to
     * attach a toolbar to
     * 
     * @return site for this page
     */
    IWorkbenchSite getSite();

    /**
     * Add the features denoted by the given ids to the installation plan
     * 
     * @param requiredFeatureIds
     *            the ids of the features to be added
     * @param monitor
     *            progress monitor
     */
    void addFeaturesForInstallation(String[] requiredFeatureIds, IProgressMonitor monitor);

    /**
     * The install state changed.
     */
    void changed();

    /**
     * Install state was saved
     */
    void saved();

}
