/*
 * Labels scenarios by name, with an icon chosen by whether they are built in, and hands every
 * other element, such as the feature references under a scenario, to the inherited
 * feature-reference label provider.
 */
package com.lorrotor.yim.ui.components.scenario;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.ui.IUIImageNames;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.views.FeatureRefLP;

import org.eclipse.swt.graphics.Image;

/*
 * Label provider for Scenarios.
 */
class ScenarioLP extends FeatureRefLP implements IUIImageNames {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {

		String result;

		if (element instanceof IScenario) {
			IScenario scenario = (IScenario) element;
			result = scenario.getName();
		} else {
			result = super.getText(element);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {

		Image result;

		if (element instanceof IScenario) {
			IScenario scenario = (IScenario) element;
			// Built-in scenarios get one icon key and user-defined ones the other, and the image
			// is looked up by that key.
			String key = scenario.isBuiltIn() ? "SCENARIO_BUILT_IN" : "SCENARIO_USER_DEF";
			result = UIImages.getImage(key);
		} else {
			result = super.getImage(element);
		}
		return result;
	}
}
