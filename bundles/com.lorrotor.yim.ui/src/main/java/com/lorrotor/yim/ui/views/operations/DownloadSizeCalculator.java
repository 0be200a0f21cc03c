package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.YIMUI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentProvider;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;

/**
 * Used for estimation of download sizes.  
 */
public final class DownloadSizeCalculator {
    
    /**
     * Only static methods are offered; no instances are created.
     */
    private DownloadSizeCalculator() {
        //empty
    }
    
    /**
     * Returns the estimated download size for the current schedule. If no size can be calculated,
     * <code>0</code> will be returned.
     * @return The estimated size of bytes.
     */
    public static long getDownloadSize() {
        Object[] schedules = OperationManager.getInstance().getScheduledObjects();
        return addUpSizes(schedules);
    }
    
    /**
     * Returns the estimated download size for the given feature reference. If no size can be 
     * calculated, <code>0</code> will be returned.
     * @param featureRef The feature reference for which the size should be calculated.
     * @return The estimated size of bytes.
     */
    public static long getDownloadSize(IFeatureReference featureRef) {
        long result = 0;
        if (featureRef != null) {
            result = computeSize(featureRef);
        }
        return result;
    }
    
    /**
     * Adds up the download sizes for each element in the given input array that represents a
     * feature reference for a feature that has been selected by the user to be installed. 
     * @param scheduledObjects The objects to add the sizes for.
     * @return The size of bytes as an aggregation of all download sizes.
     */
    private static long addUpSizes(Object[] scheduledObjects) {
        long result = 0;
        for (int i = 0; i < scheduledObjects.length; i++) {
            if (scheduledObjects[i] instanceof IFeatureReference) {
                IFeatureReference ref = (IFeatureReference) scheduledObjects[i];
                // Scheduled references not selected for installation add nothing to the total.
                if (ModelUtil.selectToInstall(ref)) {
                    // A feature whose size fails or is unknown adds 0, so the total is a lower
                    // estimate rather than an error.
                    result += computeSize(ref);
                }
            }
        }
        return result;
    }
    
    /**
     * Computes the download size for the feature that is represented by the given reference. If
     * the size cannot be computed, <code>0</code> will be returned.
     * @param input The reference to the feature for which the size should be computed.
     * @return The size of bytes or <code>0</code> if no size can be computed.
     */
    private static long computeSize(IFeatureReference input) {
        long result = 0;
        try {
            IFeature feature = input.getFeature(new NullProgressMonitor());
            long size = feature.getDownloadSize();
            // -1 means the size is unknown
            if (-1L != size) {    
                //A feature contains added sizes for included features, so we must subtract their
                //size
                result = size - 
                    computeIncludedSize(feature);
            }
        } catch (CoreException cex) {
            // The failure is logged and the feature counts as 0 bytes.
            YIMUI.getDefault().getLog().log(cex.getStatus());
        }
        return result;
    }
    
    /**
     * Computes the size of bytes that has been included by the given Feature in the download
     * size of a feature. If no size can be calculated, <code>0</code> will be returned.
     * @param feature The feature for which the included size should be calculated.
     * @return The size in Bytes of the includes features or <code>0</code>.
     */
    private static long computeIncludedSize(IFeature feature) {
        long result = 0;
        try {
            IFeatureReference[] includedFeatures = feature.getIncludedFeatureReferences();
            // Without included features nothing is subtracted and the feature's own reported size
            // is used.
            if (includedFeatures.length > 0) {
                //To avoid duplicates we put both types of entries together in separate sets
                Set plugins = new HashSet();
                Set nonPlugins = new HashSet();
                for (int i = 0; i < includedFeatures.length; i++) {
                    // An entry shared by two included features is counted once only if the two
                    // entry objects compare equal.
                    IFeature includedFeature = includedFeatures[i].getFeature(null); 
                    IPluginEntry[] pEntries = includedFeature.getPluginEntries();
                    plugins.addAll(Arrays.asList(pEntries));
                    INonPluginEntry[] npEntries = includedFeature.getNonPluginEntries();
                    nonPlugins.addAll(Arrays.asList(npEntries));
                }
                
                //We now extract the references and put them back together in an array
                IPluginEntry[] allPlugins = new IPluginEntry[plugins.size()];
                // Typed arrays are required because the content provider takes IPluginEntry[] and
                // INonPluginEntry[].
                allPlugins = (IPluginEntry[]) plugins.toArray(allPlugins);
                INonPluginEntry[] allNonPlugins = new INonPluginEntry[nonPlugins.size()];
                allNonPlugins = (INonPluginEntry[]) nonPlugins.toArray(allNonPlugins);
                
                IFeatureContentProvider featureCP = feature.getFeatureContentProvider();
                // The parent feature's content provider measures the combined entries of all
                // included features in one call. For example, a reported 5000 bytes minus 3000 for
                // included entries counts 2000 for the feature itself.
                result = featureCP.getDownloadSizeFor(allPlugins, allNonPlugins);
            }
        } catch (CoreException cex) {
            YIMUI.getDefault().getLog().log(cex.getStatus());
            // Any failure while collecting drops the whole included size to 0, so the caller
            // subtracts nothing.
            result = 0;
        }
        return result;
    }

}
