/*
 * Converts dragged model objects to and from a text form made of FEATURE|id| pairs.
 * createTransferString encodes components, installables and profiles, writing one pair per
 * component ID for a profile. getFeatureIds parses the text back to IDs, and getInstallables
 * resolves those IDs against the current slice through the operation manager's monsoon.
 */
package com.lorrotor.yim.ui.base.internal.util;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.install.InstallManagerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * contains a parser to transfer different objects via drag and drop.
 */
public final class DragAndDropParser {

	/**
	 * do not create instances from this class
	 */
	private DragAndDropParser() {
		// nothing to do here
	}

	/**
	 * Delimits both tokens of each pair, so an ID containing it would be split when parsed.
	 */
	public static final char SEPARATOR = '|';
	public static final String SCENARIO = "SCENARIO";
	public static final String FEATURE = "FEATURE";

	public static String createTransferString(Object[] elements)
	{
		// The buffer starts with a space and is trimmed only when something was appended. With no
		// elements, or none of a known type, the result is a single space. Components a and b give
		// " FEATURE|a|FEATURE|b|", trimmed to FEATURE|a|FEATURE|b|.
		StringBuffer resultBuffer = new StringBuffer(" ");
		for (int i = 0; i < elements.length; i++) {
			Object element = elements[i];
			resultBuffer.append(createTransferStringForElement(element));
		}

		String result = resultBuffer.toString();
		if(result.length() > 1)
		{
			result = result.trim();
		}
		return result;
	}
	
	private static String createTransferStringForElement(Object element) {
		String result = "";
		
        // Checked in order: IMonsoonComponent, then ILorrotorProfile, then ILorrotorInstallable. An
        // element matching none of them adds nothing.
        if(element instanceof IMonsoonComponent) {
        	IMonsoonComponent component = (IMonsoonComponent) element;
            
            String svcString = createInstallableString(component.getId());
	        result = result + svcString;
        }
        else
	        if(element instanceof ILorrotorProfile)
	        {
	            ILorrotorProfile profile = (ILorrotorProfile) element;
	            String scenarioString = createProfileString(profile);
	            result = result + scenarioString;
	        }
			else
				if(element instanceof ILorrotorInstallable)
				{
		            ILorrotorInstallable installable = (ILorrotorInstallable) element;
		            
		            String svcString = createInstallableString(installable.getId());
			        result = result + svcString;
				}

		return result;
	}

	/**
	 * A profile with no component IDs contributes nothing.
	 */
	private static String createProfileString(ILorrotorProfile profile) {
		StringBuffer result = new StringBuffer();

		List<String> componentIDs = profile.getComponentIDs();
		for (String featureId : componentIDs) {
		    String id = featureId; 
			result.append(FEATURE + SEPARATOR + id + SEPARATOR);
		}
		return result.toString();
	}

	private static String createInstallableString(String id) {
		return FEATURE + SEPARATOR + id + SEPARATOR;
	}

	public static IMonsoonComponent[] getInstallables(String string) throws InstallManagerException
	{
		String[] featureIds = getFeatureIds(string);
		
        final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
        final ISlice slice = YimPlugin.getOperationManager().getSlice();

        // The IDs are resolved in the current slice, and the array follows the returned set's
        // iteration order.
        Set<IMonsoonComponent> resultSet = monsoon.resolveSliceItems(slice, Arrays.asList(featureIds));

        return resultSet.toArray(new IMonsoonComponent[resultSet.size()]);
    }

	/**
	 * StringTokenizer skips empty tokens, so repeated separators are harmless. Tokens other than
	 * FEATURE are skipped, and a trailing FEATURE with no following token is dropped:
	 * FEATURE|a|SCENARIO|FEATURE gives just a.
	 */
	public static String[] getFeatureIds(String string) {
		List<String> resultList = new ArrayList<String>();

		StringTokenizer tokenizer = new StringTokenizer(string, String.valueOf(SEPARATOR));
		while(tokenizer.hasMoreTokens())
		{
			String type = tokenizer.nextToken();
			if(FEATURE.equals(type))
			{
				if(tokenizer.hasMoreTokens())
				{
					String current = tokenizer.nextToken();
					resultList.add(current);
				}
			}
		}

		return resultList.toArray(new String[resultList.size()]);
	}

}
