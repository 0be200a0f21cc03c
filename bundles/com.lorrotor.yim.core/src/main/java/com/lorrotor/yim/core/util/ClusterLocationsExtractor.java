/*
 * Builds the set of repository URIs needed to install a group of installables for a slice.
 * Lorrotor6 profiles skip this and use their single repository. Otherwise, items whose own sites
 * already belong to the slice are kept, and the rest are collected by id and resolved through the
 * monsoon. Each site then becomes a URI from the configuration's repository template.
 * SINGLE-format slices instead get one URI per slice reference, and offline mode yields no
 * locations.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISite;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ISliceReference;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.SliceSpecificSite;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ClusterLocationsExtractor {
	/**
	 * extracts the 'site' information out of the given InstallableElements
	 */
	public static ClusterLocations extractClusterLocations(Collection<? extends ILorrotorInstallable> iuCollection, ISlice slice, IMonsoon monsoon) {
		// A null profile means the Lorrotor6 shortcut is never taken.
		return extractClusterLocations(null, iuCollection, slice, monsoon);
	}

	/**
	 * extracts the 'site' information out of the given InstallableElements
	 */
	public static ClusterLocations extractClusterLocations(ILorrotorProfile profile, Collection<? extends ILorrotorInstallable> iuCollection, ISlice slice, IMonsoon monsoon) {
		// Lorrotor6 profiles skip per-item site resolution and use their single repository.
		if (profile != null && Lorrotor6Utils.useLorrotor6(profile.getId(), profile.getTeam())) {
			URI repository = Lorrotor6Utils.getRepository(profile);
			return new ClusterLocations(new URI[]{repository});
		}
		// A set, so a URI shared by several items or sites appears once.
		Set<URI> result = new HashSet<URI>();
		Set<String> sliceNotResolvedIUs = new HashSet<String>();
		Set<IMonsoonComponent> sliceResolvedIUs = new HashSet<IMonsoonComponent>();
		// An item counts as already resolved only if it is a component with at least one site and
		// its slice equals the requested one. Every other item, including non-component
		// installables, is queued by id for resolution.
		for (ILorrotorInstallable eachInstallable : iuCollection) {
			if (eachInstallable instanceof IMonsoonComponent) {
				if ((((IMonsoonComponent) eachInstallable).getSites() == null) || (((IMonsoonComponent) eachInstallable).getSites().isEmpty())) {
					sliceNotResolvedIUs.add(eachInstallable.getId());
				} else if (!(((IMonsoonComponent) eachInstallable).getSlice().equals(slice))) {
					sliceNotResolvedIUs.add(eachInstallable.getId());
				} else {
					sliceResolvedIUs.add((IMonsoonComponent) eachInstallable);
				}
			} else {
				sliceNotResolvedIUs.add(eachInstallable.getId());
			}
		}
		URI repoTemplate = null;
		try {
			// Both branches below need the template, so an OfflineException here ends extraction
			// with the still-empty result.
			repoTemplate = monsoon.getConfiguration().getRepositoryTemplateURI();
		} catch (OfflineException caught) {
			YimPlugin.log("Offline exception caught", caught);
			// offline no site info available
			return new ClusterLocations(result);
		}
		
		// For SINGLE slices the per-item split above is not used; each slice reference yields one
		// URI.
		if (slice.getFormat() == ISlice.Format.SINGLE) {
			// just add the slice reference's ID for resolving
			Set<ISliceReference> references = monsoon.getSliceReferences(slice);
			for (ISliceReference reference : references) {
				SliceSpecificSite site = new SliceSpecificSite(reference.getPlaceID(), reference.getSliceID(), "");
				URI uri = site.getURI(repoTemplate.toString());
				
				result.add(uri);
			}
		} else {
			// Components resolved by the monsoon join those that already matched the slice, and
			// every site of each is converted.
			sliceResolvedIUs.addAll(monsoon.resolveSliceItems(slice, sliceNotResolvedIUs));

			for (IMonsoonComponent resolvedIU : sliceResolvedIUs) {
				if (resolvedIU.getSites().size() > 0) {
					Collection<ISite> sites = resolvedIU.getSites();
					for (ISite site : sites) {
						URI uri = site.getURI(repoTemplate.toString());
						result.add(uri);
					}
				}
				
			}
		}
		
		return new ClusterLocations(result);
	}
	
	/**
	 * Copies into a new HashSet, so elements that are equal collapse and iteration order is not
	 * kept.
	 */
	public static Collection<ILorrotorInstallable> castToInstallables(Collection<IMonsoonComponent> iuCollection) {
		Set<ILorrotorInstallable> result = new HashSet<ILorrotorInstallable>();
		for (IMonsoonComponent each : iuCollection) {
			result.add(each);
		}
		
		return result;
	}
}
