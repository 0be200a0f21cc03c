/*
 * Checks the notification trim of the workbench window end to end. Events posted through
 * EventAdmin add and remove a notification, the trim appears and disappears with it, and a mouse
 * click on the trim opens a shell that lists the message. The test starts NotifyTrim itself and
 * turns off AUTO_OPEN_NOTIFY before it posts, so the popup it finds follows the click.
 */
package com.lorrotor.tests.rcp;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyTrim;

/**
 * Notifications that services post: the status trim shows while there are any, and its popup
 * lists them.
 */
class NotificationTest {

	@Test
	void showsTheTrimWhileNotificationsExistAndListsThemInThePopup() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		UI.activate(window.getShell());
		// as the start-up's NotifyUIJob does once a window is active
		NotifyTrim.start();
		// The jobs started by NotifyTrim.start finish before the trim's state is checked.
		UI.waitForJobs();
		UIPlugin.getDefault().getPreferenceStore().setValue("AUTO_OPEN_NOTIFY", false);
		UI.waitUntil("no trim without notifications", () -> !NotifyTrim.isShowing(window));
		post("ADD", "Your Profile has changed.");
		UI.waitUntil("the trim", () -> NotifyTrim.isShowing(window));

		// The trim label is found by its tooltip, which carries the count, here "1 Notification".
		Label trim = UI.all(window.getShell(), Label.class).stream().filter(label -> "1 Notification".equals(label.getToolTipText())).findFirst().get();
		org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
		// Button 1 makes the event a primary-button press.
		click.button = 1;
		trim.notifyListeners(org.eclipse.swt.SWT.MouseDown, click);
		// The array lets the lambda hand back the shell it finds.
		Shell[] popup = new Shell[1];
		UI.waitUntil("the popup", () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.isVisible() && UI.all(shell, Label.class).stream().anyMatch(label -> "Your Profile has changed.".equals(label.getText()))) popup[0] = shell;
			}
			return popup[0] != null;
		});

		// REMOVE carries no message and names the same ID "profile" as the ADD.
		post("REMOVE", null);
		UI.waitUntil("the trim to hide", () -> !NotifyTrim.isShowing(window));
		// The label may remain in the shell once it is hidden, so only visible labels count.
		assertFalse(UI.all(window.getShell(), Label.class).stream().anyMatch(label -> label.isVisible() && "1 Notification".equals(label.getToolTipText())));
	}

	/**
	 * postEvent delivers asynchronously, so callers wait with UI.waitUntil for the effect.
	 */
	private static void post(String action, String message) {
		BundleContext context = FrameworkUtil.getBundle(NotificationTest.class).getBundleContext();
		EventAdmin events = (EventAdmin) context.getService(context.getServiceReference(EventAdmin.class.getName()));
		// Map.of rejects null values, so a null message leaves out the MESSAGE key and does not
		// pass null.
		Map<String, Object> properties = message == null ? Map.of("ACTION", action, "ID", "profile") : Map.of("ACTION", action, "ID", "profile", "MESSAGE", message);
		events.postEvent(new Event("com/lorrotor/yim/ui/notify/message", properties));
	}
}
