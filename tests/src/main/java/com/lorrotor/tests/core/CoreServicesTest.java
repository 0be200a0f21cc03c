/*
 * Exercises the core's service locator, the login that uses persisted credentials, and the
 * server's profile listing and team limit against the test server's users. The login manager is a
 * field taken from YimPlugin, and logout after each test clears the session and the stored
 * credentials, so the tests do not depend on each other. The profile test logs in as two users in
 * turn and deletes what it created in a finally block. The ids helper turns profile arrays into id
 * lists for comparison.
 */
package com.lorrotor.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.profile.ProfileLimitExceededException;
import com.lorrotor.yim.core.profile.ProfileManager;
import com.lorrotor.yim.core.services.IProfileManager;

/**
 * The core's services: the service locator, the stored login and the profiles on the server.
 */
class CoreServicesTest {

	/**
	 * One instance shared by each test of this class; the first test shows it is also the profile
	 * manager.
	 */
	private final ILoginManager login = YimPlugin.getLoginManager();

	@AfterEach
	void logout() {
		// Logging out also deletes the stored credentials, as the login test proves, so no test
		// starts logged in.
		login.logout();
	}

	@Test
	void theServiceLocatorHandsOutTheRegisteredImplementations() {
		assertInstanceOf(ProfileManager.class, login);
		// Login manager and profile manager are one object, so the profile calls below see the
		// login made through this field.
		assertSame(login, YimPlugin.getProfileManager());
		assertInstanceOf(OperationManager.class, YimPlugin.getOperationManager());
		// Repeated lookups return the same instance rather than a new one per call.
		assertSame(YimPlugin.getOperationManager(), YimPlugin.getOperationManager());
		// A type with no registered implementation yields null instead of an exception.
		assertNull(YimPlugin.getService(Runnable.class));
	}

	@Test
	void logsInWithTheStoredCredentialsAndForgetsThemOnLogout() throws Exception {
		LorrotorCredentialsPersistence stored = new LorrotorCredentialsPersistence();
		stored.save(new LorrotorCredentials("anna", "wrong"));
		// A wrong stored password leaves the user logged out without throwing.
		YimPlugin.getDefault().loginWithPersistedCredentials();
		assertFalse(login.isLoggedIn());

		stored.save(new LorrotorCredentials("anna", "anna-pw"));
		YimPlugin.getDefault().loginWithPersistedCredentials();
		assertTrue(login.isLoggedIn());
		assertEquals("anna", login.getUser().getUserId());

		// Logout must also delete the persisted file, which exists() checks.
		login.logout();
		assertFalse(login.isLoggedIn());
		assertFalse(stored.exists());

		// A successful direct login stores the given credentials, so bob's user id can be read
		// back from the file.
		assertTrue(login.login(new LorrotorCredentials("bob", "bob-pw"), new NullProgressMonitor()).loginSucceeded());
		assertEquals("bob", stored.getCredentials().getUserId());
	}

	@Test
	void listsMyPublicAndTeamProfilesAndKeepsTheTeamsLimit() throws Exception {
		IProfileManager profiles = YimPlugin.getProfileManager();
		login.login(new LorrotorCredentials("anna", "anna-pw"), new NullProgressMonitor());
		assertEquals(List.of("anna-private"), ids(profiles.getMyProfiles()));
		assertEquals(List.of("public-git"), ids(profiles.getPublicProfiles()));
		ITeam[] teams = profiles.getTeams();
		// anna belongs to team alpha, whose team profile also appears among her group profiles.
		assertEquals("alpha", teams[0].getTeamID());
		assertEquals(List.of("alpha-quality"), ids(profiles.getMyGroupProfiles()));
		// Reads the value of the first configuration line: a line such as "key=-showlocation" is
		// split at "=" and index 1, "-showlocation", is compared.
		assertEquals("-showlocation", profiles.getCustomization(profiles.getTeamProfiles(teams[0])[0]).get(0).getConfiguration().split("\n")[0].split("=")[1]);

		login.logout();
		login.login(new LorrotorCredentials("bob", "bob-pw"), new NullProgressMonitor());
		// Profiles are recorded as each is created, so the finally block deletes exactly those
		// that reached the server.
		List<ILorrotorProfile> created = new ArrayList<ILorrotorProfile>();
		try {
			// Two profiles for team beta succeed, and the third must exceed the team's limit.
			for (int i = 0; i < 2; i++) {
				LorrotorProfile profile = new LorrotorProfile();
				profile.setTeam("beta");
				profile.setName("Beta " + i);
				profiles.createProfile(profile);
				created.add(profile);
			}
			LorrotorProfile third = new LorrotorProfile();
			third.setTeam("beta");
			// The third profile carries no name, yet creation still fails on the limit.
			assertThrows(ProfileLimitExceededException.class, () -> profiles.createProfile(third));
		} finally {
			for (ILorrotorProfile each : created) {
				profiles.deleteProfile(each);
			}
		}
		// After the deletes, the team at index 1 of bob's teams holds no profiles.
		assertEquals(0, profiles.getTeamProfiles(profiles.getTeams()[1]).length);
	}

	private static List<String> ids(ILorrotorProfile[] profiles) {
		List<String> result = new ArrayList<String>();
		for (ILorrotorProfile each : profiles) {
			result.add(each.getId());
		}
		return result;
	}
}
