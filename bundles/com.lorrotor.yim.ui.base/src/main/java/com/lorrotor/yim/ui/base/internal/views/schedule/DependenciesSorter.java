/*
 * Orders tree elements so that those the content provider reports as having children come before
 * leaves.
 */
package com.lorrotor.yim.ui.base.internal.views.schedule;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;

class DependenciesSorter extends ViewerSorter {
    private static final int WITH_CHILDREN = 0;

    private static final int NO_CHILDREN = 1;

    private final ITreeContentProvider cp;

    DependenciesSorter(final ITreeContentProvider cp) {
        this.cp = cp;
    }

    @Override
    public int category(final Object element) {
        // Category 0 sorts before 1; within one category, the base sorter's own comparison
        // applies.
        return this.cp.hasChildren(element) ? WITH_CHILDREN : NO_CHILDREN;
    }
}
