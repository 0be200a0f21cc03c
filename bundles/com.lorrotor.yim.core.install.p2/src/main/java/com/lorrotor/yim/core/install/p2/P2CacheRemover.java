/*
 * Clears cached p2 metadata state. It obtains an agent the same way Activator.getAgent does,
 * removes every known metadata repository from that agent's manager, and then deletes the plain
 * files in the p2 repository cache directory. That directory comes from eclipse.p2.data.area with
 * @user.home substituted, or, failing that, from a p2 folder beside the OSGi configuration area.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.util.PlatformUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class P2CacheRemover {
	public static void clearMetadataCache() {
		String userHomeString = System.getProperty("user.home");
		String eclipseDataAreaString = System.getProperty("eclipse.p2.data.area");
		String osgiConfigurationArea = System.getProperty("osgi.configuration.area");
		File cacheLocation = null;

		IProvisioningAgent agent;
		if (PlatformUtil.getInstance().isLorrotorLauncher()) {
			agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(Activator.getDefault().getLorrotorLauncherp2DataArea());
		} else {
			agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(P2AgentFactory.LOCATION_SELF);
		}

		IMetadataRepositoryManager metadataRepositoryManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		// Without a metadata manager both the repositories and the cache files are left as they
		// are.
		if (metadataRepositoryManager == null) {
			return;
		}
		
		// First remove all known repositories
		URI[] repos = metadataRepositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		for (URI location : repos) {
			metadataRepositoryManager.removeRepository(location);
		}
		
		if (userHomeString != null && eclipseDataAreaString != null) {
			// E.g. "@user.home/.p2" with home /home/u gives
			// /home/u/.p2/org.eclipse.equinox.p2.repository/cache.
			eclipseDataAreaString = eclipseDataAreaString.replace("@user.home", userHomeString);
			cacheLocation = new Path(eclipseDataAreaString).append("org.eclipse.equinox.p2.repository").append("cache").toFile();  
		} else {
			if (osgiConfigurationArea != null) {
				String configurationPath = osgiConfigurationArea;
				try {
					// E.g. file:/opt/app/configuration/ gives /opt/app/configuration, and dropping
					// its last segment leads to
					// /opt/app/p2/org.eclipse.equinox.p2.repository/cache.
					configurationPath = new File(new URL(osgiConfigurationArea).getFile()).getPath();
				} catch (MalformedURLException e) {
					// Not a URL; use the value as a plain path.
				}
				cacheLocation = new Path(configurationPath).removeLastSegments(1).append("p2").append("org.eclipse.equinox.p2.repository").append("cache").toFile();
			}
		}
		
		// A missing cache directory, or a path that is not a directory, ends the method.
		if (cacheLocation == null || !cacheLocation.isDirectory()) {
			return;
		}
		
		// Only top-level files are deleted, and subdirectories and their contents remain.
		for (File file : cacheLocation.listFiles()) {
			if (file.isFile()) {
				try {
					file.delete();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
