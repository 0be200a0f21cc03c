/*
 * Content provider attached to each feature parsed from a cyfes document. It gives no URL and
 * rejects every manifest, archive, content and verifier request with
 * UnsupportedOperationException, so callers can read the parsed feature model but get no content
 * references from it.
 */
package com.lorrotor.yim.core.cyfes;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.FeatureContentProvider;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.IVerifier;
import org.eclipse.update.core.InstallMonitor;

public class CyfesFeatureCP extends FeatureContentProvider {

    /**
     * No base URL is passed to the superclass, which matches getURL returning null.
     */
    public CyfesFeatureCP() {
        super(null);
    }

    public URL getURL() {
        return null;
    }
    
    /**
     * This method and each content method below throw instead of returning empty arrays, so any
     * attempt to fetch feature content fails at once.
     */
    public ContentReference getFeatureManifestReference(InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getArchiveReferences(InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getFeatureEntryArchiveReferences(InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getPluginEntryArchiveReferences(IPluginEntry pluginEntry, InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getNonPluginEntryArchiveReferences(INonPluginEntry nonPluginEntry, InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getFeatureEntryContentReferences(InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    public ContentReference[] getPluginEntryContentReferences(IPluginEntry pluginEntry, InstallMonitor monitor) throws CoreException {
        throw new UnsupportedOperationException();
    }

    /**
     * No verifier is offered either; the call throws like the content methods.
     */
    public IVerifier getVerifier() throws CoreException {
        throw new UnsupportedOperationException();
    }

}
