/*
 * Base for actions that are enabled only while ScenarioManager holds at least one user-defined
 * scenario; enablement is computed once in the constructor and again on every scenariosChanged
 * notification, so it follows additions and removals whenever the listener is called.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.IScenarioListener;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.internal.actions.UIAction;

/**
 * This abstract class serves as base class for actions which depend
 * on user-defined scenarios.
 */
abstract class UserScenariosAction extends UIAction implements IScenarioListener
{
	UserScenariosAction(final String imageKey, final String text)
	{
		configure(imageKey, text);
		updateEnablement();
	}
	
	public final void scenariosChanged()
	{
		updateEnablement();
	}
	
	private final void updateEnablement()
	{
		final IScenario[] userScenarios = ScenarioManager.getInstance().getUserDefined();
		final boolean enablement = (userScenarios.length > 0);
		setEnabled(enablement);
	}
}
