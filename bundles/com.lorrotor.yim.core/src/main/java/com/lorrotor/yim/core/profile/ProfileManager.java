/*
 * Fetches the Monsoon client again on each call instead of holding it. Login and logout first tell
 * the login listeners and then the profile listeners; create, update and delete tell only the
 * profile listeners, and only after the server call returns without throwing. Both listener lists
 * are copy-on-write, so a listener may add or remove listeners while it is being notified.
 */
package com.lorrotor.yim.core.profile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.Team;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.model.services.ILoginStatus;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IProfileManager;

/**
 * The profiles on the server and the user's login, through the operation manager's Monsoon
 * client. A user's own profiles live in the team database "userdata"; a successful login is
 * stored for the next start, and a logout removes it.
 */
public class ProfileManager implements IProfileManager, ILoginManager {

	private static final String USERDATA = "userdata"; //$NON-NLS-1$

	private final LorrotorCredentialsPersistence persistence;
	private final List<ILoginListener> loginListeners = new CopyOnWriteArrayList<ILoginListener>();
	private final List<IProfileListener> profileListeners = new CopyOnWriteArrayList<IProfileListener>();

	public ProfileManager(LorrotorCredentialsPersistence persistence) {
		this.persistence = persistence;
	}

	private static IMonsoon monsoon() {
		return YimPlugin.getOperationManager().getMonsoon();
	}

	// --- login

	public ILoginStatus login(LorrotorCredentials credentials, IProgressMonitor monitor) {
		// A failed login stores nothing and notifies no one; the caller reads the outcome from the
		// returned status.
		ILoginStatus result = monsoon().login(credentials);
		if (result.loginSucceeded()) {
			try {
				persistence.save(credentials);
			} catch (IOException e) {
				// A login that cannot be stored still counts, and the listeners are still told.
				YimPlugin.log("Could not store the login", e); //$NON-NLS-1$
			}
			loginChanged(true);
		}
		return result;
	}

	public void logout() {
		// The order is the server, then the stored credentials, then the listeners.
		monsoon().logout();
		persistence.delete();
		loginChanged(false);
	}

	private void loginChanged(boolean loggedIn) {
		for (ILoginListener each : loginListeners) {
			each.stateChanged(loggedIn);
		}
		profilesChanged();
	}

	public boolean isLoggedIn() {
		return monsoon().isAuthenticated();
	}

	public User getUser() {
		return monsoon().getUser();
	}

	public void addLoginListener(ILoginListener listener) {
		loginListeners.add(listener);
	}

	public void removeLoginListener(ILoginListener listener) {
		loginListeners.remove(listener);
	}

	// --- profiles

	public void addProfileListener(IProfileListener listener) {
		profileListeners.add(listener);
	}

	public void removeProfileListener(IProfileListener listener) {
		profileListeners.remove(listener);
	}

	private void profilesChanged() {
		for (IProfileListener each : profileListeners) {
			each.profilesChanged();
		}
	}

	/**
	 * Stores the profile in its team's database ("userdata" if it names none), under a new id if
	 * it has none.
	 */
	public void createProfile(ILorrotorProfile profile) throws IOException, ProfileLimitExceededException {
		IMonsoon monsoon = monsoon();
		// The defaults are written into the caller's profile itself, so the caller sees the team
		// and id afterwards.
		if (profile.getTeam() == null) profile.setTeam(USERDATA);
		if (profile.getId() == null) profile.setId(monsoon.computeUUID());
		// Only teams in the user's list are checked, and a maximum of zero or less means no limit.
		// For example, with a maximum of 5 and 5 stored profiles the call throws before anything
		// is created.
		for (ITeam each : monsoon.getTeams(getUser())) {
			if (each.getTeamID().equals(profile.getTeam()) && each.getMaxProfiles() > 0
					&& monsoon.getTeamDB(each.getTeamID()).getTeamProfiles().size() >= each.getMaxProfiles()) {
				throw new ProfileLimitExceededException("The team " + each.getName() + " holds " + each.getMaxProfiles() + " profiles already."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		// If this throws, the listeners are not told.
		monsoon.createProfile(profile);
		profilesChanged();
	}

	public ILorrotorProfile updateProfile(ILorrotorProfile profile) throws IOException {
		monsoon().updateProfile(profile);
		profilesChanged();
		return profile;
	}

	public void deleteProfile(ILorrotorProfile profile) throws IOException {
		monsoon().deleteProfile(profile);
		profilesChanged();
	}

	public ILorrotorProfile[] getMyProfiles() {
		// The Team carries only the id "userdata" and serves as the key for the user's own
		// profiles.
		return toArray(monsoon().getMyProfiles(new Team(USERDATA, null, null, 0, 0)));
	}

	public ILorrotorProfile[] getPublicProfiles() {
		ITeam publicTeam = monsoon().getPublicTeam();
		// Returns an empty array when there is no public team.
		return publicTeam == null ? new ILorrotorProfile[0] : getTeamProfiles(publicTeam);
	}

	public ITeam[] getTeams() {
		List<ITeam> teams = monsoon().getTeams(getUser());
		return teams.toArray(new ITeam[teams.size()]);
	}

	public ILorrotorProfile[] getTeamProfiles(ITeam team) {
		try {
			return toArray(monsoon().getTeamDB(team.getTeamID()).getTeamProfiles());
		} catch (OfflineException e) {
			// When offline, the result is an empty array, so callers cannot tell an offline team
			// from one without profiles.
			return new ILorrotorProfile[0];
		}
	}

	/**
	 * Concatenates the teams' profiles in team order without removing duplicates. An offline team
	 * adds nothing.
	 */
	public ILorrotorProfile[] getMyGroupProfiles() {
		List<ILorrotorProfile> result = new ArrayList<ILorrotorProfile>();
		for (ITeam each : getTeams()) {
			for (ILorrotorProfile profile : getTeamProfiles(each)) {
				result.add(profile);
			}
		}
		return toArray(result);
	}

	/**
	 * @return the profile's configurations as its team's database holds them
	 */
	public List<ILorrotorProfileConfiguration> getCustomization(ILorrotorProfile profile) throws IOException {
		// A profile without a team returns its own configurations without reading from the server.
		if (profile.getTeam() == null) return profile.getConfigurations();
		try {
			// Reads the stored copy, so edits to the passed profile that have not been saved are
			// not reflected.
			return monsoon().getTeamDB(profile.getTeam()).getProfile(profile.getId()).getConfigurations();
		} catch (MonsoonException e) {
			throw new IOException("Can not read the configurations of " + profile.getName(), e); //$NON-NLS-1$
		}
	}

	private static ILorrotorProfile[] toArray(List<ILorrotorProfile> profiles) {
		return profiles.toArray(new ILorrotorProfile[profiles.size()]);
	}
}
