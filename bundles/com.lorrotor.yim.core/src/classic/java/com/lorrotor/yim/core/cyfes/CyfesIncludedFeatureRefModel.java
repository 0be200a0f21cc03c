/*
 * Included feature reference that the parser creates through Cyfes's factory for each included
 * feature. It carries the cyfes type and a URL built from the feature id.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yim.core.YimPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.IncludedFeatureReference;

class CyfesIncludedFeatureRefModel extends IncludedFeatureReference {

    CyfesIncludedFeatureRefModel(final ISite site) {
        setSite(site);
        setType(CyfesSite.TYPE_CYFES);
    }

    public void setFeatureIdentifier(final String featureId) {
        super.setFeatureIdentifier(featureId);

        try {
            // For id a.b the URL is http:cyfes/a.b, and CyfesSite takes the last path segment back
            // out as a.b; failures here are logged, not thrown.
            final String urlString = new StringBuffer().append(CyfesSite.URL_CYFES).append("/").append(
                    featureId).toString();
            final URL url = new URL(urlString);
            setURL(url);
        } catch (final MalformedURLException ex) {
            YimPlugin.log("Problem reading CYFES", ex);
        } catch (final CoreException cex) {
            YimPlugin.log("Problem reading CYFES", cex);
        }
    }
}
