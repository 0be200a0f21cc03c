/*
 * Sorts a mixed schedule selection, or a set of profiles and installables, into monsoon
 * components. The two removal collectors filter an Object array by type into a HashSet, so
 * duplicates drop out and the result has no fixed order. The collectInstallables overloads gather
 * installable ids and hand them to resolveSliceItems on the monsoon held by the plugin's operation
 * manager, resolving against either the manager's current slice or a given one.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ScheduleUtil {

	private ScheduleUtil(){}

	/**
	 * Keeps only the IMonsoonComponent entries; a selection of component A, profile P and A again
	 * yields just A, in no fixed order.
	 */
	public static IMonsoonComponent[] collectInstallablesForRemoval(Object[] scheduleSelection) {
		Set<ILorrotorInstallable> resultSet = new HashSet<ILorrotorInstallable>();
		for(int i = 0; i < scheduleSelection.length; i++){
			Object item = scheduleSelection[i];
			if( item instanceof IMonsoonComponent)
				((Set) resultSet).add((IMonsoonComponent) item);
		}
		return (IMonsoonComponent[]) resultSet.toArray(new IMonsoonComponent[]{});
	}

	/**
	 * Keeps only the ILorrotorProfile entries, without duplicates and in no fixed order.
	 */
	public static ILorrotorProfile[] collectProfilesForRemoval(Object[] scheduleSelection) {
		Set<ILorrotorProfile> resultSet = new HashSet<ILorrotorProfile>();
		for(int i = 0; i < scheduleSelection.length; i++){
			Object item = scheduleSelection[i];
			if( item instanceof ILorrotorProfile)
				resultSet.add((ILorrotorProfile) item);
		}
		return (ILorrotorProfile[]) resultSet.toArray(new ILorrotorProfile[]{});
	}

	/**
	 * Pools the component ids of every profile into one set, so an id shared by several profiles
	 * is resolved once, against the operation manager's current slice; an empty array still calls
	 * the resolver with an empty set.
	 */
	public static IMonsoonComponent[] collectInstallables(ILorrotorProfile[] scenarios) {
		Set<String> installables = new HashSet<String>();
		for(int i = 0; i < scenarios.length; i++){
			ILorrotorProfile scenario = scenarios[i];
			List<ILorrotorInstallable> components = scenario.getComponents();
			for( Iterator<ILorrotorInstallable> it = components.iterator(); it.hasNext(); ){
				ILorrotorInstallable iLorrotorInstallable = it.next();
				installables.add(iLorrotorInstallable.getId());
			}
		}
		Set<IMonsoonComponent> result = getMonsoon().resolveSliceItems(YimPlugin.getOperationManager().getSlice(), installables);
		return result.toArray(new IMonsoonComponent[result.size()]);
	}

	/**
	 * Fetched on every call, so each resolve uses whatever monsoon the operation manager holds at
	 * that moment.
	 */
	private static IMonsoon getMonsoon()
	{
		IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
		return monsoon;
	}

	/**
	 * Candidates that already are IMonsoonComponent are kept unchanged; only the rest are resolved
	 * by id in the given slice, so one component plus two plain installables give that component
	 * plus whatever the two ids resolve to.
	 */
	public static Set<IMonsoonComponent> collectInstallables(Collection<ILorrotorInstallable> candidates, ISlice slice) {
		Set<IMonsoonComponent> resultSet = new HashSet<IMonsoonComponent>();
		Set<String> collectedIds = new HashSet<String>();
		for( Iterator<ILorrotorInstallable> candiates_it = candidates.iterator(); candiates_it.hasNext(); ){
			ILorrotorInstallable candidate = (ILorrotorInstallable) candiates_it.next();
			if(candidate instanceof IMonsoonComponent)
				resultSet.add((IMonsoonComponent) candidate);
			else
				collectedIds.add(candidate.getId());
		}
		// Skips the resolve call when every candidate was already a component or the collection
		// was empty.
		if(!collectedIds.isEmpty())			
			resultSet.addAll(getMonsoon().resolveSliceItems(slice, collectedIds));
		return resultSet;
	}

	/**
	 * The array goes to the resolver as a fixed-size list view, so duplicate ids are not removed
	 * here.
	 */
	public static IMonsoonComponent[] collectInstallables(String[] candidates, ISlice slice) {
		Set<IMonsoonComponent> result = getMonsoon().resolveSliceItems(slice, Arrays.asList(candidates));
		return result.toArray(new IMonsoonComponent[result.size()]);
	}

}
