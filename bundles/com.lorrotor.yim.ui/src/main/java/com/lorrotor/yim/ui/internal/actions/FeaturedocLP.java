package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.core.model.ILorrotorMetaData;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label Provider for the featuredoc selection dialog.
 */
public class FeaturedocLP extends LabelProvider {

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        // No icons are shown; only the text column is used.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        // Elements that are not ILorrotorMetaData get an empty label, never null.
        String result = "";
        if (element instanceof ILorrotorMetaData) {
            ILorrotorMetaData data = (ILorrotorMetaData) element;
            // The "label" attribute is shown as is, without trimming.
            result = data.getAttribute("label");
        }
        return result;
    }
}
