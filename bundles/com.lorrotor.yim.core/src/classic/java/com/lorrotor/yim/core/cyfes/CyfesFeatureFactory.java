/*
 * Feature factory that resolves a URL to a feature by asking the CyfesSite the URL belongs to. Any
 * other kind of site is rejected with an ERROR CoreException that names the site's class.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yim.core.YimPlugin;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureFactory;
import org.eclipse.update.core.ISite;

public class CyfesFeatureFactory implements IFeatureFactory {

    public IFeature createFeature(final URL url, final ISite site, final IProgressMonitor monitor) throws CoreException {
        IFeature result = null;

        if (site instanceof CyfesSite) {
            final CyfesSite cyfesSite = (CyfesSite) site;
            // The site takes the feature id from the URL's last path segment and returns its
            // cached or newly parsed feature.
            result = cyfesSite.getFeature(url);
        } else {
            complain(site);
        }

        return result;
    }

    /**
     * Monitor-less form; the three-argument form does not use the monitor either.
     */
    public IFeature createFeature(final URL url, final ISite site) throws CoreException {
        return createFeature(url, site, new NullProgressMonitor());
    }

    private void complain(final ISite site) throws CoreException {
        final String pluginId = YimPlugin.getPluginId();
        final String msg = new StringBuffer("Expected a CyfesSite, was ").append(
                site.getClass().getName()).toString();
        final IStatus status = new Status(IStatus.ERROR, pluginId, 0, msg, null);
        throw new CoreException(status);
    }

}
