/*
 * Gathers the ids of the feature references currently scheduled in the operation manager, filters
 * them, and on run asks the user for a name through an input dialog checked by
 * ScenarioNameValidator. The id array is fixed when the action is constructed, not when it runs,
 * so scheduling changes made afterwards are not seen by an existing instance. On OK, the trimmed
 * name, a default description and the ids form a Scenario that is registered with ScenarioManager
 * as user-defined.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.scenario.Scenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.update.core.IFeatureReference;

/**
 * Saves the feature ids of the currently scheduled feature references as a new user-defined
 * scenario, leaving out the ids listed in LORROTOR_FEATURES.
 */
public class SaveAsScenario extends UIAction
{
	private static final List LORROTOR_FEATURES;
	
	private final String[] features;
	static
	{
		final String[] values = {
		                       "com.lorrotor.yim",
		                       "com.lorrotor.yim.nls1",
		                       "com.lorrotor.yim.yfes",
		                       "com.lorrotor.yim.ypa",
		                       "com.lorrotor.distribution",
		                      };
		LORROTOR_FEATURES = new ArrayList(Arrays.asList(values));
	}
	
	public SaveAsScenario()
	{
		this(findFeatures());
	}
	
	public SaveAsScenario(final String[] features)
	{
		//filter out LORROTOR features
		final Set featureSet = new HashSet();
		// Duplicates collapse and the original order is lost in the set: for example {"a",
		// "com.lorrotor.yim", "a"} becomes the one-element array {"a"}.
		for (int i = 0; i < features.length; i++)
		{
			if (!LORROTOR_FEATURES.contains(features[i]))
				featureSet.add(features[i]);
		}
		this.features = new String[featureSet.size()];
		featureSet.toArray(this.features);
	}
	
	public void run()
	{
		final InputDialog dlg = createDialog();
		final int decision = dlg.open();
		if (decision == Window.OK)
		{
			final String name = dlg.getValue();
			// Trimming here matches the validator, which checks emptiness and uniqueness on the
			// trimmed text, so the stored name is exactly the one that was checked.
			final IScenario scenario = createScenario(name.trim());
			ScenarioManager.getInstance().addUserDefined(scenario);
		}
	}
	
	private IScenario createScenario(final String name)
	{
		final String description = UITexts.saveAsScenario_defaultDescription;
		return new Scenario(name, description, features);
	}
	
	protected InputDialog createDialog()
	{
		return new InputDialog(getShell(),
		                       UITexts.saveAsScenario_title,
		                       UITexts.saveAsScenario_message,
		                       "",
		                       getValidator());
	}
	
	private IInputValidator getValidator()
	{
		return new ScenarioNameValidator();
	}
	
	private static String[] findFeatures()
	{
		final List list = new ArrayList();
		final Object[] scheduled = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; i < scheduled.length; i++)
		{
			// Scheduled objects of other types, and references whose id resolves to null, are
			// skipped.
			if (scheduled[i] instanceof IFeatureReference)
			{
				final IFeatureReference ref = (IFeatureReference) scheduled[i];
				final String featureId = ModelUtil.getFeatureId(ref);
				if (featureId != null)
					list.add(featureId);
			}
		}
		final String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}
}
