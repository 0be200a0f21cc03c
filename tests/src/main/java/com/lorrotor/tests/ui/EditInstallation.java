package com.lorrotor.tests.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

/**
 * Drives the Eclipse Installation view: its plan tree, pages, footer buttons and save wizard.
 */
class EditInstallation {

	static final IOperationManager OMA = YimPlugin.getOperationManager();

	final EditInstallationView view;
	final Composite part;

	/**
	 * Shows the view emptied as a new profile, dropping unsaved changes.
	 */
	EditInstallation() throws Exception {
		view = (EditInstallationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(EditInstallationView.VIEW_ID);
		UI.activate(view.getSite().getShell());
		if (view.isDirty()) UI.whenShellOpens("Unsaved changes?", shell -> UI.click(UI.button(shell, "Yes")));
		view.resetView();
		UI.waitForJobs();
		Tree pages = UI.all(view.getSite().getShell(), Tree.class).stream().filter(each -> each.getItemCount() > 0 && "Installed Components".equals(each.getItem(0).getText())).findFirst().get();
		part = pages.getParent().getParent();
		page("Installed Components");
	}

	/**
	 * Adds the components of the current slice to the plan, as the catalogue's button does, and
	 * waits for the planner.
	 */
	void add(String... ids) {
		List<IMonsoonComponent> components = new ArrayList<IMonsoonComponent>(OMA.getMonsoon().resolveSliceItems(OMA.getSlice(), List.of(ids)));
		new AddToSchedule(components.toArray(new IMonsoonComponent[0]), view.getSite().getShell()).run();
		UI.waitUntil("the plan", () -> Stream.of(OMA.getPlanManager().getItems()).map(IMonsoonComponent::getId).toList().containsAll(List.of(ids)));
		UI.waitForJobs();
	}

	/**
	 * @return a new folder for the files a test saves, in the home that tests/run gives the tests
	 */
	static File folder() {
		try {
			return Files.createTempDirectory(Path.of(System.getProperty("user.home")), "installation").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Tree plan() {
		return UI.all(part, Tree.class).get(1);
	}

	Tree slices() {
		return UI.all(part, Tree.class).get(2);
	}

	void page(String name) {
		Tree pages = UI.all(part, Tree.class).get(0);
		for (TreeItem each : pages.getItems()) {
			if (name.equals(each.getText())) select(pages, each, SWT.Selection);
		}
	}

	static List<String> texts(TreeItem[] items) {
		List<String> result = new ArrayList<String>();
		for (TreeItem each : items) result.add(each.getText());
		return result;
	}

	static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem each : items) {
			if (text.equals(each.getText())) return each;
		}
		throw new AssertionError("No " + text + " in " + texts(items));
	}

	/**
	 * Selects the item and sends the event: SWT.Selection as a click, SWT.DefaultSelection as a
	 * double-click.
	 */
	static void select(Tree tree, TreeItem item, int type) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(type, event);
	}

	/**
	 * Expands the item as a click on its arrow does.
	 */
	static void expand(Tree tree, TreeItem item) {
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	/**
	 * Runs the entry of the tree's context menu for the selected items.
	 */
	static void menu(Tree tree, String text) {
		Menu menu = tree.getMenu();
		UI.notify(menu, SWT.Show);
		for (MenuItem each : menu.getItems()) {
			if (text.equals(each.getText().replace("&", ""))) UI.notify(each, SWT.Selection);
		}
		UI.notify(menu, SWT.Hide);
	}

	/**
	 * Presses the footer's button; the action answers the dialog with this title that it opens. A
	 * failing action closes the dialog and fails the step.
	 */
	void press(String button, String dialog, Consumer<Shell> action) {
		Throwable[] failure = new Throwable[1];
		UI.whenShellOpens(dialog, shell -> {
			try {
				action.accept(shell);
			} catch (Throwable caught) {
				failure[0] = caught;
				shell.close();
			}
		});
		UI.click(UI.button(part, button));
		if (failure[0] != null) throw new AssertionError(failure[0]);
	}

	/**
	 * Saves through Save as... into a local, self-contained file.
	 */
	void saveAs(File file) {
		press("Save as...", "Save Profile", shell -> {
			UI.all(shell, Text.class).get(0).setText(file.getPath());
			finish(shell);
		});
		UI.waitForJobs();
	}

	/**
	 * Shares through Save as... with the team under the name; a user is logged in.
	 */
	void share(String team, String name) {
		press("Save as...", "Save Profile", shell -> shareTo(shell, team, name));
		UI.waitForJobs();
		UI.waitUntil("the shared profile", () -> view.getTitle().startsWith("Shared Profile"));
	}

	/**
	 * Fills the save wizard's page for sharing with the team under the name, and finishes it.
	 */
	static void shareTo(Shell wizard, String team, String name) {
		team(wizard, team);
		UI.all(wizard, Text.class).get(1).setText(name);
		finish(wizard);
	}

	/**
	 * Chooses sharing with the team on the save wizard's page.
	 */
	static void team(Shell wizard, String team) {
		choose(wizard, "Share profile");
		CCombo teams = UI.all(wizard, CCombo.class).get(0);
		teams.select(List.of(teams.getItems()).indexOf(team));
		UI.notify(teams, SWT.Selection);
	}

	/**
	 * Lets the action answer the next dialog that the wizard opens over itself, untitled ones too;
	 * the dialog is closed if the action leaves it open.
	 */
	static void whenDialogOpens(Shell wizard, Consumer<Shell> action) {
		wizard.getDisplay().timerExec(200, new Runnable() {
			public void run() {
				if (wizard.isDisposed()) return;
				for (Shell each : wizard.getShells()) {
					if (each.isVisible()) {
						try {
							action.accept(each);
						} finally {
							if (!each.isDisposed()) each.close();
						}
						return;
					}
				}
				wizard.getDisplay().timerExec(200, this);
			}
		});
	}

	static void finish(Shell wizard) {
		Button finish = UI.button(wizard, "Finish");
		if (!finish.isEnabled()) throw new AssertionError("Finish is disabled");
		UI.click(finish);
	}

	/**
	 * Selects the radio button as a click does: the others of its group lose their selection, and
	 * each changed button gets its event.
	 */
	static void choose(Composite parent, String text) {
		Button button = UI.button(parent, text);
		List<Control> changed = new ArrayList<Control>();
		for (Control each : button.getParent().getChildren()) {
			if (each != button && each instanceof Button && (each.getStyle() & SWT.RADIO) != 0 && ((Button) each).getSelection()) {
				((Button) each).setSelection(false);
				changed.add(each);
			}
		}
		button.setSelection(true);
		changed.add(button);
		for (Control each : changed) UI.notify(each, SWT.Selection);
	}
}
