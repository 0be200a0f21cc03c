/*
 * Each test searches the medium's features in the Search view and waits until the result table
 * shows the expected names. It then drives the view's menu, toolbar, context menu and keys through
 * the ClassicViews helpers. The view and its table are set up in open and shared by the type and
 * row helpers. reset restores ClassicUI and the three UI preferences the tests change, then hides
 * and reopens the view so that the next test gets a newly built view.
 */
package com.lorrotor.tests.classic.ui;

import static com.lorrotor.tests.classic.ui.ClassicViews.assertRows;
import static com.lorrotor.tests.classic.ui.ClassicViews.choose;
import static com.lorrotor.tests.classic.ui.ClassicViews.click;
import static com.lorrotor.tests.classic.ui.ClassicViews.control;
import static com.lorrotor.tests.classic.ui.ClassicViews.press;
import static com.lorrotor.tests.classic.ui.ClassicViews.rows;
import static com.lorrotor.tests.ui.BaseViews.viewMenu;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.update.core.IFeatureReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;
import com.lorrotor.yim.ui.views.search.SearchView;

/**
 * The Search view: searching the medium's features, sorting and filtering the results, showing one
 * in the Medium Explorer and removing some from the results.
 */
public class SearchViewTest {

	private SearchView view;

	private Table table;

	@BeforeEach
	public void open() throws Exception {
		ClassicUI.useMedium();
		view = ClassicUI.view(SearchView.class);
		table = control(view, Table.class);
	}

	@AfterEach
	public void reset() throws Exception {
		ClassicUI.reset();
		// Sort type, hiding secondary features and the cannot-show notice are the preferences
		// these tests change.
		for (String key : new String[] { "SEARCH_SORT_TYPE", "SEARCH_HIDE_SECONDARY", "MEDIUM_NOTIFY_CANT_SHOW" }) {
			ClassicUI.uiPrefs().setToDefault(key);
		}
		ClassicUI.page().hideView(view);
		ClassicUI.view(SearchView.class);
	}

	@Test
	public void searchSortAndHideSecondary() throws Exception {
		// Results first come sorted by name.
		type("tools", List.of("Eclipse Java Development Tools", "Java Code Tools", "Text Editor Tools"));
		// Sorting by feature id reverses them here: com.lorrotor.example.editor sorts before
		// com.lorrotor.example.jdt.tools, which sorts before org.eclipse.jdt.
		choose(viewMenu(view, "Sort By"), "Feature ID");
		assertRows(List.of("Text Editor Tools", "Java Code Tools", "Eclipse Java Development Tools"), table);
		// Secondary features are hidden at first; pressing the button shows the source feature,
		// which sorts right after the tools by id.
		press(view, "Hide secondary features");
		assertRows(List.of("Text Editor Tools", "Java Code Tools", "Java Code Tools Source", "Eclipse Java Development Tools"), table);
	}

	@Test
	public void showInMediumExplorerAndRemove() throws Exception {
		type("java", List.of("Eclipse Java Development Tools", "Java Code Tools", "Java Profiler"));
		click(row("Java Profiler"), false);
		choose(table.getMenu(), "Show in Medium Explorer");
		// Show in Medium Explorer makes the explorer the active part and selects the profiler
		// there.
		MediumExplorer explorer = (MediumExplorer) ClassicUI.page().getActivePart();
		Object shown = ((IStructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).getFirstElement();
		assertEquals("com.lorrotor.example.profiler", ModelUtil.getFeatureId((IFeatureReference) shown));
		// a feature the explorer's filters hide cannot be shown there
		ClassicUI.page().activate(view);
		press(view, "Hide secondary features");
		// After the press the source feature is listed again, but the explorer's filters hide it,
		// so an Element Hidden dialog is expected; its handler is registered before the menu
		// choice.
		click(row("Java Code Tools Source"), false);
		boolean[] told = new boolean[1];
		UI.whenShellOpens("Element Hidden", shell -> {
			told[0] = true;
			UI.click(UI.button(shell, "OK"));
		});
		choose(table.getMenu(), "Show in Medium Explorer");
		assertTrue(told[0]);
		ClassicUI.page().activate(view);
		click(row("Java Profiler"), false);
		choose(table.getMenu(), "Remove from Search Results");
		click(row("Java Code Tools Source"), false);
		// The Delete key removes the selected row, like the Remove from Search Results menu item
		// used for the profiler.
		Event delete = new Event();
		delete.keyCode = SWT.DEL;
		table.notifyListeners(SWT.KeyDown, delete);
		assertRows(List.of("Eclipse Java Development Tools", "Java Code Tools"), table);
	}

	private void type(String text, List<String> results) {
		control(view, Text.class).setText(text);
		// Setting the text starts the search, whose results arrive later, so the helper waits
		// until the rows equal the expected list.
		UI.waitUntil("the results " + results, () -> rows(table).equals(results));
	}

	private TableItem row(String text) {
		// indexOf gives -1 for a missing row, and getItem then throws.
		return table.getItem(rows(table).indexOf(text));
	}
}
