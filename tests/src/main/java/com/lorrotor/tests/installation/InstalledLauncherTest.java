package com.lorrotor.tests.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.junit.jupiter.api.Test;

import com.lorrotor.launcher.LauncherApplication;
import com.lorrotor.yim.core.install.p2.P2AgentFactory;

/**
 * Runs inside the Lorrotor Launcher that p2 installed (see launcher.SelfUpdateTest), once its
 * workbench is up, after its check for its own update.
 */
class InstalledLauncherTest {

	@Test
	void runsTheLauncherVersionOfItsOwnProfile() {
		IProvisioningAgent agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(P2AgentFactory.LOCATION_SELF);
		IProfile self = ((IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME)).getProfile(IProfileRegistry.SELF);
		assertEquals(System.getProperty("lorrotor.tests.version"), self.query(QueryUtil.createIUQuery(LauncherApplication.LAUNCHER_PRODUCT), null).iterator().next().getVersion().toString());
	}
}
