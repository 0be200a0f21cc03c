/*
 * Eclipse view whose whole content is the toolbar row built by CustomToolbarControls; it keeps no
 * reference to the controls and setFocus does nothing.
 */
package com.lorrotor.yim.ui.base.internal.views.standalone;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class CustomToolbar extends ViewPart {

    public static final String ID = "com.lorrotor.yim.ui.base.internal.views.standalone.CustomToolbar";

    @Override
    public void createPartControl(Composite parent) {
        new CustomToolbarControls().createControls(parent);
    }

    @Override
    public void setFocus() {
    }

}
