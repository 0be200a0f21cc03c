/*
 * Round-trips .lorrotor profile files: Monsoon.serialize writes them and LocalProfileFactory reads
 * them back, plain or encrypted. It also checks link files, which name a team and profile id and
 * load the profile from the server, and how ProvisioningUtil and PlatformUtil find the local
 * profile an installation was started for through the lorrotor.profile.file and lorrotor.profiles
 * system properties. profile() builds one fixed profile each time it is called, so the expected
 * and actual sides are separate objects, and assertSameProfile compares them field by field. reset
 * clears both properties and logs out after every test.
 */
package com.lorrotor.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.lib.Crypt;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.util.PlatformUtil;

/**
 * .lorrotor files as Monsoon writes them and the core reads them, and the local profile an
 * installation is started for.
 */
class LocalProfileTest {

	/**
	 * Reads go through the operation manager's Monsoon, so link files resolve against the same
	 * server the core uses.
	 */
	private final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();

	@AfterEach
	void reset() {
		// Both properties decide which local profile the installation is said to run for, so
		// leaving one set would change the next test's result.
		System.clearProperty("lorrotor.profile.file");
		System.clearProperty("lorrotor.profiles");
		YimPlugin.getLoginManager().logout();
	}

	private static LorrotorProfile profile() {
		LorrotorProfile result = new LorrotorProfile("p-1");
		// The name and description hold "&", "<", ">" and "|", so a read-back that loses or
		// mangles escaped characters fails the comparison.
		result.setName("Mine & <yours>");
		result.setDescription("A profile | with a pipe");
		result.setSliceID(new SliceID("4.30.0.20231201"));
		result.setPlaceID(new PlaceID("eclipse"));
		result.setUpdateStrategy(LorrotorProfile.UpdateStrategy.SERVICE);
		result.setP2UIEnabled(true);
		result.addComponent(new LorrotorInstallable("com.lorrotor.demo.git.feature.group", Version.parseVersion("6.8.0")));
		result.setConfigurations(List.of(new LorrotorProfileConfiguration("launching", "vmArgs=-Xmx1g\n")));
		return result;
	}

	private static File write(byte[] content) throws Exception {
		// Each call makes a new temporary file with the .lorrotor suffix.
		File result = File.createTempFile("profile", ".lorrotor");
		Files.write(result.toPath(), content);
		return result;
	}

	/**
	 * Compares the fields the file must carry; it is used instead of equals on the profiles
	 * themselves.
	 */
	private static void assertSameProfile(ILorrotorProfile expected, ILorrotorProfile actual) {
		assertEquals(expected.getId(), actual.getId());
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getDescription(), actual.getDescription());
		assertEquals(expected.getSliceID(), actual.getSliceID());
		assertEquals(expected.getPlaceID(), actual.getPlaceID());
		assertEquals(expected.getUpdateStrategy(), actual.getUpdateStrategy());
		assertEquals(expected.getP2UIEnabled(), actual.getP2UIEnabled());
		assertEquals(expected.getComponents(), actual.getComponents());
		assertEquals(expected.getConfigurations(), actual.getConfigurations());
	}

	@Test
	void readsTheFilesMonsoonWritesPlainAndEncrypted() throws Exception {
		// The profile is wrapped as a local profile before serializing, the same form the factory
		// reads back.
		String text = Monsoon.serialize(LocalProfileFactory.wrap(profile()));
		File plain = write(text.getBytes(StandardCharsets.UTF_8));
		ILocalProfile read = LocalProfileFactory.read(plain, monsoon);
		// A plain profile file is not shared, and the result keeps the file it was read from.
		assertFalse(read.getShared());
		assertEquals(plain, read.getFile());
		assertSameProfile(profile(), read.getLorrotorProfile());

		// The same serialized text, encrypted, must read back to the same profile.
		File encrypted = write(Crypt.cencrypt(new String[] { text }));
		assertSameProfile(profile(), LocalProfileFactory.read(encrypted, monsoon).getLorrotorProfile());

		// Well-formed XML that holds no profile is rejected with the same exception as a missing
		// file.
		assertThrows(UnreadableProfileException.class, () -> LocalProfileFactory.read(write("<lorrotor/>".getBytes()), monsoon));
		assertThrows(UnreadableProfileException.class, () -> LocalProfileFactory.read(new File(plain.getParent(), "missing.lorrotor"), monsoon));
	}

	@Test
	void aLinkFileReadsTheProfileFromItsTeamForMembersOnly() throws Exception {
		// createLink is called without a login here, so the public team's profile needs no
		// sign-in.
		ILocalProfile link = LocalProfileFactory.createLink("public", "public-git", monsoon, new NullProgressMonitor());
		File file = write(Monsoon.serialize(link).getBytes(StandardCharsets.UTF_8));
		ILocalProfile read = LocalProfileFactory.read(file, monsoon);
		// A link file reads back as shared, with its team id, and loads the team's profile from
		// the server.
		assertTrue(read.getShared());
		assertEquals("public", read.getTeamID());
		assertEquals("Git Starter", read.getLorrotorProfile().getName());

		// Without a login, a link into team alpha fails with the server's authorization message.
		UnreadableProfileException denied = assertThrows(UnreadableProfileException.class, () -> LocalProfileFactory.createLink("alpha", "alpha-quality", monsoon, null));
		assertEquals("You are not authorized to access this db.", denied.getMessage());
		YimPlugin.getLoginManager().login(new LorrotorCredentials("anna", "anna-pw"), new NullProgressMonitor());
		// Once anna is logged in, the same link resolves to alpha's profile.
		assertEquals("Alpha Quality", LocalProfileFactory.createLink("alpha", "alpha-quality", monsoon, null).getLorrotorProfile().getName());
	}

	@Test
	void detectsTheLocalProfileTheInstallationWasStartedFor() throws Exception {
		// With neither property set, no local profile is detected.
		assertFalse(ProvisioningUtil.hasLocalProfile());
		assertFalse(PlatformUtil.isLocalProfileYIM());

		File file = write(Monsoon.serialize(LocalProfileFactory.wrap(profile())).getBytes(StandardCharsets.UTF_8));
		// Setting the file property alone is enough for the installation to count as started for a
		// local profile.
		System.setProperty("lorrotor.profile.file", file.getPath());
		assertTrue(PlatformUtil.isLocalProfileYIM());
		assertEquals("p-1", ProvisioningUtil.getLocalProfile(monsoon).getLorrotorProfile().getId());
		Dictionary<String, String> properties = ProvisioningUtil.getLocalProfileProperties(monsoon);
		// The properties list the profile ids under lorrotor.profiles and hold each profile's
		// configuration under its id, so "p-1" maps to text containing "vmArgs=-Xmx1g".
		assertEquals("p-1", properties.get("lorrotor.profiles"));
		assertTrue(properties.get("p-1").contains("vmArgs=-Xmx1g"));

		System.clearProperty("lorrotor.profile.file");
		// Without a file, "team/profile" in lorrotor.profiles is loaded from the server, here
		// public-git.
		System.setProperty("lorrotor.profiles", "public/public-git");
		assertEquals("Git Starter", ProvisioningUtil.getLocalProfile(monsoon).getLorrotorProfile().getName());
	}

	@Test
	void startsForNoProfileWhenTheIdNamesATeamOnly() throws Exception {
		// "public/" names a team but an empty profile id, which yields no local profile rather
		// than an error.
		System.setProperty("lorrotor.profiles", "public/");
		assertEquals(null, ProvisioningUtil.getLocalProfile(monsoon));
	}
}
