/*
 * Checks what the dependency finder collects for medium features: included and required features,
 * followed transitively, the source feature while its auto-selector is on, scheduled features left
 * out and dependents found in the schedule. Every test gets the shared medium set before it runs
 * and the settings put back after it.
 */
package com.lorrotor.tests.classic;

import static com.lorrotor.tests.classic.Classic.ids;
import static com.lorrotor.tests.classic.Classic.prefs;
import static com.lorrotor.tests.classic.Classic.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.algs.AlgsManager;
import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.DependencyFinderUtil;

/**
 * Dependencies and dependents of medium features, found by the registered dependency finder with
 * the auto-selectors.
 */
class DependencyTest {

	@BeforeEach
	void medium() throws Exception {
		// Every test needs the medium set, since ref() looks features up on it.
		Classic.useMedium();
	}

	@AfterEach
	void reset() {
		Classic.reset();
	}

	private static Object[] dependencies(String id) throws CoreException {
		// Passes one feature reference and null as the second argument; an unresolved requirement
		// or include comes back as a CoreException.
		return DependencyFinderUtil.findDependencies(new Object[] { ref(id) }, null);
	}

	@Test
	void findsIncludesAndRequirementsTransitivelyAndTheSourceWhileItsSelectorIsOn() throws Exception {
		// The suite includes the editor, the editor requires the base feature, and the editor's
		// source feature comes along, so three ids result from one include.
		assertEquals(Set.of("org.ex.editor", "org.ex.base", "org.ex.editor.source"), ids(dependencies("org.ex.suite")));
		// The first level stops at the direct include and leaves out the editor's own requirement.
		assertEquals(Set.of("org.ex.editor"), ids(DependencyFinderUtil.findFirstLevelDependencies(new Object[] { ref("org.ex.suite") }).toArray()));
		// The web feature requires the plugin org.ex.base.core, which belongs to the base feature,
		// so the plugin requirement resolves to that feature.
		assertEquals(Set.of("org.ex.base"), ids(dependencies("org.ex.web")));
		assertTrue(DependencyFinderUtil.isSecondaryFeature(ref("org.ex.editor.source")));

		AutoSelector source = AlgsManager.getInstance().getAutoSelector("source");
		// Switching the selector off is stored in the AutoSelector_source preference; the finally
		// block switches it back, because reset() does not restore that key.
		source.setEnabled(false);
		try {
			assertFalse(prefs().getBoolean("AutoSelector_source"));
			assertEquals(Set.of("org.ex.editor", "org.ex.base"), ids(dependencies("org.ex.suite")));
		} finally {
			source.setEnabled(true);
		}
	}

	@Test
	void findsDependentsInTheScheduleAndLeavesScheduledFeaturesOutOfTheDependencies() throws Exception {
		OperationManager om = OperationManager.getInstance();
		// Only the editor is marked as explicitly selected by none here: the second array is
		// empty, so all three count as scheduled only.
		om.addAllToSchedule(new Object[] { ref("org.ex.base"), ref("org.ex.editor"), ref("org.ex.web") }, new Object[0]);
		assertEquals(Set.of("org.ex.editor", "org.ex.web"), ids(DependencyFinderUtil.findDependents(new Object[] { ref("org.ex.base") }, null)));
		// With editor and base already scheduled, only the source feature is left for the suite.
		assertEquals(Set.of("org.ex.editor.source"), ids(dependencies("org.ex.suite")));
	}

	@Test
	void stopsAtAnUnresolvedRequirementOrIncludeNamingWhatIsMissing() {
		// The message names both the feature and the missing plugin; an unresolved include names
		// only the missing feature id.
		CoreException requirement = assertThrows(CoreException.class, () -> dependencies("org.ex.needy"));
		assertEquals("Unresolved requirement: Feature 'org.ex.needy' requires plugin 'org.ex.absent.core'.", requirement.getStatus().getMessage());
		CoreException include = assertThrows(CoreException.class, () -> dependencies("org.ex.lost"));
		assertEquals("Unresolved feature: org.ex.absent", include.getStatus().getMessage());
	}
}
