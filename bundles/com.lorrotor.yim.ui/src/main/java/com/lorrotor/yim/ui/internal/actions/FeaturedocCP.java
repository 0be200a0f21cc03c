package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.core.model.ILorrotorMetaData;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the featuredoc selection dialog.
 */
public class FeaturedocCP implements IStructuredContentProvider {
    private ILorrotorMetaData[] tocs;

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // Any input that is not an ILorrotorMetaData[] yields an empty array, never null, so the
        // viewer always gets something to iterate.
        Object[] result = new Object[0];
        if ((inputElement instanceof ILorrotorMetaData[])) {
            tocs = (ILorrotorMetaData[]) inputElement;
            result = tocs;
        } else {
            tocs = null;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Kept in step with getElements: a foreign or null input clears the stored array.
        if ((newInput instanceof ILorrotorMetaData[])) {
            tocs = (ILorrotorMetaData[]) newInput;
        } else {
            tocs = null;
        }
    }
}
