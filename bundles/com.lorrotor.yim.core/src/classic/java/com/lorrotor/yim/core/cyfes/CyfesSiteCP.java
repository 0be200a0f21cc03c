/*
 * Minimal site content provider: it reports the fixed cyfes URL and its owning site, offers no
 * archives, and ignores attempts to change the site.
 */
package com.lorrotor.yim.core.cyfes;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteContentProvider;

class CyfesSiteCP implements ISiteContentProvider {

    private final ISite site;

    CyfesSiteCP(final ISite site) {
        this.site = site;
    }

    public URL getArchiveReference(final String id) throws CoreException {
        // No archive can be resolved, so null is returned for every id.
        return null;
    }

    public ISite getSite() {
        return site;
    }

    public URL getURL() {
        URL result = null;
        try {
            result = new URL(CyfesSite.URL_CYFES);
        } catch (final MalformedURLException e) {
            // Nothing to do.
        }
        return result;
    }

    public void setSite(final ISite site) {
    }

}
