package com.lorrotor.yim.ui.views.operations;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter class that puts all objects in the schedule viewer into the following two categories:
 * <ul>
 * <li>Elements with children.</li>
 * <li>Elements without children.</li>
 * </ul>
 * 
 * Elements with children are displayed before elements without children. 
 */
class DependenciesSorter extends ViewerSorter {
    /**
     * Only the relative order matters: ViewerSorter sorts lower categories first.
     */
    private static final int WITH_CHILDREN = 0;
    private static final int NO_CHILDREN = 1;
    private final ITreeContentProvider cp;

    /**
     * Creates a new DependenciesSorter.
     * @param cp The tree content provider for the viewer that should be sorted.
     */
    DependenciesSorter(ITreeContentProvider cp) {
        this.cp = cp;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
     */
    public int category(Object element) {
        // Elements within the same category are still ordered by the sorter's default label
        // comparison.
        return 
            cp.hasChildren(element) ? WITH_CHILDREN : NO_CHILDREN;              
    }

}
