package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;

import org.eclipse.swt.widgets.Shell;

/**
 * UI action that should be executed when the user wants to remove an {@link ILorrotorInstallable} from the schedule.
 */
public class RemoveFromSchedule extends UIAction {

    private ModifySchedule delegate;

    public RemoveFromSchedule(final IMonsoonComponent[] installables, final ILorrotorProfile[] profiles, Shell shell) {
        // No accept task. REMOVE mode in ModifySchedule never adds patch requirements.
        delegate = new ModifySchedule(profiles, installables, null, shell, ModifySchedule.Mode.REMOVE);
    }

    @Override
    public void run() {
        this.delegate.run();
    }

    protected ILorrotorInstallable[] inlucdePatchRequirements(ILorrotorInstallable[] candidates) {
        return candidates;
    }

}
