package com.lorrotor.tests.installation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyTrim;

/**
 * Runs inside the installation of a team profile that changed on the server after the install
 * (see launcher.InstallationTest).
 */
class TeamProfileChangeTest {

	@Test
	void noticesTheTeamProfileChangedOnTheServer() throws Exception {
		assertTrue(ProvisioningUtil.getLocalProfile(com.lorrotor.yim.core.YimPlugin.getOperationManager().getMonsoon()).getShared());
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		UI.activate(window.getShell());
		UI.waitUntil("the notification", () -> NotifyTrim.isShowing(window));
	}
}
