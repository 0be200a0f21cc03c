package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.util.ModelUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.update.core.IFeatureReference;

/**
 * Provides utility methods concerning "Drag and Drop" operations
 * within YIM and between YIM and the "outside world".
 *
 */
public final class DragAndDropParser {

	/** Separator for the transfer Strings representing 
	 * objects used by YIM. */	
	public static final String SEPARATOR = "|";
	
	/** Used to describe a scenario in a transfer String. 
	 * The scenario name follows after a separator. */
	public static final String SCENARIO = "SCENARIO";
	/** Used to describe a feature in a transfer String. 
	 * The feature id follows after a separator. */
	public static final String FEATURE = "FEATURE";
	

	private DragAndDropParser() {
		// nothing to instanciate
	}
	
	
	/**
	 * Transfers the given selection into a flat String representation.
	 * 
	 * @param selection a ISelection or null. If
	 * the given selection is not a instance of a supported objects,
	 * the result is space.
	 * 
	 * @return a String corresponding to the selection.
	 * @throws CoreException if a action "upstream" was unsuccessful.
	 */
	public static String createTransferString(ISelection selection)
	throws CoreException {
		
		// A null, empty or non-structured selection yields a single space, not an empty string.
		String result = " "; 
		
		if (isOk(selection)) {
			
			Object[] elements = ((IStructuredSelection) selection).toArray();
			result = createTransferString(elements);
		}
		return result;
	}


	/**
	 * Transfers the given objects into a flat String representation.
	 * 
	 * @param elements an array of objects of type 
	 * IFeatureReference, IScenario, IFeatureListEntry and IGroup.
	 * 
	 * @return a String corresponding to the objects.
	 * @throws CoreException if a action "upstream" was unsuccessful.
	 */
	public static String createTransferString(Object[] elements)
	throws CoreException {

        // Starts as one space. If no element is supported, that space is returned unchanged;
        // otherwise the result is trimmed. For one scenario named "A", " SCENARIO|A|" becomes
        // "SCENARIO|A|". Elements of other types are skipped, and groups and feature list entries
        // are written as FEATURE records.
        String result = " "; 
        
        for (int i = 0; i < elements.length; i++) {
        	Object element = elements[i];
        	
        	if (element instanceof IScenario) {
        		IScenario scenario = (IScenario) element;
        		result = result + createScenarioString(scenario);
        	}
        	else if (element instanceof IFeatureReference) {
        	    IFeatureReference featureRef = (IFeatureReference) element;
        		result = result + createFeatureRefString(featureRef);
        	}
        	else if (element instanceof IGroup) {
        	    IGroup group = (IGroup) element;
        		result = result + createGroupString(group);
        	}
        	else if (element instanceof IFeatureListEntry) {
        	    IFeatureListEntry flEntry = (IFeatureListEntry) element;
        		result = result + createFeatureLEString(flEntry);
        	}
        }
		
		// Keeps the single space when nothing was appended, since trimming it would give "".
		if (result.length() > 1) {
		    result = result.trim();
		}
		return result;
	}

	
	/**
	 * Extracts the scenarios transferred by the given "Drag and Drop" transfer string. 
	 * This method DOES NOT perform any dependency checks.
	 * 
	 * @param transferString a String to parse.
	 * @return an array of IScenarios. If that String does not contain scenarios, 
	 * the result is an empty array. 
	 */
	public static IScenario[] getScenarios(String transferString) {
	
		List list = new ArrayList();
		
		// Empty tokens are dropped because runs of "|" count as one separator. A value is read
		// only after a matching type token, and other tokens are skipped one at a time, so the
		// same string can be passed to both getScenarios and getFeatureRefs. The string " " gives
		// an empty array.
		StringTokenizer tokenizer = new StringTokenizer(transferString, SEPARATOR);
		
		while (tokenizer.hasMoreTokens()) {
			String type = tokenizer.nextToken();
			
			if (SCENARIO.equals(type) && tokenizer.hasMoreTokens()) {
				String name = tokenizer.nextToken();
				// Names that ScenarioManager does not know are dropped.
				IScenario scenario = ScenarioManager.getInstance().getScenarioByName(name);
				
				if (scenario != null) {
					list.add(scenario);
				}
			}
		}
		IScenario[] result = new IScenario[list.size()];
		return (IScenario[]) list.toArray(result);
	}
	

	/**
	 * Extracts the features transferred by the given "Drag and Drop" transfer string. 
	 * This method DOES NOT perform any dependency checks.
	 * 
	 * @param transferString a String to parse.
	 * @return an array of IFeatureReferences. If that String does not contain feature references, 
	 * the result is an empty array. 
	 */
	public static IFeatureReference[] getFeatureRefs(String transferString) {
		
		List list = new ArrayList();
		
		StringTokenizer tokenizer = new StringTokenizer(transferString, SEPARATOR);
		
		while (tokenizer.hasMoreTokens()) {
			String type = tokenizer.nextToken();
			
			if (FEATURE.equals(type) && tokenizer.hasMoreTokens()) {
				String id = tokenizer.nextToken();
				// Ids that cannot be found on the medium are dropped.
				IFeatureReference feature = ModelUtil.getFeatureRefFromMedium(id);
				
				if (feature != null) {
					list.add(feature);
				}
			}
		}
		IFeatureReference[] result = new IFeatureReference[list.size()];
		return (IFeatureReference[]) list.toArray(result);		
	}
	
	
	/**
	 * Creates a transfer String representing a dragged
	 * IScenario. 
	 */
	private static String createScenarioString(IScenario scenario) {
		
		return new StringBuffer()
				.append(SCENARIO)
				.append(SEPARATOR)
				.append(scenario.getName())
				.append(SEPARATOR)
				.toString();
	}


	/**
	 * Verifies if the current (passed as parameter) selection 
	 * is in a valid state.
	 * 
	 * @param selection an ISelection.
	 * 
	 * @return boolean true if the current selection is in valid state, false otherwise.
	 */
	private static boolean isOk(final ISelection selection) {
		
		if (selection == null || selection.isEmpty() 
				|| !(selection instanceof IStructuredSelection)) {
			return false;
		}
		else {
			return true;
		}
	}

	
	/**
	 * Creates a transfer String representing a dragged
	 * IFeatureListEntry. 
	 */
	private static String createFeatureLEString(IFeatureListEntry entry) {
		
		return new StringBuffer()
				.append(FEATURE)
				.append(SEPARATOR)
				.append(entry.getId())
				.append(SEPARATOR)
				.toString();
	}


	/**
	 * Creates a transfer String representing a dragged
	 * IGroup. 
	 */
	private static String createGroupString(IGroup group) {

		// A group with no features, even in nested groups, contributes "".
		String result = "";
		String id;

		// Add the features of this group...
		IGroupedFeature[] features = getAllFeatures(group);
		for (int i = 0; i < features.length; i++) {
			id = features[i].getId();			
			result = result + new StringBuffer()
					.append(FEATURE)
					.append(SEPARATOR)
					.append(id)
					.append(SEPARATOR)
					.toString();
		}

		return result;
	}


	/**
	 * Creates a transfer String representing a dragged
	 * IFeatureReference. 
	 */
	private static String createFeatureRefString(IFeatureReference ref)
	throws CoreException {

		// Only the id is transferred and the version is lost. A CoreException from
		// getVersionedIdentifier propagates to the caller.
		String id = ref.getVersionedIdentifier().getIdentifier(); 
		return new StringBuffer()
				.append(FEATURE)
				.append(SEPARATOR)
				.append(id)
				.append(SEPARATOR)
				.toString();
	}

	
	private static IGroupedFeature[] getAllFeatures(IGroup group) {

		Set set = new HashSet();
		addFeatures(group, set);
		IGroupedFeature[] result = new IGroupedFeature[set.size()];
		return (IGroupedFeature[]) set.toArray(result);
	}

	
	/**
	 * Depth-first over subgroups. A feature reachable through several groups is added once, as
	 * decided by the set's equality.
	 */
	private static void addFeatures(IGroup group, Set set) {

		// The unmanaged group has no grouped features; like ScheduleUtil, it adds nothing.
		if (IGroup.UNMANAGED_GROUP_ID.equals(group.getId()))
			return;
		IGroupedFeature[] features = group.getGroupedFeatures();
		for (int i = 0; i < features.length; i++) {
			set.add(features[i]);
		}
		
		IGroup[] groups = group.getGroups();
		for (int i = 0; i < groups.length; i++) {
			addFeatures(groups[i], set);
		}
	}
}
