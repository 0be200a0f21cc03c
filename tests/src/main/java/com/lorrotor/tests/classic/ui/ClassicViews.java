package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;

import com.lorrotor.tests.ui.BaseViews;
import com.lorrotor.tests.ui.UI;

/**
 * Drives the classic views as the user does: their trees and lists, toolbars, menus, clicks and
 * drags.
 */
final class ClassicViews {

	private ClassicViews() {
	}

	static <T extends Control> T control(IViewPart view, Class<T> type) {
		return UI.all(BaseViews.composite(view), type).get(0);
	}

	/**
	 * @return the first control of this type in the view that passes the test
	 */
	static <T extends Control> T find(IViewPart view, Class<T> type, Predicate<T> test) {
		for (T each : UI.all(BaseViews.composite(view), type)) {
			if (test.test(each)) return each;
		}
		throw new AssertionError("No " + type.getSimpleName());
	}

	/**
	 * @return the texts of the table's items or the tree's shown items (indented a space a level)
	 */
	static List<String> rows(Control control) {
		settle();
		List<String> result = new ArrayList<>();
		if (control instanceof Table) {
			for (Item each : ((Table) control).getItems()) {
				result.add(each.getText());
			}
		} else {
			rows(((Tree) control).getItems(), "", result);
		}
		return result;
	}

	private static void rows(TreeItem[] items, String indent, List<String> result) {
		for (TreeItem each : items) {
			result.add(indent + each.getText());
			if (each.getExpanded()) rows(each.getItems(), indent + " ", result);
		}
	}

	/**
	 * Asserts the rows, giving the labels a moment to follow their decorations.
	 */
	static void assertRows(List<String> expected, Control control) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(rows(control)) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(expected, rows(control));
	}

	/**
	 * Lets the jobs end and the events they post run.
	 */
	static void settle() {
		UI.waitForJobs();
		while (Display.getCurrent().readAndDispatch());
	}

	static TreeItem item(Tree tree, String text) {
		List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
		for (int i = 0; i < items.size(); i++) {
			if (text.equals(items.get(i).getText())) return items.get(i);
			items.addAll(List.of(items.get(i).getItems()));
		}
		throw new AssertionError("No item " + text);
	}

	/**
	 * Selects the tree or table item as a click does; twice: as a double-click does.
	 */
	static void click(Item item, boolean twice) {
		Composite parent;
		if (item instanceof TreeItem) ((Tree) (parent = ((TreeItem) item).getParent())).setSelection((TreeItem) item);
		else ((Table) (parent = ((TableItem) item).getParent())).setSelection((TableItem) item);
		for (int type : twice ? new int[] { SWT.Selection, SWT.DefaultSelection } : new int[] { SWT.Selection }) {
			Event event = new Event();
			event.item = item;
			parent.notifyListeners(type, event);
		}
	}

	/**
	 * Clicks the view's tool with this tooltip; a toggle changes its state first.
	 */
	static void press(IViewPart view, String tooltip) {
		for (ToolItem each : ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl().getItems()) {
			if (each.getToolTipText() != null && tooltip.equals(each.getToolTipText().replace("&", ""))) {
				if ((each.getStyle() & SWT.CHECK) != 0) each.setSelection(!each.getSelection());
				UI.notify(each, SWT.Selection);
				return;
			}
		}
		throw new AssertionError("No tool " + tooltip);
	}

	/**
	 * Opens the menu and chooses the entry with this text, as a click does: a check entry changes
	 * its state, a radio entry takes the selection from its neighbours (which hear of it first).
	 */
	static void choose(Menu menu, String text) {
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem found = null;
		for (MenuItem each : menu.getItems()) {
			if (text.equals(each.getText().replace("&", ""))) found = each;
		}
		if (found == null) throw new AssertionError("No menu entry " + text);
		if ((found.getStyle() & SWT.RADIO) != 0) {
			for (MenuItem each : menu.getItems()) {
				if (each != found && (each.getStyle() & SWT.RADIO) != 0 && each.getSelection()) {
					each.setSelection(false);
					UI.notify(each, SWT.Selection);
				}
			}
			found.setSelection(true);
		} else if ((found.getStyle() & SWT.CHECK) != 0) {
			found.setSelection(!found.getSelection());
		}
		UI.notify(found, SWT.Selection);
		menu.notifyListeners(SWT.Hide, new Event());
	}
}
