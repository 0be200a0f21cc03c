/*
 * Adds the current viewer selection to the schedule. Selected feature references are merged with
 * the feature references of any selected scenarios, and the merged array goes to an AddToSchedule
 * action, which filters it, finds dependencies and schedules the result.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.update.core.IFeatureReference;

public class AddSelectionToSchedule extends StructuredSelectionAction{
	public AddSelectionToSchedule(final ISelectionProvider selectionProvider){
		super(UITexts.searchView_addToSchedule_label, selectionProvider);
		setImageDescriptor(
				UIImages.getImageDescriptor("SCHEDULE_ADD")); 
	}

	/* (non-Javadoc)
	 * @see com.lorrotor.yim.ui.actions.StructuredSelectionAction#run()
	 */
	@Override
	public void run() {
		// Directly selected features come first and scenario features are appended after them, so
		// a feature that is both selected and part of a scenario appears twice in the array passed
		// on.
		List featureRefs = getSelectedFeatureReferences();
        List scenarioFeatureRefs = getScenarioFeatureRefs();
        featureRefs.addAll(scenarioFeatureRefs);
        new AddToSchedule(featureRefs.toArray()).run();
	}
	
	private List getScenarioFeatureRefs() {
		List scenarios = getSelectedScenarios();
        IScenario[] scenArray = new IScenario[scenarios.size()];
        scenarios.toArray(scenArray);
        IFeatureReference[] scenFeatures = ModelUtil.getFeatureRefs(scenArray);
        return Arrays.asList(scenFeatures);
	}
}
