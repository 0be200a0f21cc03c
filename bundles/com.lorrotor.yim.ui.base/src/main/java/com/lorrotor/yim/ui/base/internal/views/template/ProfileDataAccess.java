/*
 * Assembles a profile from the editor's current state: a new profile with a fresh UUID is filled
 * by the schedule controls, the update-strategy controls and, when registered, the template
 * configuration service, then given the operation manager's place. clearConfig resets the
 * service's configuration for the same display.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.internal.views.schedule.ScheduleControls;
import com.lorrotor.yim.ui.base.templates.ITemplateConfigurationService;

import org.eclipse.swt.widgets.Composite;

public class ProfileDataAccess implements IProfileDataAccessor {
	private final Composite parent;
	private final ScheduleControls scheduleControls;
	private final UpdateStrategyControls updateStrategyControls;

	public ProfileDataAccess(final Composite parent, final ScheduleControls scheduleControls, final UpdateStrategyControls updateStrategyControls) {
		this.parent = parent;
		this.scheduleControls = scheduleControls;
		this.updateStrategyControls = updateStrategyControls;

	}

	public ILorrotorProfile buildProfileData() {
		final IOperationManager oma = YimPlugin.getOperationManager();
		final IMonsoon monsoon = oma.getMonsoon();
		// Each call builds a new profile with a newly computed UUID.
		final LorrotorProfile collector = new LorrotorProfile(monsoon.computeUUID());
		scheduleControls.fillInto(collector);
		updateStrategyControls.fillInto(collector);
		final ITemplateConfigurationService service = (ITemplateConfigurationService) YimPlugin
				.getService(ITemplateConfigurationService.class);
		// Without a registered service the profile holds only what the two control groups filled
		// in.
		if (service != null)
			service.fillInto(parent.getDisplay(), collector);
		// Set last, so it overrides any place value filled in above.
		collector.setPlaceID(oma.getPlace());
		return collector;
	}

	public void clearConfig() {
		final ITemplateConfigurationService service = (ITemplateConfigurationService) YimPlugin
				.getService(ITemplateConfigurationService.class);
		if (service != null)
			service.clear(parent.getDisplay());
	}

}
