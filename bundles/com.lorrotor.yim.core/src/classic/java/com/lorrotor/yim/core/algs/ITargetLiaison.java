package com.lorrotor.yim.core.algs;

import org.eclipse.core.runtime.PluginVersionIdentifier;

/**
 * API abstraction of the target feature.
 */
public interface ITargetLiaison {

    /**
     * Determines whether the target contains the specified element (feature or plug-in).
     * Extra version information should not be considered.
     */
    boolean isInstalled(String id);

    /**
     * Determines whether the target contains a feature or plug-in of the specified
     * element id and wanted or better version.
     */
    boolean isUpToDate(String id, PluginVersionIdentifier wantedVersion);

    /**
     * Returns all features included in the feature which is specified by
     * its feature id, in the current target installation.
     * 
     * @return a non-null, non-empty array of ids of the included features, or
     *         <code>null</code> if there is no feature with this id
     */
    String[] getIncludedFeatures(String featureId);

    /**
     * Returns the ids of all features in the current target installation;
     * never empty nor <code>null</code>.
     */
    String[] getInstalledFeatures();
}
