/*
 * Combines any number of viewer filters so an element is shown only if every one of them selects
 * it. Filters are held in a set, so adding an equal filter twice has no effect and they run in no
 * fixed order; select stops at the first filter that rejects. With no filters every element
 * passes.
 */
package com.lorrotor.yim.ui.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Combines any number of filters in AND fashion.
 */
public class MultiFilter extends ViewerFilter {

    private Set filters;

    public MultiFilter() {
        super();
        this.filters = new HashSet();
    }

    public void addFilter(final ViewerFilter filter) {
        // Null is rejected here so select never has to skip null entries.
        if(filter == null) {
            throw new NullPointerException();
        }
        this.filters.add(filter);
    }

    public void removeFilter(final ViewerFilter filter) {
        this.filters.remove(filter);
    }

    /*
     * Retain the viewer element only if it has passed all filters.
     */
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        // Starts true so an empty filter set selects every element.
        boolean result = true;
        Iterator iter = this.filters.iterator();
        // The loop ends as soon as a filter rejects, so the remaining filters are not called for
        // that element.
        while(result && iter.hasNext()) {
            ViewerFilter filter = (ViewerFilter) iter.next();
            result = filter.select(viewer, parentElement, element);
        }
        return result;
    }

}
