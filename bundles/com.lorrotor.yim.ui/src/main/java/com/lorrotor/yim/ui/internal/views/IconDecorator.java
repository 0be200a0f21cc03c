/*
 * Adds a corner overlay to the image of features whose metadata marks them as commercial, and
 * leaves text untouched. An element is first reduced to an IFeatureReference, either directly or
 * through its adapter, and then its metadata is checked. The overlaid image is built once per base
 * image and cached in the registry, which also owns and disposes it.
 */
package com.lorrotor.yim.ui.internal.views;

import com.lorrotor.yim.core.model.ILorrotorMetaData;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.UIImages;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeatureReference;

/**
 * Decorates <code>IFeatureReference</code>s, if they are of the kind
 * "commercial".
 */
public class IconDecorator extends LabelProvider implements ILabelDecorator {
    /**
     * Holds decorated images keyed by their base image's string form. Disposing the registry frees
     * them, so callers must not dispose the images they get back.
     */
    private ImageRegistry registry = new ImageRegistry();
    
    /**
     * Returns null when the element is not a feature or is not commercial. Under the
     * ILabelDecorator contract, null means the base image is used as it is.
     */
    public Image decorateImage(Image image, Object element) {
        Image result = null;
        IFeatureReference reference = getFeatureReference(element);
        if(reference != null) {
            result = decorateFeatureRefImage(image, reference);
        }
        return result;
    }

    public String decorateText(String text, Object element) {
        // NOP
        return null;
    }
    
    /**
     * Disposes the decorated images held in the registry.
     */
    public void dispose() {
        registry.dispose();
        super.dispose();
    }
    
    private IFeatureReference getFeatureReference(Object element) {
        IFeatureReference result = null;
        if(element instanceof IFeatureReference) {
            result = (IFeatureReference) element;
        } else if(element instanceof IFeatureListEntry) {
            IFeatureListEntry entry = (IFeatureListEntry) element;
            // The class object is loaded once by name and kept in a static field that all
            // instances share. A missing class is rethrown as an error, not handled.
            if(featureReferenceClass == null) {
                try {
                    featureReferenceClass = Class.forName(
                            "org.eclipse.update.core.IFeatureReference");  // NON-NLS
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                } 
            }
            Object adapter = entry.getAdapter(featureReferenceClass);
            if(adapter instanceof IFeatureReference) {
                result = (IFeatureReference) adapter;
            }
        }
        return result;
    }
    
    private Image decorateFeatureRefImage(Image baseImage, IFeatureReference feature) {
        Image result = null;
        if(isCommercial(feature)) {
            // Repeated calls with the same base image reuse the cached copy instead of building a
            // new one.
            String key = baseImage.toString();
            result = registry.get(key);
            if(result == null) {
                result = createDecoratedImage(baseImage);
                registry.put(key, result);
            }
        }
        return result;
    }

    private Image createDecoratedImage(Image baseImage) {
        String commKey = "DECO_COMMERCIAL"; //NON-NLS
        Image commImage = UIImages.getImage(commKey);
        int location = ImageOverlayer.BOTTOM_RIGHT;
        return new ImageOverlayer(baseImage, commImage, location).createImage();
    }
    
    /////////////////
    // helping methods
    
    protected static boolean isCommercial(IFeatureReference feature) {
        boolean result = false;
        if(metaDataClass == null) {
            try {
                metaDataClass = Class.forName("com.lorrotor.yim.core.model.ILorrotorMetaData");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        Object adapter = feature.getAdapter(metaDataClass);
        if(adapter instanceof ILorrotorMetaData) {
            ILorrotorMetaData metaData = (ILorrotorMetaData) adapter;
            String appearKey = "featureAppearance";
            ILorrotorMetaData[] appearNodes = metaData.getNodes(appearKey);
            // Only the first featureAppearance node counts. With no such node, or with any kind
            // other than commercial, the feature is not commercial; a missing kind also gives
            // false, because equals on the literal tolerates null.
            if(appearNodes.length > 0) {
                String kind = appearNodes[0].getAttribute("kind"); // NON-NLS
                result = "commercial".equals(kind);
            }
        }
        return result;
    }
    
    //////////////////
    // reflection helpers
    
    static Class featureReferenceClass;
    static Class metaDataClass;
}
