/*
 * Hides from a viewer the feature whose id equals the one constant in select, whether it appears
 * as a feature list entry or as a feature reference. Ids are read directly from list entries and
 * through ModelUtil for references; elements of any other type yield a null id and are always
 * shown.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.util.ModelUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.update.core.IFeatureReference;

/**
 * ViewerFilter to hide selected feature from the view.
 */
public class UnwantedFeaturesFilter extends ViewerFilter {

    public UnwantedFeaturesFilter() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        // A null id from getId never equals the constant, so elements without an id are kept.
        String id = this.getId(element);
        return !"com.lorrotor.distribution".equals(id);
    }

    /**
     * Returns null for elements that are neither list entries nor feature references.
     */
    private String getId(final Object element) {
        String result = null;
        if(element instanceof IFeatureListEntry) {
            result = ((IFeatureListEntry) element).getId();
        }
        else if(element instanceof IFeatureReference) {
            result = ModelUtil.getFeatureId((IFeatureReference) element);
        }
        return result;
    }
}
