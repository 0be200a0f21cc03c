/*
 * Parses one cyfes XML document and answers lookups on it for the site classes in this package.
 * The constructor reads the whole stream into a DOM and indexes two kinds of element that sit
 * directly under the cyfes element: feature elements by their id attribute and lorrotorMetaData
 * elements by their feature attribute. load and loadMetaData serialize one indexed element back to
 * bytes with XmlGenerator. They pass those bytes to the update framework's feature parser or to
 * the meta data loader. getFeatureReferences builds one reference per feature child of the single
 * site element, and builds that array only once.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yan.core.util.IXMLNames;
import com.lorrotor.yan.core.util.XMLUtil;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.LorrotorMetaDataLoader;
import com.lorrotor.yim.core.model.ILorrotorMetaData;
import com.lorrotor.yim.core.util.DefaultStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.BaseFeatureFactory;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.model.DefaultFeatureParser;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.IncludedFeatureReferenceModel;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Indexes one parsed cyfes document. Feature and lorrotorMetaData elements are indexed only when they
 * sit directly under the "cyfes" element. Site references come from the single "site" element.
 */
class Cyfes implements IXMLNames {

    /**
     * The DOM is kept after construction because findSiteNode queries it again on the first
     * getFeatureReferences call.
     */
    private Document doc;

    /**
     * Built on the first request and then reused, so every later call returns references bound to
     * the site passed first.
     */
    private ISiteFeatureReference[] refs;

    /**
     * Created lazily by getFeatureFactory, and it keeps the site from that first call.
     */
    private BaseFeatureFactory featureFactory;

    /**
     * Maps feature id to feature element; with duplicate ids, the element later in document order
     * replaces the earlier one.
     */
    private final Map featureNodeCache;

    /**
     * Maps the feature attribute to the lorrotorMetaData element, with the same later-one-wins
     * rule.
     */
    private final Map metaDataNodeCache;

    /**
     * Names both the archive entry that CyfesSiteManager opens and the parent element that indexed
     * elements must have.
     */
    static final String CYFES = "cyfes";

    Cyfes(final InputStream is) throws IOException, ParserConfigurationException, SAXException {
        featureNodeCache = new HashMap();
        metaDataNodeCache = new HashMap();

        doc = XMLUtil.read(is);

        // Indexing happens once here, so load and loadMetaData are plain map lookups afterwards.
        loadFeatureNodeCache();
        loadMetaDataNodeCache();
        is.close();
    }

    ISiteFeatureReference[] getFeatureReferences(final CyfesSite site) {
        if (refs == null) {
            refs = parseReferences(site);
        }
        return refs;
    }

    /**
     * Returns null when the feature has no lorrotorMetaData element or when loading fails. A failure
     * is logged, not thrown.
     */
    ILorrotorMetaData loadMetaData(final String featureId) {
        ILorrotorMetaData result = null;
        final Node node = (Node) metaDataNodeCache.get(featureId);
        if (node != null) {
            try {
                // The element is turned back into standalone XML bytes because the loader reads
                // from a stream, not from a DOM node.
                final byte[] xml = XmlGenerator.generateXml(node);
                final InputStream is = new ByteArrayInputStream(xml);
                result = LorrotorMetaDataLoader.load(is);
            } catch (final Exception ex) {
                final String msg = new StringBuffer("Unable to load Lorrotor meta data (")
                        .append(featureId).append(").").toString();
                YimPlugin.log(msg, ex);
            }
        }
        return result;
    }

    IFeature load(final String featureId, final ISite site) throws CoreException {
        final Node node = (Node) featureNodeCache.get(featureId);
        // An id with no indexed feature element is an error here, whereas loadMetaData just
        // returns null.
        if (node == null) {
            final String pluginId = YimPlugin.getPluginId();
            final String msg = new StringBuffer("Should have feature '").append(featureId).append(
                    "' in cyfes.").toString();
            final IStatus status = new Status(IStatus.ERROR, pluginId, 0, msg, null);
            throw new CoreException(status);
        }

        IFeature result = null;
        // Any failure from serializing or parsing is wrapped in a CoreException whose
        // DefaultStatus carries the cause.
        try {
            final byte[] xml = XmlGenerator.generateXml(node);
            final DefaultFeatureParser parser = new DefaultFeatureParser();
            // The factory decides what the parser builds for included features:
            // CyfesIncludedFeatureRefModel instances tied to the site.
            parser.init(getFeatureFactory(site));

            final ByteArrayInputStream bais = new ByteArrayInputStream(xml);
            final FeatureModel model = parser.parse(bais);
            // If the parsed model is not an IFeature, null is returned without an exception.
            if (model instanceof IFeature) {
                result = (IFeature) model;
                // CyfesFeatureCP reports no URL and throws UnsupportedOperationException for each
                // content, archive or verifier request.
                result.setFeatureContentProvider(new CyfesFeatureCP());
            }
        } catch (final Exception ex) {
            final DefaultStatus status = new DefaultStatus();
            status.setException(ex);
            throw new CoreException(status);
        }

        return result;
    }

    private BaseFeatureFactory getFeatureFactory(final ISite site) {
        if (featureFactory == null) {
            featureFactory = new BaseFeatureFactory() {
                // Returns null; features are built by load, not through this factory method.
                public IFeature createFeature(final URL url, final ISite site, final IProgressMonitor monitor) throws CoreException {
                    return null;
                }

                // The site here is the parameter of the first getFeatureFactory call, captured
                // when the factory was created.
                public IncludedFeatureReferenceModel createIncludedFeatureReferenceModel() {
                    return new CyfesIncludedFeatureRefModel(site);
                }

            };
        }
        return featureFactory;
    }

    private ISiteFeatureReference[] parseReferences(final CyfesSite site) {
        final List list = new ArrayList();
        // If there is not exactly one site element, node is null and an empty array is returned.
        final Node node = findSiteNode();
        if (node != null) {
            final NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node childNode = childNodes.item(i);
                // Only direct children named feature count; id and version are null when the
                // attribute is absent.
                if ("feature".equals(childNode.getNodeName())) {
                    final String id = getAttribute(childNode, "id");
                    final String version = getAttribute(childNode, "version");
                    list.add(new CyfesFeatureReference(site, id, version));
                }
            }
        }

        final ISiteFeatureReference[] result = new ISiteFeatureReference[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Returns the attribute value, or null if it is absent; both cache loaders skip elements that
     * give null.
     */
    private String getAttribute(final Node node, final String attName) {
        String result = null;

        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(attName);
        if (namedItem != null)
            result = namedItem.getNodeValue();

        return result;
    }

    private Node findSiteNode() {
        Node result = null;

        final NodeList siteElems = doc.getElementsByTagName("site");
        // The search covers the whole document, so zero site elements, or several at any depth,
        // only log a WARNING, and callers then get no references.
        if (siteElems.getLength() == 1) {
            result = siteElems.item(0);
        } else {
            final String pluginId = YimPlugin.getPluginId();
            final String msg = "Should have a node called 'site' in cyfes.";
            final IStatus status = new Status(IStatus.WARNING, pluginId, 0, msg, null);
            YimPlugin.getDefault().getLog().log(status);
        }

        return result;
    }

    private void loadFeatureNodeCache() {
        final NodeList elems = doc.getElementsByTagName("feature");
        for (int i = 0; i < elems.getLength(); i++) {
            final Node node = elems.item(i);
            // Feature elements nested elsewhere are not indexed: a feature directly under cyfes is
            // kept, while one under cyfes/site is skipped.
            if (CYFES.equals(node.getParentNode().getNodeName())) {
                final String featureId = getAttribute(node, "id");
                if (featureId != null) {
                    featureNodeCache.put(featureId, node);
                }
            }
        }
    }

    private void loadMetaDataNodeCache() {
        final String elemName = "lorrotorMetaData";
        final NodeList elems = doc.getElementsByTagName(elemName);
        for (int i = 0; i < elems.getLength(); i++) {
            final Node node = elems.item(i);
            if (CYFES.equals(node.getParentNode().getNodeName())) {
                final String featureId = getAttribute(node, "feature");
                if (featureId != null) {
                    metaDataNodeCache.put(featureId, node);
                }
            }
        }
    }

}
