/*
 * Reflects an IStatus on the status line of a view. An OK status clears the message, and any other
 * status shows its message with the image UIImages picks for it. The view's action bars are then
 * refreshed.
 */
package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.ui.UIImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

/**
 * Provides some util operations to perform tasks on the status line of views.
 *  
 */
public class StatusLineUtil {
    
    /**
     * A null part or status is ignored, so the previous message stays on the status line.
     */
    public static void applyToStatusLine(IViewPart part, IStatus status) {
        if (part != null && status != null) {
            IStatusLineManager statusLineManager = getManager(part);

            if (status.isOK()) {
                statusLineManager.setMessage(null);
            } else {
                Image img = UIImages.getStatusImage(status);
                statusLineManager.setMessage(img, status.getMessage());
            }
            part.getViewSite().getActionBars().updateActionBars();
        }
    }

    private static IStatusLineManager getManager(IViewPart part) {
        return part.getViewSite().getActionBars().getStatusLineManager();
    }
}
