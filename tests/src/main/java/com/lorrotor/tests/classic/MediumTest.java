/*
 * Sets the install medium through the operation manager and reads it back as the site's feature
 * list, the distribution's groups and the built-in scenarios. It also checks that blank, missing
 * and foreign folders are rejected with their own status codes and messages, while the medium
 * already set and the schedule are kept. Each test puts the settings back afterwards.
 */
package com.lorrotor.tests.classic;

import static com.lorrotor.tests.classic.Classic.idList;
import static com.lorrotor.tests.classic.Classic.prefs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.util.MediumReader;

/**
 * The install medium: validated, set, and read as site, distribution groups and built-in scenarios.
 */
class MediumTest {

	/**
	 * A singleton shared by all tests, so its listeners, schedule and medium persist from one test
	 * to the next unless they are removed or reset.
	 */
	private final OperationManager om = OperationManager.getInstance();

	@AfterEach
	void reset() {
		Classic.reset();
	}

	@Test
	void readsTheSiteTheGroupsAndTheScenariosOfTheMediumSet() throws Exception {
		// A one-element array, so the anonymous listener can increment a value that the test then
		// reads.
		int[] changes = { 0 };
		IMediumListener listener = new IMediumListener() {
			public void mediumChanged() {
				changes[0]++;
			}
		};
		om.addMediumListener(listener);
		try {
			Classic.useMedium();
		} finally {
			// The listener is removed in finally, so that it does not keep counting changes made
			// by later tests.
			om.removeMediumListener(listener);
		}
		// once for turning the included distribution off, once for the medium
		assertEquals(2, changes[0]);
		// The id joins the distribution's platform and version: "linux-gtk" and "2.1.0" give
		// "linux-gtk;2.1.0".
		assertEquals("linux-gtk;2.1.0", prefs().getString("INSTALL_MEDIUM_ID"));
		// The order is the order of site.xml, which follows FEATURES; the distribution's own
		// feature is not on the site.
		assertEquals(List.of("org.ex.base", "org.ex.editor", "org.ex.editor.source", "org.ex.web", "org.ex.suite", "org.ex.lost", "org.ex.needy"),
				idList(MediumReader.readSite().getFeatureReferences()));

		IDistribution dist = MediumReader.readDistribution();
		assertEquals("Example", dist.getName());
		IGroup tools = dist.getGroups()[0];
		assertEquals("Tools", tools.getName());
		// The name and the description come from distribution.properties through the % keys.
		assertEquals("Everyday tools", tools.getDescription());
		assertEquals(List.of("org.ex.base", "org.ex.editor"), List.of(tools.getFeatureIds()));
		assertEquals("Web", tools.getGroups()[0].getName());
		// A feature without the contained attribute counts as contained; findFeature returns null
		// for a feature that is in no group, such as the suite.
		assertTrue(MediumReader.findFeature("org.ex.base").isContained());
		assertFalse(MediumReader.findFeature("org.ex.web").isContained());
		assertNull(MediumReader.findFeature("org.ex.suite"));

		IScenario[] scenarios = MediumReader.readScenarios();
		// The scenario with no features is not returned, so only one of the two is read.
		assertEquals(1, scenarios.length);
		assertEquals("Editing", scenarios[0].getName());
		assertEquals(List.of("org.ex.editor", "org.ex.web"), List.of(scenarios[0].getFeatures()));
	}

	@Test
	void readsAGroupWithoutAName() throws Exception {
		String xml = "<distribution name=\"Example\"><group id=\"g\"><feature id=\"org.ex.base\"/></group></distribution>";
		// Reads a distribution straight from a stream, with no medium set and null as the second
		// argument.
		IDistribution dist = MediumReader.readXmlFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
		assertEquals("Example", dist.getName());
		assertEquals(1, dist.getGroups().length);
		assertNull(dist.getGroups()[0].getName());
		assertEquals(List.of("org.ex.base"), List.of(dist.getGroups()[0].getFeatureIds()));
	}

	@Test
	void rejectsWhatIsNoMediumAndKeepsTheMediumSet() throws Exception {
		String medium = Classic.useMedium();
		// One feature is scheduled so the test can check that rejected media do not empty the
		// schedule.
		om.addAllToSchedule(new Object[] { Classic.ref("org.ex.base") }, new Object[0]);

		// A blank path counts as no medium given, not as a missing folder.
		assertEquals(Validator.ERROR_MEDIUM_NOT_SPECIFIED, om.setInstallMedium(" ").getCode());
		assertEquals(Validator.ERROR_NO_SUCH_MEDIUM, om.setInstallMedium(medium + "-gone").getCode());
		// The temp root holds dist and target but is not a medium itself, which gives ERROR_OTHER
		// with its own message.
		IStatus notNamedDist = om.setInstallMedium(Classic.root().toString());
		assertEquals(Validator.ERROR_OTHER, notNamedDist.getCode());
		assertEquals("The folder is no Lorrotor install medium.", notNamedDist.getMessage());
		Path other = Files.createTempDirectory("other").resolve("dist");
		// The folder has the four entries of a medium, all empty, and is still rejected, with a
		// different message.
		for (String each : new String[] { "features/a", "plugins/a", "site.xml", "distribution.xml" }) {
			Classic.write(other.resolve(each), "");
		}
		assertEquals("The folder is no install medium of this version of Lorrotor.", om.setInstallMedium(other.toString()).getMessage());
		// After the four rejections the preference still holds the medium set before, and the one
		// scheduled feature remains.
		assertEquals(medium, prefs().getString("INSTALL_MEDIUM"));
		assertEquals(1, om.getScheduledObjects().length);

		// the IDE host carries the included distribution, beside the classic install manager
		om.setUseIncludedDist(true);
		assertTrue(om.setInstallMedium(medium).isOK());
	}
}
