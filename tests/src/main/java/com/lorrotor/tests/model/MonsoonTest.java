/*
 * Exercises the Monsoon client against the server from Servers: ping and login, the configuration
 * and its pages, a place with its slices and catalogue, team profiles, and offline behaviour. Each
 * test gets its own client, and logout runs after every test, so a login in one test never carries
 * into the next. The last test builds its own clients on one temporary cache. An online read fills
 * that cache, and then a client on an address that does not answer must still read the same place
 * from it.
 */
package com.lorrotor.tests.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.IMonsoonItem;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.LightweightComponent;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoonTeamDB;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.model.services.ILoginStatus;
import com.lorrotor.tests.Servers;

/**
 * The Monsoon client against the stand-in.
 */
class MonsoonTest {

	/**
	 * JUnit creates a new instance for each test method, so this gives every test a fresh client.
	 */
	private final Monsoon monsoon = Servers.newMonsoon();

	@AfterEach
	void logout() {
		monsoon.logout();
	}

	@Test
	void logsInWithTheRightPasswordOnly() throws Exception {
		assertTrue(monsoon.ping());
		// The server answers ping before any login.
		assertFalse(monsoon.isAuthenticated());

		// A wrong password does not throw: it returns a failed status with the server's message,
		// and the client stays unauthenticated.
		ILoginStatus wrong = monsoon.login(new LorrotorCredentials("anna", "wrong"));
		assertFalse(wrong.loginSucceeded());
		assertEquals("Name or password is incorrect.", wrong.getMessage());
		assertFalse(monsoon.isAuthenticated());

		assertTrue(monsoon.login(new LorrotorCredentials("anna", "anna-pw")).loginSucceeded());
		assertTrue(monsoon.isAuthenticated());
		assertEquals("anna", monsoon.getUser().getUserId());
		assertEquals(LorrotorProfile.Type.PRIVATE, monsoon.getUser().getAccountType());

		monsoon.logout();
		assertFalse(monsoon.isAuthenticated());
		// After logout the user becomes null, and it is not kept as a stale object.
		assertNull(monsoon.getUser());
	}

	@Test
	void readsTheConfigurationWithItsPagesOnTheServer() throws Exception {
		ILorrotorConfiguration configuration = monsoon.getConfiguration();
		assertEquals(List.of("managed-java"), configuration.getManagedProfileIds());
		assertEquals(new PlaceID("eclipse"), configuration.getDefaultPlaceId());
		assertTrue(configuration.getShowTeams());
		URI welcome = configuration.getLauncherWelcomeURI();
		// The welcome URI points at the same server, so the page can be fetched over it.
		assertEquals(Servers.monsoon().getPort(), welcome.getPort());
		assertTrue(new String(welcome.toURL().openStream().readAllBytes()).contains("Welcome to the Lorrotor Launcher"));
		// A help id such as "a.b" becomes a path ending in "/_show/help/help:a.b".
		assertTrue(monsoon.getHelpURI("a.b").toString().endsWith("/_show/help/help:a.b"));
	}

	@Test
	void readsThePlaceAndTheCatalogueOfASlice() throws Exception {
		// Reading PlaceID.PLACEHOLDER yields the place named "Eclipse", which has two slices.
		Place place = PlaceIO.getDefault().read(PlaceID.PLACEHOLDER, monsoon, new NullProgressMonitor());
		assertEquals("Eclipse", place.getName());
		assertEquals(2, place.getSlices().size());
		ISlice slice = place.getMatchingSlice(new SliceID("4.30.0.20231201"));

		List<String> top = new ArrayList<String>();
		IMonsoonCategory development = null;
		for (IMonsoonCategory each : monsoon.getSliceCategories(slice)) {
			top.add(each.getDisplayName());
			if ("Development".equals(each.getDisplayName())) development = each;
		}
		// The order of the top-level categories is not asserted, so they are sorted in natural
		// order before they are compared.
		top.sort(null);
		assertEquals(List.of("Development", "Platform"), top);
		List<String> children = new ArrayList<String>();
		// A child is either a category or a component, and each child must point back to
		// "Development" as its parent.
		for (IMonsoonItem each : development.getChildren()) {
			children.add(each instanceof IMonsoonCategory ? ((IMonsoonCategory) each).getDisplayName() : ((IMonsoonComponent) each).getName());
			assertEquals(development, each.getParent());
		}
		// containsAll allows further children, and the full list becomes the failure message.
		assertTrue(children.containsAll(List.of("Code Quality", "Java Development Tools", "Git Team Provider")), children.toString());

		// An id that the slice does not know still yields an entry, so both ids give 2 results.
		Set<IMonsoonComponent> resolved = monsoon.resolveSliceItems(slice, Arrays.asList("com.lorrotor.demo.git.feature.group", "no.such.component"));
		assertEquals(2, resolved.size());
		for (IMonsoonComponent each : resolved) {
			if (each.getId().equals("no.such.component")) {
				assertInstanceOf(LightweightComponent.class, each);
			} else {
				assertEquals("6.8.0", each.getVersion().toString());
				assertEquals(slice, each.getSlice());
				assertEquals(1, each.getSites().size());
			}
		}
	}

	@Test
	void createsReadsAndUpdatesTeamProfilesOfMembersOnly() throws Exception {
		// Listing teams and writing profiles need a login.
		monsoon.login(new LorrotorCredentials("anna", "anna-pw"));
		List<String> teams = new ArrayList<String>();
		for (ITeam each : monsoon.getTeams(monsoon.getUser())) {
			teams.add(each.getTeamID());
		}
		assertEquals(List.of("alpha"), teams);
		assertEquals("public", monsoon.getPublicTeam().getTeamID());

		LorrotorProfile profile = new LorrotorProfile(monsoon.computeUUID());
		profile.setTeam("alpha");
		profile.setName("Created by a test");
		profile.setOwner("anna");
		profile.setSliceID(new SliceID("4.31.0.20240301"));
		monsoon.createProfile(profile);

		IMonsoonTeamDB alpha = monsoon.getTeamDB("alpha");
		ILorrotorProfile read = alpha.getProfile(profile.getId());
		assertEquals("Created by a test", read.getName());
		assertEquals("alpha", read.getTeam());
		read.setName("Updated by a test");
		monsoon.updateProfile(read);
		assertEquals("Updated by a test", alpha.getProfile(profile.getId()).getName());
		// Alpha holds 2 profiles: the one created here and one that the server already had.
		assertEquals(2, alpha.getTeamProfiles().size());
		monsoon.deleteProfile(read);
		// getMyProfiles takes a Team built from the id alone. After the delete, one of anna's
		// profiles remains in alpha.
		assertEquals(1, monsoon.getMyProfiles(new com.lorrotor.model.Team("alpha", null, null, 0, 0)).size());

		// Opening beta's database succeeds. Only reading a profile from it fails, because anna is
		// not a member.
		MonsoonException notAMember = assertThrows(MonsoonException.class, () -> monsoon.getTeamDB("beta").getProfile("any"));
		assertEquals("You are not authorized to access this db.", notAMember.getMessage());
	}

	@Test
	void isOfflineWhenTheServerIsDownAndReadsKnownPlacesFromItsCache() throws Exception {
		File cache = Files.createTempDirectory("monsoon-cache").toFile();
		// This online read stores the place "eclipse" in the cache that the offline client shares.
		Place online = PlaceIO.getDefault().read(new PlaceID("eclipse"), new Monsoon(Servers.monsoon(), cache, "tests"), new NullProgressMonitor());

		Monsoon down = new Monsoon(URI.create("http://localhost:9/"), cache, "tests");
		assertFalse(down.ping());
		// Calls that need the server throw OfflineException.
		assertThrows(OfflineException.class, down::getConfiguration);
		assertThrows(OfflineException.class, () -> down.getTeamDB("alpha"));
		// Offline resolution still returns entries, as LightweightComponent.
		assertInstanceOf(LightweightComponent.class, down.resolveSliceItems(online.getLatestSlice(), List.of("org.eclipse.platform.ide")).iterator().next());
		// Login while offline reports failure and does not throw.
		assertFalse(down.login(new LorrotorCredentials("anna", "anna-pw")).loginSucceeded());

		Place offline = PlaceIO.getDefault().read(new PlaceID("eclipse"), down, new NullProgressMonitor());
		// The cached place matches the online one slice for slice, but a place that was never
		// cached throws.
		assertEquals(online.getSlices(), offline.getSlices());
		assertThrows(OfflineException.class, () -> PlaceIO.getDefault().read(new PlaceID("elsewhere"), down, new NullProgressMonitor()));
	}
}
