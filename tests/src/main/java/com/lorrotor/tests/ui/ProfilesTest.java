/*
 * Exercises the profiles view. It checks the four top groups, what they list logged out and logged
 * in as anna, and removing one of my profiles through the toolbar item or the Delete key after a
 * confirmation dialog. The AfterEach logout and the login call at the start of each test give
 * every test a known session. Profiles to remove are created through the profile manager as
 * Throwaway in anna's Experiments folder, so Anna's Sandbox stays for the other tests.
 */
package com.lorrotor.tests.ui;

import static com.lorrotor.tests.ui.BaseViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.yim.core.YimPlugin;

/**
 * The profiles view (ProfileView): the profiles the user sees, logging in from it, removing one of mine.
 */
class ProfilesTest {

	/**
	 * View id of the profiles view, also used by InfoPanelTest and ProvisioningTest.
	 */
	static final String PROFILES = VIEWS + "scenario.ProfileView";

	@AfterEach
	void logout() {
		// Logs out after each test so a test that logs in does not leave anna's session for the
		// next.
		login(null);
	}

	@Test
	void showsTheProfilesOfTheUserAndRemovesOneOfMine() throws Exception {
		login(null);
		IViewPart view = show(PROFILES);
		Tree tree = viewer(view).getTree();
		// Team Profiles is looked up first so the tree holds its last group before all top texts
		// are compared.
		item(tree, "Team Profiles");
		assertEquals(List.of("Public Profiles", "Managed Profiles", "My Profiles", "Team Profiles"), texts(tree.getItems()));
		assertEquals(List.of("Git Starter"), children(tree, "Public Profiles", "Starters"));
		assertEquals(List.of("Java IDE"), children(tree, "Managed Profiles"));
		// Logged out, My Profiles holds only the login hint.
		assertEquals(List.of("Log in to see your profiles"), children(tree, "My Profiles"));

		login("anna");
		// With owner anna and folder Experiments, the new profile shows up beside Anna's Sandbox
		// under My Profiles.
		LorrotorProfile mine = new LorrotorProfile();
		mine.setName("Throwaway");
		mine.setFolder("Experiments");
		mine.setOwner("anna");
		mine.setSliceID(new SliceID("4.30.0.20231201"));
		mine.setPlaceID(new PlaceID("eclipse"));
		YimPlugin.getProfileManager().createProfile(mine);
		settle();
		assertEquals(List.of("Anna's Sandbox", "Throwaway"), children(tree, "My Profiles", "Experiments"));
		assertEquals(List.of("Team Alpha"), children(tree, "Team Profiles"));
		assertEquals(List.of("Alpha Quality"), children(tree, "Team Profiles", "Team Alpha", "Team"));

		click(item(tree, "My Profiles", "Experiments", "Throwaway"), false);
		// An array, so the shell handler can record that the confirmation opened.
		boolean[] confirmed = { false };
		UI.whenShellOpens("Remove Profile", shell -> {
			confirmed[0] = true;
			UI.click(UI.button(shell, "OK"));
		});
		press(view, "Remove the selected profiles");
		settle();
		assertTrue(confirmed[0]);
		assertEquals(List.of("Anna's Sandbox"), children(tree, "My Profiles", "Experiments"));
		// The profile is gone from the profile manager too, not just from the tree.
		assertFalse(List.of(YimPlugin.getProfileManager().getMyProfiles()).stream().anyMatch(each -> "Throwaway".equals(each.getName())));
	}

	@Test
	void removesOnlyOneProfileOfMineAndOnlyWhenConfirmed() throws Exception {
		login("anna");
		IViewPart view = show(PROFILES);
		Tree tree = viewer(view).getTree();
		// The toolbar item is checked after each selection below. Another user's profile, a folder
		// and two profiles each leave it disabled; a single profile of mine enables it.
		ToolItem remove = tool(view, "Remove the selected profiles");
		click(item(tree, "Public Profiles", "Starters", "Git Starter"), false);
		assertFalse(remove.getEnabled(), "bob's profile");
		click(item(tree, "My Profiles", "Experiments"), false);
		assertFalse(remove.getEnabled(), "a folder");
		TreeItem sandbox = item(tree, "My Profiles", "Experiments", "Anna's Sandbox");
		// SWT's setSelection sends no event, so Selection is notified by hand for the view to
		// update the item.
		tree.setSelection(new TreeItem[] { sandbox, item(tree, "Team Profiles", "Team Alpha", "Team", "Alpha Quality") });
		UI.notify(tree, SWT.Selection);
		assertFalse(remove.getEnabled(), "two profiles");
		click(sandbox, false);
		assertTrue(remove.getEnabled());

		boolean[] asked = { false };
		UI.whenShellOpens("Remove Profile", shell -> {
			asked[0] = true;
			UI.click(UI.button(shell, "Cancel"));
		});
		// The Delete key reaches the tree as a KeyDown event with keyCode SWT.DEL. Cancel in the
		// confirmation must leave the sandbox in place.
		Event delete = new Event();
		delete.keyCode = SWT.DEL;
		tree.notifyListeners(SWT.KeyDown, delete);
		settle();
		assertTrue(asked[0]);
		assertEquals(List.of("Anna's Sandbox"), children(tree, "My Profiles", "Experiments"));
	}

	@Test
	void removesTheProfileThatWasSelectedWhenTheRemovalWasConfirmed() throws Exception {
		login("anna");
		IViewPart view = show(PROFILES);
		Tree tree = viewer(view).getTree();
		LorrotorProfile mine = new LorrotorProfile();
		mine.setName("Throwaway");
		mine.setFolder("Experiments");
		mine.setOwner("anna");
		mine.setSliceID(new SliceID("4.30.0.20231201"));
		mine.setPlaceID(new PlaceID("eclipse"));
		YimPlugin.getProfileManager().createProfile(mine);
		settle();
		click(item(tree, "My Profiles", "Experiments", "Throwaway"), false);
		UI.whenShellOpens("Remove Profile", shell -> UI.click(UI.button(shell, "OK")));
		// the selection changes before the removal's job runs
		Job.getJobManager().suspend();
		try {
			press(view, "Remove the selected profiles");
			click(item(tree, "My Profiles", "Experiments"), false);
		} finally {
			Job.getJobManager().resume();
		}
		settle();
		// Throwaway is gone even though the folder, not the profile, was selected when jobs
		// resumed.
		assertEquals(List.of("Anna's Sandbox"), children(tree, "My Profiles", "Experiments"));
		assertFalse(List.of(YimPlugin.getProfileManager().getMyProfiles()).stream().anyMatch(each -> "Throwaway".equals(each.getName())));
	}

	@Test
	void logsInFromTheHintAndShowsMyProfiles() throws Exception {
		login(null);
		Tree tree = viewer(show(PROFILES)).getTree();
		UI.whenShellOpens("Lorrotor Login", shell -> {
			UI.all(shell, Text.class).get(0).setText("anna");
			UI.all(shell, Text.class).get(1).setText("anna-pw");
			UI.click(UI.button(shell, "Login"));
		});
		// The hint is clicked with true rather than false, and that opens the login dialog
		// answered above.
		click(item(tree, "My Profiles", "Log in to see your profiles"), true);
		settle();
		assertEquals("anna", YimPlugin.getLoginManager().getUser().getUserId());
		// After login, My Profiles lists anna's Experiments folder in place of the hint.
		assertEquals(List.of("Experiments"), children(tree, "My Profiles"));
	}
}
