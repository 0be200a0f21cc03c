/*
 * Labels tree elements: feature references show either their identifier or their name, depending
 * on a boolean in the plugin's preference store, and groups show their name. All other elements
 * keep the default LabelProvider text, which is the element's toString or an empty string for
 * null.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.ui.IUIImageNames;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.update.core.IFeatureReference;

public class YIMLabelProvider extends LabelProvider implements IUIImageNames {

    public YIMLabelProvider() {
        // empty constructor
    }

    /**
     * Reads the preference on each call, so a change takes effect the next time labels are
     * computed.
     */
    public static boolean showFeatureId() {
        final IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        return prefs.getBoolean("MEDIUM_SHOW_FEATURE_ID");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    public String getText(final Object element) {
        // The default text is computed first so it stays as the fallback when the identifier
        // cannot be read.
        String result = super.getText(element);
        if(element instanceof IFeatureReference) {
            IFeatureReference feature = (IFeatureReference) element;
            if (showFeatureId()) {
                try {
                    // On a CoreException the status is logged and the label stays the default text
                    // rather than the feature name.
                    result = feature.getVersionedIdentifier().getIdentifier();
                } catch (CoreException cex) {
                    YIMUI.getDefault().getLog().log(cex.getStatus());
                }
            } else {
                result = feature.getName();
            }
        }
        // return the group label
        else if(element instanceof IGroup) {
            result = ((IGroup) element).getName();
        }
        return result;
    }

}
