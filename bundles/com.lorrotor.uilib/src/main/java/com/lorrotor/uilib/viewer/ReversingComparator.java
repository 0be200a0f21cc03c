/*
 * Makes a JFace viewer sort in reverse by negating the default comparator's result.
 */
package com.lorrotor.uilib.viewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Comparator, der die Sortierreihenfolge des Standard-ViewerComparators umkehrt.
 */
public class ReversingComparator extends ViewerComparator {
    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        // Negating keeps zero as zero, so elements that tie still tie.
        return -super.compare(viewer, e1, e2);
    }
}
