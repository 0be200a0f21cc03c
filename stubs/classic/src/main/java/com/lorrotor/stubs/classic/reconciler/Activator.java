/*
 * Stand-in, part of the classic target Eclipse (stubs/classic): what Eclipse 3.x's
 * org.eclipse.update.configurator did at every start and today's no longer does. TargetEclipse.java
 * makes it the bundle com.lorrotor.stubs.classic.reconciler, started with the configurator.
 */
package com.lorrotor.stubs.classic.reconciler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Installs and resolves the plug-ins of the installation that the framework does not have yet,
 * those the Update Manager installed since the last start, so that their extensions (an
 * application, say) are there when the application starts.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		Set<String> installed = new HashSet<>();
		for (Bundle each : context.getBundles()) {
			installed.add(each.getSymbolicName() + "_" + each.getVersion() + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File plugins = new File(new URL(context.getProperty("osgi.install.area")).getFile(), "plugins"); //$NON-NLS-1$ //$NON-NLS-2$
		List<Bundle> added = new ArrayList<>();
		for (File jar : plugins.listFiles((folder, name) -> name.endsWith(".jar"))) { //$NON-NLS-1$
			if (!installed.contains(jar.getName())) {
				added.add(context.installBundle("reference:" + jar.toURI())); //$NON-NLS-1$
			}
		}
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(added);
	}

	public void stop(BundleContext context) {
	}
}
