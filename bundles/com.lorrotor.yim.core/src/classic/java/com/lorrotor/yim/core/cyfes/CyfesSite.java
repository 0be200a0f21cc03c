/*
 * Update site backed by one Cyfes document. It lists the features named under the document's site
 * element. It resolves a feature id, a reference, or a URL whose last path segment is the id, to a
 * parsed IFeature. Each parsed feature and each meta data result is kept in a per-id map, so the
 * document is parsed at most once per id.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yim.core.model.ILorrotorMetaData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.Site;

class CyfesSite extends Site {

    static final String URL_CYFES = "http:cyfes";

    static final String TYPE_CYFES = "com.lorrotor.yim.core.cyfes";

    private final Cyfes cyfes;

    /**
     * Maps feature id to parsed feature, filled by getFeature on first request.
     */
    private Map features;

    /**
     * Maps feature id to meta data; null results are stored too, so a feature without meta data is
     * not looked up again.
     */
    private Map metaData;

    CyfesSite(final Cyfes cyfes) {
        this.cyfes = cyfes;

        features = new HashMap();
        metaData = new HashMap();

        setSiteContentProvider(new CyfesSiteCP(this));
    }

    IFeature getFeature(final CyfesFeatureReference ref) throws CoreException {
        final String id = ref.getVersionedIdentifier().getIdentifier();
        return getFeature(id);
    }

    IFeature getFeature(final URL url) throws CoreException {
        return getFeature(getFeatureId(url));
    }

    ILorrotorMetaData getMetaData(final String id) {
        ILorrotorMetaData result = null;
        if (metaData.containsKey(id)) {
            result = (ILorrotorMetaData) metaData.get(id);
        } else {
            result = cyfes.loadMetaData(id);
            metaData.put(id, result);
        }
        return result;
    }

    private String getFeatureId(final URL url) {
        // For path cyfes/a.b the last slash is at index 5, so the id is a.b; a path with no slash
        // gives index 0 and is returned whole.
        final int index = url.getPath().lastIndexOf('/') + 1;
        return url.getPath().substring(index);
    }

    public ISiteFeatureReference[] getRawFeatureReferences() {
        return cyfes.getFeatureReferences(this);
    }

    public URL getURL() {
        URL result = null;
        try {
            result = new URL(URL_CYFES);
        } catch (final MalformedURLException e) {
            // Nothing to do.
        }
        return result;
    }

    public IFeature createFeature(final String type, final URL url, final IProgressMonitor monitor) throws CoreException {
        // The caller's type is ignored; TYPE_CYFES makes the framework use the feature factory
        // registered for that type.
        return super.createFeature(TYPE_CYFES, url, monitor);
    }

    private IFeature getFeature(final String id) throws CoreException {
        IFeature result = null;
        if (features.containsKey(id)) {
            result = (IFeature) features.get(id);
        } else {
            result = cyfes.load(id, this);
            // Each feature is pointed at this site before it is cached.
            result.setSite(this);
            features.put(id, result);
        }
        return result;
    }
}
