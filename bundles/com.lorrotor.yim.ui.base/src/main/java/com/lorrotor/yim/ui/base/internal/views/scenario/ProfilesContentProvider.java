/*
 * Supplies the profile tree's structure: top-level category nodes from the current configuration,
 * with profiles, groups, teams and customizations beneath them. All of this is fetched from the
 * plug-in's managers rather than from the viewer input. Groups come from
 * ProfileUtil.groupProfiles, which is given a map per category (public, own, and one per team)
 * that outlives individual calls. Where login is required and missing, the LOGIN_HINT sentinel is
 * returned as a child, and ProfileViewer's label provider recognises it by identity.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * Provides only the structure and content of the ProfilesDesigner's profile
 * tree.
 */
public class ProfilesContentProvider extends BaseWorkbenchContentProvider {
	
	/**
	 * A sentinel compared only by identity; its toString supplies the localized label that the
	 * tree displays.
	 */
	public final static Object LOGIN_HINT = new Object() {
		public String toString() {
			return UITexts.profilesContentProvider_loginLabel;
		}
	};

	private final Map publicGroups = new HashMap();
	/**
	 * Maps passed to groupProfiles for each team, created the first time a team is expanded and
	 * then reused.
	 */
	private final Map<ITeam, Map> teamGroups = new HashMap<ITeam, Map>();
	private final Map<String, IGroup> myGroups = new HashMap<String, IGroup>();

	/**
	 * The input is ignored. The order here is managed (only if any managed ids exist), own,
	 * public, then team; for example, no managed ids with public shown and teams hidden gives
	 * MY_PROFILES followed by PUBLIC_PROFILES. TemplateSorter may then reorder these.
	 */
	public Object[] getElements(Object input) {
		IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
		ILorrotorConfiguration configuration;
		try {
			configuration = monsoon.getConfiguration();
		} catch (OfflineException e) {
			// Offline yields no roots, which makes ProfileViewer show its empty-tree message.
			return new Object[0];
		}
		List<String> managedProfileIds = configuration.getManagedProfileIds();
		boolean hasManagedProfiles = !managedProfileIds.isEmpty();
		boolean showTeams = configuration.getShowTeams();
		boolean showPublicProfiles = configuration.getShowPublicProfiles();
		List<Object> profileConfigurations = new ArrayList<Object>();
		if (hasManagedProfiles) {
			profileConfigurations.add(ConfigurationProvider.MANAGED_PROFILES);
		}
		profileConfigurations.add(ConfigurationProvider.MY_PROFILES);
		if (showPublicProfiles) {
			profileConfigurations.add(ConfigurationProvider.PUBLIC_PROFILES);
		}
		if (showTeams) {
			profileConfigurations.add(ConfigurationProvider.TEAM_PROFILES);
		}
		return profileConfigurations.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.BaseWorkbenchContentProvider#hasChildren(java.lang
	 * .Object)
	 */
	public boolean hasChildren(Object element) {
		boolean result;
		if (element == ConfigurationProvider.PUBLIC_PROFILES
			|| element == ConfigurationProvider.MY_PROFILES
			|| element instanceof ConfigurationProvider 
			|| element instanceof IGroup) {
			// Answers true without querying any manager, so expand arrows appear even when the
			// children later turn out to be empty.
			result = true;
		} else {
			result = super.hasChildren(element);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.BaseWorkbenchContentProvider#getChildren(java.lang
	 * .Object)
	 */
	public Object[] getChildren(Object parent) {
		// Stays empty for a team while logged out, so team nodes show no login hint, unlike
		// MY_PROFILES and TEAM_PROFILES.
		Object[] result = new Object[0];
		IProfileManager manager = YimPlugin.getProfileManager();
		if (parent == ConfigurationProvider.PUBLIC_PROFILES) {
			ILorrotorProfile[] publicProfiles = manager.getPublicProfiles();
			result = ProfileUtil.groupProfiles(publicProfiles, this.publicGroups);
		} else if (parent == ConfigurationProvider.MY_PROFILES) {
			ILorrotorProfile[] myProfiles = manager.getMyProfiles();
			// Own profiles are fetched before the login check, even when the login hint replaces
			// them.
			if (YimPlugin.getLoginManager().isLoggedIn()) {
				result = ProfileUtil.groupProfiles(myProfiles, this.myGroups);
			} else {
				result = getLoginMessage();
			}
		} else if (parent == ConfigurationProvider.TEAM_PROFILES) {
			if (YimPlugin.getLoginManager().isLoggedIn()) {
				result = manager.getTeams();
			} else {
				result = getLoginMessage();
			}
		} else if (parent instanceof ITeam) {
			if (YimPlugin.getLoginManager().isLoggedIn()) {
				ILorrotorProfile[] teamProfiles = manager.getTeamProfiles((ITeam) parent);
				Map groups = null;
				if (this.teamGroups.containsKey(parent)) {
					groups = (Map) this.teamGroups.get(parent);
				} else {
					groups = new HashMap();
					this.teamGroups.put((ITeam) parent, groups);
				}
				result = ProfileUtil.groupProfiles(teamProfiles, groups);
			}
		} else if (parent instanceof ILorrotorProfile) {
			// A profile's children are its workbench adapter children followed by the
			// customization node; if customizations fail, the error is logged and only the adapter
			// children remain.
			ILorrotorProfile profile = (ILorrotorProfile) parent;
			List<Object> children = new ArrayList<Object>();
			children.addAll(Arrays.asList(super.getChildren(parent)));
			try {
				children.addAll(Arrays.asList(getCustomizations(profile)));
			} catch (IOException ex) {
				YimPlugin.log("Could not retrieve customizations.", ex);
			}
			result = children.toArray();
		} else if (parent instanceof IGroup) {
			IGroup group = (IGroup) parent;
			result = group.getProfiles();
		} else {
			result = super.getChildren(parent);
		}
		return result;
	}

	/**
	 * Retrieves the profile configuration and combines it as a child of the
	 * given profile.
	 * @param profile The {@link ILorrotorProfile} to get children for
	 * @return The available configurations
	 * @throws IOException
	 *         If the profile configuration could not be retrieved
	 */
	public static ProfileCustomization[] getCustomizations(ILorrotorProfile profile)
		throws IOException {
		List<ProfileCustomization> list = new ArrayList<ProfileCustomization>();
		IProfileManager manager = YimPlugin.getProfileManager();
		List<ILorrotorProfileConfiguration> customization 
			= manager.getCustomization(profile);
		// A single node wraps the whole customization list, so a successful call always returns
		// exactly one element.
		list.add(new ProfileCustomization(customization, profile));
		return list.toArray(new ProfileCustomization[list.size()]);
	}

	/**
	 * Returns a message for the log in request
	 * @return The message prepared as a tree entry
	 */
	private Object[] getLoginMessage() {
		// Returns a new one-element array on each call, always holding the same sentinel.
		return new Object[] {LOGIN_HINT};
	}

}
