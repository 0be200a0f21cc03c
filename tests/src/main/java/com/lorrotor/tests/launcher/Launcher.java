package com.lorrotor.tests.launcher;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.tests.Servers;
import com.lorrotor.tests.ui.BaseViews;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

/**
 * Drives the launcher's workbench: menus, views, opened files, and the file dialog and browser outside SWT.
 */
public class Launcher {

	/**
	 * @return the workbench window, made the active one
	 */
	static IWorkbenchWindow window() {
		IWorkbenchWindow result = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		UI.activate(result.getShell());
		return result;
	}

	/**
	 * @return the item of a menu of the menu bar, brought up to date as when the menu opens
	 */
	static MenuItem menuItem(String menu, String item) {
		for (MenuItem top : window().getShell().getMenuBar().getItems()) {
			if (menu.equals(label(top))) {
				top.getMenu().notifyListeners(SWT.Show, new Event());
				top.getMenu().notifyListeners(SWT.Hide, new Event());
				for (MenuItem each : top.getMenu().getItems()) {
					if (item.equals(label(each))) return each;
				}
			}
		}
		throw new AssertionError("No menu item " + menu + " > " + item);
	}

	private static String label(MenuItem item) {
		return item.getText().split("\t")[0].replaceAll("&(.)", "$1");
	}

	static IAction action(MenuItem item) {
		return ((ActionContributionItem) item.getData()).getAction();
	}

	/**
	 * @return the action a view contributes to its menu
	 */
	static IAction viewAction(IViewPart view, String id) {
		return ((ActionContributionItem) view.getViewSite().getActionBars().getMenuManager().find(id)).getAction();
	}

	/**
	 * @return the Eclipse Installation view, shown and without unsaved changes
	 */
	static EditInstallationView installationView() throws Exception {
		EditInstallationView result = (EditInstallationView) window().getActivePage().showView(EditInstallationView.VIEW_ID);
		clean(result);
		return result;
	}

	/**
	 * Drops the view's unsaved changes, as the user agrees to when the view is emptied.
	 */
	static void clean(EditInstallationView view) {
		if (view.isDirty()) {
			UI.whenShellOpens("Unsaved changes?", shell -> UI.click(UI.button(shell, "Yes")));
			view.showProfile(null);
		}
	}

	/**
	 * Runs File > New Profile on the newest slice (dropping the change of slice) and keeps that slice
	 * when the server's template, of the older slice, asks which one to continue with.
	 */
	static void newProfile() throws Exception {
		BaseViews.slice("4.31.0.20240301");
		if (((EditInstallationView) window().getActivePage().findView(EditInstallationView.VIEW_ID)).isDirty()) {
			UI.whenShellOpens("Unsaved changes?", shell -> UI.click(UI.button(shell, "Yes")));
		}
		UI.whenShellOpens("Select repository release", shell -> UI.click(UI.button(shell, "Select")));
		UI.notify(menuItem("File", "New Profile..."), SWT.Selection);
	}

	/**
	 * Runs the event loop until the jobs are done and no event waits.
	 */
	static void settle() {
		UI.waitForJobs();
		while (Display.getCurrent().readAndDispatch()) {
			// dispatch
		}
	}

	/**
	 * @return the ids of the components the Eclipse Installation view schedules
	 */
	static Set<String> scheduled() {
		settle();
		Set<String> result = new TreeSet<>();
		for (IMonsoonComponent each : YimPlugin.getOperationManager().getPlanManager().getItems()) result.add(each.getId());
		return result;
	}

	/**
	 * @return a .lorrotor file of the server's profile, as Monsoon writes it
	 */
	static File profileFile(String team, String id) throws Exception {
		return write(id, Monsoon.serialize(Servers.newMonsoon().getTeamDB(team).getProfile(id)));
	}

	static File write(String name, String content) throws Exception {
		File result = Files.createTempDirectory("profiles").resolve(name + ".lorrotor").toFile();
		Files.writeString(result.toPath(), content);
		return result;
	}

	/**
	 * Opens the file in the running launcher as the system does for a double click in a file
	 * manager: with the OpenDocument event that the display delivers to its listeners.
	 */
	static void openDocument(File file) throws Exception {
		Event event = new Event();
		event.text = file.getPath();
		Method send = Display.class.getDeclaredMethod("sendEvent", int.class, Event.class);
		send.setAccessible(true);
		send.invoke(Display.getCurrent(), SWT.OpenDocument, event);
	}

	/**
	 * Answers the next file dialog (GTK's, which SWT does not reach) with this path, as the user
	 * types it and accepts.
	 */
	static void whenFileDialogOpens(String path) {
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			public void run() {
				long list = GTK.gtk_window_list_toplevels();
				for (long each = list; each != 0; each = OS.g_list_next(each)) {
					long window = OS.g_list_data(each);
					long type = OS.G_OBJECT_TYPE_NAME(window);
					byte[] name = new byte[C.strlen(type)];
					C.memmove(name, type, name.length);
					if (GTK.gtk_widget_get_visible(window) && "GtkFileChooserDialog".equals(new String(name))) {
						GTK.gtk_file_chooser_set_current_name(window, Converter.wcsToMbcs(path, true));
						OS.g_signal_emit_by_name(window, Converter.wcsToMbcs("response", true), GTK.GTK_RESPONSE_ACCEPT);
						OS.g_list_free(list);
						return;
					}
				}
				OS.g_list_free(list);
				display.timerExec(200, this);
			}
		});
	}

	/**
	 * Makes the external browser a program that writes down the address it is asked to open.
	 */
	public static class Browser implements AutoCloseable {

		private final Path log;

		public Browser() throws Exception {
			log = Files.createTempFile("browsed", ".txt");
			Path program = Files.createTempFile("browser", ".sh");
			Files.writeString(program, "#!/bin/sh\necho \"$1\" >> " + log + "\n");
			program.toFile().setExecutable(true);
			InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browsers",
					"<web-browsers current=\"0\"><external name=\"recorder\" location=\"" + program + "\" parameters=\"%URL%\"/></web-browsers>");
		}

		/**
		 * @return the address opened, once the browser ran
		 */
		public String opened() throws Exception {
			UI.waitUntil("the browser", () -> log.toFile().length() > 0);
			return Files.readString(log).trim();
		}

		@Override
		public void close() {
			InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").remove("browsers");
		}
	}
}
