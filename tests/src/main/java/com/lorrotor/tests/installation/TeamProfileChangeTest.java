/*
 * Runs inside the installed IDE of a team profile that changed on the server and checks two
 * effects: the notification appears in the workbench window, and the Eclipse Installation view
 * shows the team profile read-only with Save disabled. Both tests use the first workbench window.
 */
package com.lorrotor.tests.installation;

import static com.lorrotor.tests.ui.BaseViews.composite;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyTrim;

/**
 * Runs inside the installation of a team profile that changed on the server after the install
 * (see launcher.InstallationTest).
 */
class TeamProfileChangeTest {

	@Test
	void noticesTheTeamProfileChangedOnTheServer() throws Exception {
		// The installation was started from a team profile link, so its local profile must report
		// itself shared.
		assertTrue(ProvisioningUtil.getLocalProfile(com.lorrotor.yim.core.YimPlugin.getOperationManager().getMonsoon()).getShared());
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		UI.activate(window.getShell());
		UI.waitUntil("the notification", () -> NotifyTrim.isShowing(window));
	}

	@Test
	void keepsTheTeamProfileReadOnlyAsItIsNotAmongTheUsersOwnProfiles() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// Showing the perspective opens the view, as findView returns null for a view that is not
		// open.
		PlatformUI.getWorkbench().showPerspective("com.lorrotor.yim.ui.base.internal.perspective.YIMPerspective", window);
		IViewPart view = window.getActivePage().findView(EditInstallationView.VIEW_ID);
		// The title changes only once the view has loaded the team profile, so the checks below
		// wait for it.
		UI.waitUntil("the team profile", () -> view.getTitle().startsWith("Shared Profile"));
		assertTrue(UI.all(composite(view), Link.class).stream().anyMatch(link -> link.isVisible() && "<a>(read-only)</a>".equals(link.getText())));
		assertFalse(UI.button(composite(view), "Save").isEnabled());
	}
}
