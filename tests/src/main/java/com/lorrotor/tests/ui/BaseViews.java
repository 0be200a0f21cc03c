package com.lorrotor.tests.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.services.IOperationManager;

/**
 * Drives the launcher's views as the user does: opens them, walks their trees and menus, drags between them.
 */
public class BaseViews {

	public static final String VIEWS = "com.lorrotor.yim.ui.base.internal.views.";

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Shows and activates the view, as the user does by clicking its tab.
	 */
	public static IViewPart show(String id) throws Exception {
		IViewPart view = page().showView(id);
		UI.waitForJobs();
		return view;
	}

	public static Composite composite(IViewPart view) {
		return (Composite) view.getSite().getService(MPart.class).getWidget();
	}

	public static TreeViewer viewer(IViewPart view) {
		return (TreeViewer) view.getSite().getSelectionProvider();
	}

	/**
	 * Switches the operation manager to a slice of the place eclipse and lets the views follow.
	 */
	public static void slice(String id) throws Exception {
		IOperationManager oma = YimPlugin.getOperationManager();
		oma.setSlice(SliceUtil.getPlace(new PlaceID("eclipse"), oma.getMonsoon()).getMatchingSlice(new SliceID(id)), new NullProgressMonitor());
		settle();
	}

	static void login(String user) {
		if (YimPlugin.getLoginManager().isLoggedIn()) YimPlugin.getLoginManager().logout();
		if (user != null) YimPlugin.getLoginManager().login(new LorrotorCredentials(user, user + "-pw"), new NullProgressMonitor());
		settle();
	}

	/**
	 * Runs the event loop until the jobs are done and the posted runnables have run.
	 */
	public static void settle() {
		UI.waitForJobs();
		long end = System.currentTimeMillis() + 300;
		UI.waitUntil("the posted runnables", () -> System.currentTimeMillis() > end);
	}

	static Set<String> plan() {
		Set<String> result = new TreeSet<String>();
		for (IMonsoonComponent each : YimPlugin.getOperationManager().getPlanManager().getItems()) result.add(each.getId());
		return result;
	}

	static List<String> texts(TreeItem[] items) {
		List<String> result = new ArrayList<String>();
		for (TreeItem each : items) result.add(each.getText());
		return result;
	}

	/**
	 * @return the item on this path of labels, once the tree shows it, expanding each parent as a
	 *         click on its arrow does
	 */
	public static TreeItem item(Tree tree, String... path) {
		TreeItem[] result = { null };
		for (String label : path) {
			TreeItem parent = result[0];
			if (parent != null) expand(parent);
			UI.waitUntil(label + " in the tree", () -> {
				result[0] = null;
				for (TreeItem each : parent == null ? tree.getItems() : parent.getItems()) {
					if (label.equals(each.getText())) result[0] = each;
				}
				return result[0] != null;
			});
		}
		return result[0];
	}

	/**
	 * @return the labels of the children of the item on this path, expanded
	 */
	public static List<String> children(Tree tree, String... path) {
		TreeItem item = item(tree, path);
		expand(item);
		return texts(item.getItems());
	}

	static void expand(TreeItem item) {
		if (item.getExpanded()) return;
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	/**
	 * Selects the item as a click does; double: as a double-click does.
	 */
	public static void click(TreeItem item, boolean twice) {
		Tree tree = item.getParent();
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
		if (twice) {
			event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.DefaultSelection, event);
		}
	}

	/**
	 * Opens the menu and chooses the entry with this text.
	 */
	static void choose(Menu menu, String text) {
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem found = null;
		for (MenuItem each : menu.getItems()) {
			if (text.equals(each.getText().replace("&", "").replaceAll("\t.*", ""))) found = each;
		}
		if (found == null) throw new AssertionError("No menu entry " + text);
		UI.notify(found, SWT.Selection);
		menu.notifyListeners(SWT.Hide, new Event());
	}

	static ToolItem tool(IViewPart view, String tooltip) {
		for (ToolItem each : ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl().getItems()) {
			if (tooltip.equals(each.getToolTipText())) return each;
		}
		throw new AssertionError("No tool " + tooltip);
	}

	/**
	 * Clicks the tool of the view's toolbar with this tooltip.
	 */
	static void press(IViewPart view, String tooltip) {
		UI.notify(tool(view, tooltip), SWT.Selection);
	}

	/**
	 * @return the submenu of the view's menu with this text, shown
	 */
	public static Menu viewMenu(IViewPart view, String text) {
		for (IContributionItem each : view.getViewSite().getActionBars().getMenuManager().getItems()) {
			if (each instanceof MenuManager && text.equals(((MenuManager) each).getMenuText().replace("&", ""))) {
				Menu result = ((MenuManager) each).createContextMenu(view.getSite().getShell());
				result.notifyListeners(SWT.Show, new Event());
				return result;
			}
		}
		throw new AssertionError("No menu " + text);
	}

	/**
	 * @return the visible control of the view that takes drops
	 */
	static Control dropTarget(IViewPart view) {
		for (Control each : UI.all(composite(view), Control.class)) {
			if (each.isVisible() && each.getData(DND.DROP_TARGET_KEY) != null) return each;
		}
		throw new AssertionError("No drop target");
	}

	/**
	 * Drags the selection of the source control and drops it on the target control, as the mouse
	 * does: the drag source gives the text and the drop target receives it.
	 */
	public static void dragAndDrop(Widget source, Widget target) throws Exception {
		Widget dragSource = (Widget) source.getData(DND.DRAG_SOURCE_KEY);
		Widget dropTarget = (Widget) target.getData(DND.DROP_TARGET_KEY);
		Event start = dndEvent();
		start.doit = true;
		dragSource.notifyListeners(DND.DragStart, start);
		if (!start.doit) throw new AssertionError("The drag did not start");
		Event data = dndEvent();
		dragSource.notifyListeners(DND.DragSetData, data);
		Event drop = dndEvent();
		drop.data = data.data;
		dropTarget.notifyListeners(DND.Drop, drop);
	}

	private static Event dndEvent() throws Exception {
		// SWT hands its drag and drop listeners this event type only
		java.lang.reflect.Constructor<?> constructor = DND.class.getClassLoader().loadClass("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		return (Event) constructor.newInstance();
	}
}
