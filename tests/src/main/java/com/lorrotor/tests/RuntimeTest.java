/*
 * Runs inside the OSGi framework, reaching the bundle context through the test class's own bundle.
 * One test checks every installed com.lorrotor. bundle: it must be resolved, and each one that is
 * not a fragment must start. The other test checks that the classic Update Manager's core bundle
 * starts too.
 */
package com.lorrotor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The project's bundles as the runtime installs them.
 */
class RuntimeTest {

	@Test
	void everyProjectBundleResolvesAndStarts() throws BundleException {
		List<String> names = new ArrayList<>();
		for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			if (!bundle.getSymbolicName().startsWith("com.lorrotor.")) continue;
			names.add(bundle.getSymbolicName());
			// Any state past INSTALLED counts as resolved, including RESOLVED, STARTING and
			// ACTIVE.
			assertTrue(bundle.getState() != Bundle.INSTALLED, bundle + " is not resolved");
			// Fragments cannot be started, since start() on a fragment throws a BundleException,
			// so only their resolution is checked.
			if (bundle.getHeaders().get("Fragment-Host") == null) {
				bundle.start();
				assertEquals(Bundle.ACTIVE, bundle.getState(), bundle.getSymbolicName());
			}
		}
		// The three named bundles must be among those found; the collected names form the failure
		// message.
		assertTrue(names.containsAll(List.of("com.lorrotor.lib", "com.lorrotor.lib.net", "com.lorrotor.uilib")), names.toString());
	}

	@Test
	void updateManagerStarts() throws BundleException {
		// Platform.getBundle gives null when no such bundle is installed.
		Bundle updateCore = Platform.getBundle("org.eclipse.update.core");
		assertNotNull(updateCore);
		updateCore.start();
		assertEquals(Bundle.ACTIVE, updateCore.getState());
	}
}
