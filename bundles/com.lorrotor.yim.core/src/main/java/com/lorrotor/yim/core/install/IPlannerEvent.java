package com.lorrotor.yim.core.install;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface describes events that are issued by an {@link IInstallManager}
 * when they resolve dependencies involved in installing elements.
 * 
 * 
 */
public interface IPlannerEvent {

    /**
     * Obtain the status of the operation; a status that is not OK indicates
     * that the attempt to install failed with a reason that is in the status.
     * 
     * @return a status; never <code>null</code>
     */
    IStatus getStatus();

    /**
     * Return the time when then plan started.
     * 
     * @return the start time
     */
    long getStartTime();

    /**
     * Return the time when then plan ended.
     * 
     * @return the end time
     */
    long getEndTime();

    /**
     * Get the IUs that were added during the plan
     * 
     * @return ids never be <code>null</code>
     */
    String[] getAddedInstallableUnitIds();

    /**
     * Get the IUs that were removed during the plan
     * 
     * @return ids will never be <code>null</code>
     */
    String[] getRemovedInstallableUnitIds();

    /**
     * Get the URIs for the metadata repositories from which the installable
     * units came from.
     * 
     * @return the ids of the repositories
     */
    URI[] getRepositoryURIs();

}
