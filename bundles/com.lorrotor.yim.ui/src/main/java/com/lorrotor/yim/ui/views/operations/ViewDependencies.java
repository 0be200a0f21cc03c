/*
 * Radio action in the view's "view structure" sub-menu that switches the schedule tree to
 * dependency mode. It starts checked when the "SCHEDULE_SHOW_DEPENDS" preference is true. Its run
 * method stores true before asking the view to switch, so later view instances open in the same
 * mode.
 */
package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;

class ViewDependencies extends Action {

    private final ScheduleView view;

    ViewDependencies(final ScheduleView view) {

        // Radio style pairs it with ViewDistribution in the same sub-menu; the text is set
        // afterwards from UITexts.
        super (null, AS_RADIO_BUTTON);
        this.view = view;
        setText (UITexts.viewDependencies_text);
        String imgKey = "SCHEDULE_DEPENDENCIES"; //$NON-NLS-1$
        setImageDescriptor (UIImages.getImageDescriptor (imgKey));
        IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        boolean status = prefs.getBoolean ("SCHEDULE_SHOW_DEPENDS"); //$NON-NLS-1$
        setChecked (status);
    }

    public void run() {

        // The preference is written first so that the persisted state and the displayed mode
        // agree.
        enableShowDependencies();
        view.switchToDependencies();
    }

    private void enableShowDependencies() {

        IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        prefs.setValue ("SCHEDULE_SHOW_DEPENDS", true); //$NON-NLS-1$
    }
}
