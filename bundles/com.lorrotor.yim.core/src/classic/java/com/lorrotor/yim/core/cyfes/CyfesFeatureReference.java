/*
 * Site feature reference for one feature listed under the cyfes site element, identified by id and
 * version. Feature and meta data requests go to the owning CyfesSite, which caches results per id.
 * getAdapter is the path by which callers obtain ILorrotorMetaData for the feature. The platform
 * filters are all null, the URL is the fixed cyfes URL, and the category and setter methods throw
 * UnsupportedOperationException.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.LorrotorMetaDataLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;

class CyfesFeatureReference extends PlatformObject implements ISiteFeatureReference {

    private final CyfesSite site;

    /**
     * Holds the id and version attributes as read from the feature element, including null for a
     * missing attribute.
     */
    private VersionedIdentifier versionedId;

    /**
     * Shared by all references and filled on the first getAdapter call.
     */
    static Class metaDataClass;

    CyfesFeatureReference(final CyfesSite site, final String id, final String version) {
        this.site = site;
        versionedId = new VersionedIdentifier(id, version);
    }

    public String toString() {
        return versionedId.toString();
    }

    public Object getAdapter(final Class adapterType) {
        Object result = null;

        // The ILorrotorMetaData class is resolved by name once and kept in a static field. If two
        // threads race here, the lookup just runs twice.
        Class c = metaDataClass;
        if (c == null) {
            try {
                c = Class.forName("com.lorrotor.yim.core.model.ILorrotorMetaData");
            } catch (final ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            metaDataClass = c;
        }
        // Meta data is looked up by feature id alone, so references with the same id but different
        // versions get the same result.
        if (adapterType == c) {
            LorrotorMetaDataLoader.traceRequest(versionedId.getIdentifier());
            result = site.getMetaData(versionedId.getIdentifier());
        } else {
            // Other adapter types go through the normal PlatformObject adapter lookup.
            result = super.getAdapter(adapterType);
        }

        return result;
    }

    public ISite getSite() {
        return site;
    }

    /**
     * Gets the feature from the site, parsing it on first use, just to read its label; on failure
     * the status is logged and an empty name is returned.
     */
    public String getName() {
        String result = "";
        try {
            final IFeature feature = getFeature();
            result = feature.getLabel();
        } catch (final CoreException cex) {
            YimPlugin.getDefault().getLog().log(cex.getStatus());
        }
        return result;
    }

    public IFeature getFeature() throws CoreException {
        return getFeature(new NullProgressMonitor());
    }

    /**
     * The monitor is ignored; the site returns its cached feature or parses it on first use.
     */
    public IFeature getFeature(final IProgressMonitor mo) throws CoreException {
        return site.getFeature(this);
    }

    public VersionedIdentifier getVersionedIdentifier() throws CoreException {
        return versionedId;
    }

    public boolean isPatch() {
        return false;
    }

    public String getOS() {
        return null;
    }

    public String getWS() {
        return null;
    }

    public String getOSArch() {
        return null;
    }

    public String getNL() {
        return null;
    }

    public URL getURL() {
        URL result = null;
        try {
            // Same fixed URL as the site; a malformed-URL failure leaves the result null.
            result = new URL(CyfesSite.URL_CYFES);
        } catch (final MalformedURLException e) {
        }
        return result;
    }

    /**
     * UNSUPPORTED
     */
    public ICategory[] getCategories() {
        throw new UnsupportedOperationException();
    }

    /**
     * UNSUPPORTED
     */
    public void addCategory(final ICategory category) {
        throw new UnsupportedOperationException();
    }

    /**
     * UNSUPPORTED
     */
    public void setSite(final ISite site) {
        throw new UnsupportedOperationException();
    }

    /**
     * UNSUPPORTED
     */
    public void setURL(final URL url) throws CoreException {
        throw new UnsupportedOperationException();
    }

}
