package com.lorrotor.yim.core.algs;

import org.eclipse.update.core.ISite;

/**
 * API abstraction of the distribution feature.
 */
public interface IDistributionLiaison {

    /**
     * Determines whether the specified element (feature or plug-in) is
     * available in the distribution.
     */
    boolean isAvailable(String id);

    /**
     * Returns the target site currently in use by the distribution; never <code>null</code>.
     */
    ISite getSite();
}
