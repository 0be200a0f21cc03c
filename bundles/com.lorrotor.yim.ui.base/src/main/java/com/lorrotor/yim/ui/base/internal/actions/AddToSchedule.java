/*
 * Schedule action preset to ADD mode. Its accept task is a ProfileMerger built from the shell's
 * display, the profiles and the template configuration service. The other constructors fill in
 * missing profiles or components with empty arrays, and the scenario variants first map each
 * scenario to its profile.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.internal.views.template.ProfileMerger;
import com.lorrotor.yim.ui.base.templates.ITemplateConfigurationService;

import org.eclipse.swt.widgets.Shell;

/**
* UI action that should be executed when the user wants to schedule an {@link ILorrotorInstallable}.
*/
public class AddToSchedule extends ModifySchedule {

    public AddToSchedule(final ILorrotorProfile[] profiles, final IMonsoonComponent[] installables, Shell shell) {
        // The merger gets the same profiles array as the schedule operation, so both work on the
        // same profiles; the component-only constructor gives it an empty array.
        super(profiles, installables, new ProfileMerger(shell.getDisplay(), profiles,
                        (ITemplateConfigurationService) YimPlugin.getService(ITemplateConfigurationService.class)), shell, Mode.ADD);
        setText("Add to Installation");
        setImageDescriptor(UIImages.getImageDescriptor("SCHEDULE_ADD"));
    }

    public AddToSchedule(final IMonsoonComponent[] installables, Shell shell) {
        this(new ILorrotorProfile[0], installables, shell);
    }

    public AddToSchedule(final ILorrotorProfile[] profiles, Shell shell) {
        this(profiles, new IMonsoonComponent[0], shell);
    }

    /**
     * Adds the profiles that the profile views and the provisioning wizard show.
     */
    public AddToSchedule(final IScenario[] profiles, final IMonsoonComponent[] installables, Shell shell) {
        this(toProfiles(profiles), installables, shell);
    }

    public AddToSchedule(final IScenario[] profiles, Shell shell) {
        this(toProfiles(profiles), new IMonsoonComponent[0], shell);
    }

    private static ILorrotorProfile[] toProfiles(IScenario[] scenarios) {
        // Order and length are kept, so scenario i becomes profile i, and an empty input gives an
        // empty array.
        ILorrotorProfile[] result = new ILorrotorProfile[scenarios.length];
        for (int i = 0; i < scenarios.length; i++) {
            result[i] = scenarios[i].getLorrotorProfile();
        }
        return result;
    }
}
