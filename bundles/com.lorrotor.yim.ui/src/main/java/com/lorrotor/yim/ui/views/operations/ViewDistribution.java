/*
 * Radio action that switches the schedule tree to the distribution structure, which is the
 * counterpart of ViewDependencies. It starts checked when "SCHEDULE_SHOW_DEPENDS" is false. Its
 * run method stores false before asking the view to switch, so the mode persists across view
 * instances.
 */
package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;

class ViewDistribution extends Action {

    private final ScheduleView view;

    ViewDistribution(final ScheduleView view) {

        super (null, AS_RADIO_BUTTON);
        this.view = view;
        setText (UITexts.viewDistribution_text);
        String imgKey = "SCHEDULE_DISTRIBUTION"; //$NON-NLS-1$
        setImageDescriptor (UIImages.getImageDescriptor (imgKey));
        IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        // Negated so that exactly one of the two radio actions starts checked.
        boolean status = !prefs.getBoolean ("SCHEDULE_SHOW_DEPENDS"); //$NON-NLS-1$
        setChecked (status);
    }

    public void run() {

        // The preference is saved first, then the view swaps its content provider.
        disableShowDependencies();
        view.switchToDistribution();
    }

    private void disableShowDependencies() {

        IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        prefs.setValue ("SCHEDULE_SHOW_DEPENDS", false); //$NON-NLS-1$
    }
}
