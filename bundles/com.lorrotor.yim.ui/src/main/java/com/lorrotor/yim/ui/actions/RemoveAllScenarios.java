/*
 * Removes every user-defined scenario through ScenarioManager.clearUserDefined; the constructor
 * passes the icon key and the text.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UITexts;

public class RemoveAllScenarios extends UserScenariosAction{

	public RemoveAllScenarios(){
		super("SCENARIO_REMOVE_ALL", UITexts.removeAllScenarios_text);
	}
	
	@Override
	public void run() {
		ScenarioManager.getInstance().clearUserDefined();
	}
}
