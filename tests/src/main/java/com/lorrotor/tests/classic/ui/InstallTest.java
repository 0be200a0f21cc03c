package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.lib.Crypt;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.views.inspector.InspectorView;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

/**
 * Installing the schedule from the Schedule view into a copy of the target Eclipse: the licences,
 * the install with the Update Manager through the dist application from the medium or from the
 * included distribution and the update server's stand-in, and the reported failures.
 */
public class InstallTest {

	private Path target;

	@BeforeEach
	public void target() throws Exception {
		target = TargetCopy.make();
		ClassicUI.useMedium();
		assertTrue(OperationManager.getInstance().setTargetSite(target.toString()).isOK());
	}

	@AfterEach
	public void reset() throws Exception {
		ClassicUI.reset();
		TargetCopy.delete(target);
	}

	@Test
	public void installsTheScheduleOnceTheLicencesAreAccepted() throws Exception {
		List<String> before = TargetCopy.features(target);
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("org.eclipse.jdt")).run();
		Button install = UI.button(TargetCopy.control(ClassicUI.view(ScheduleView.class)), "Install");

		boolean[] declined = new boolean[1];
		UI.whenShellOpens("Install", shell -> {
			UI.click(UI.button(shell, "I do not accept the terms of the license agreements"));
			declined[0] = !UI.button(shell, "Finish").isEnabled();
			UI.click(UI.button(shell, "Cancel"));
		});
		UI.click(install);
		UI.waitForJobs();
		assertTrue(declined[0]);
		assertEquals(before, TargetCopy.features(target));
		assertEquals(1, OperationManager.getInstance().getScheduledObjects().length);

		UI.whenShellOpens("Install", shell -> {
			UI.click(UI.button(shell, "I accept the terms of the license agreements"));
			UI.click(UI.button(shell, "Finish"));
		});
		UI.click(install);
		UI.waitForJobs();
		assertTrue(TargetCopy.features(target).containsAll(List.of("org.eclipse.jdt_3.3.0", "com.lorrotor.distribution_1.0.0")), TargetCopy.features(target).toString());
		assertEquals(0, OperationManager.getInstance().getScheduledObjects().length);

		Tree tree = UI.all(TargetCopy.control(ClassicUI.view(InspectorView.class)), Tree.class).get(0);
		List<String> shown = new ArrayList<>();
		UI.waitUntil("the Inspector's features", () -> {
			shown.clear();
			for (TreeItem root : tree.getItems()) {
				Event expand = new Event();
				expand.item = root;
				tree.notifyListeners(SWT.Expand, expand);
				for (TreeItem each : root.getItems()) {
					shown.add(each.getText());
				}
			}
			return shown.containsAll(List.of("Eclipse Java Development Tools", "Lorrotor Distribution"));
		});
	}

	@Test
	public void anInvalidTargetIsReported() throws Exception {
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("org.eclipse.jdt")).run();
		TargetCopy.delete(target);

		// at install time: the error, nothing installed
		String[] error = new String[1];
		UI.whenShellOpens("Install", shell -> {
			UI.click(UI.button(shell, "I accept the terms of the license agreements"));
			UI.click(UI.button(shell, "Finish"));
		});
		UI.whenShellOpens("Installing", new Consumer<Shell>() {
			public void accept(Shell shell) {
				String text = "";
				for (Label each : UI.all(shell, Label.class)) {
					text += each.getText();
				}
				if (text.contains(target.toString())) {
					error[0] = text;
					UI.click(UI.button(shell, "OK"));
				} else {
					// the job's progress, not its error
					UI.whenShellOpens("Installing", this);
				}
			}
		});
		UI.click(UI.button(TargetCopy.control(ClassicUI.view(ScheduleView.class)), "Install"));
		UI.waitUntil("the error", () -> error[0] != null);
		assertTrue(error[0].contains(target.toString()), error[0]);
		assertFalse(target.toFile().exists());

		// when scheduling: the offer to change the target, which opens the target wizard
		boolean[] wizard = new boolean[1];
		UI.whenShellOpens("Invalid Target Installation", shell -> UI.click(UI.button(shell, "Change Target...")));
		UI.whenShellOpens("Target Installation", shell -> {
			wizard[0] = true;
			UI.click(UI.button(shell, "Cancel"));
		});
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("com.lorrotor.example.editor")).run();
		assertTrue(wizard[0]);
		assertEquals(1, OperationManager.getInstance().getScheduledObjects().length);
	}

	@Test
	public void installsFromTheIncludedDistributionAndTheServer() throws Exception {
		// the user's way: com.lorrotor.distribution from the included distribution, the features from the server
		OperationManager.getInstance().setUseIncludedDist(true);
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("com.lorrotor.example.editor")).run();
		install();
		UI.waitForJobs();
		assertTrue(TargetCopy.features(target).containsAll(List.of("com.lorrotor.distribution_1.0.0", "com.lorrotor.example.editor_1.2.0")), TargetCopy.features(target).toString());

		// a feature not contained: scheduled with a subscription, the server refuses it whatever the credentials
		YimPlugin.getDefault().getPluginPreferences().setValue("SUBSCRIPTION_USER", "user@example.com");
		YimPlugin.getDefault().getPluginPreferences().setValue("SUBSCRIPTION_PASSWORD_ENC", Crypt.encrypt(new String[] { "secret" }));
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("com.lorrotor.example.profiler")).run();
		assertEquals("OK", installAndAnswer("Subscription Required", "OK"));
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		closed.close();
		useServer("127.0.0.1:" + closed.getLocalPort());
		try {
			assertEquals("Cancel", installAndAnswer("Network Problem", "Cancel"));
		} finally {
			useServer(null);
		}
	}

	/**
	 * Installs the schedule with the Schedule view's button and accepts the licences.
	 */
	private static void install() throws Exception {
		UI.whenShellOpens("Install", shell -> {
			UI.click(UI.button(shell, "I accept the terms of the license agreements"));
			UI.click(UI.button(shell, "Finish"));
		});
		UI.click(UI.button(TargetCopy.control(ClassicUI.view(ScheduleView.class)), "Install"));
	}

	/**
	 * Installs the schedule and answers the dialog that reports the failure.
	 */
	private static String installAndAnswer(String dialog, String button) throws Exception {
		String[] answered = new String[1];
		UI.whenShellOpens(dialog, shell -> {
			UI.click(UI.button(shell, button));
			answered[0] = button;
		});
		install();
		UI.waitUntil("the dialog " + dialog, () -> answered[0] != null);
		return answered[0];
	}

	/**
	 * Lets the programs reach the server at host:port (null: the default servers) from now on; the
	 * core keeps the server it once found, so that is forgotten.
	 */
	private static void useServer(String server) throws Exception {
		if (server == null) {
			YimPlugin.getDefault().getPluginPreferences().setToDefault("ENTERPRISE_LORROTOR_SERVER");
		} else {
			YimPlugin.getDefault().getPluginPreferences().setValue("ENTERPRISE_LORROTOR_SERVER", server);
		}
		Field found = NetworkManager.class.getDeclaredField("server");
		found.setAccessible(true);
		found.set(null, null);
	}
}
