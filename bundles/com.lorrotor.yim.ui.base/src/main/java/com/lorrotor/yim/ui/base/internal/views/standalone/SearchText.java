/*
 * Builds a labelled search field whose Enter key opens the InfoPanel view with the typed text. The
 * field starts with a grey hint through TextUtil. A query shorter than MIN_LENGTH empties the
 * field instead of searching, and the hint text itself is never sent. search(String) lets other
 * code run the same path with a given query.
 */
package com.lorrotor.yim.ui.base.internal.views.standalone;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.search.InfoPanel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SearchText implements IControlsCreator {
  private Text searchText;

  private static final int MIN_LENGTH = 2;
  private static final String DEFAULT_TEXT = "Enter at least 2 characters";

  public SearchText() {
    super();
  }

  public void createControls(final Composite parent) {
    parent.setBackground(parent.getBackground());

    GridLayoutFactory.fillDefaults().numColumns(4).margins(0, 0).applyTo(parent);

    Label label = new Label(parent, SWT.NONE);
    label.setBackground(parent.getBackground());
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(label);
    label.setText("Search:");

    searchText = new Text(parent, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
    searchText.setForeground(UIPlugin.getDisabledLinkFgColor());
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true)
        .applyTo(searchText);
    searchText.addSelectionListener(new SelectionAdapter() {
      public void widgetDefaultSelected(final SelectionEvent event) {
        search();
      }
    });
    // The hint is set before sizing, so the width hint below makes the field as wide as the hint
    // text; the cast relies on GridDataFactory.applyTo having set a GridData above.
    TextUtil.displayDefaultMessageInText(searchText, DEFAULT_TEXT, MIN_LENGTH);
    Point size = searchText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    GridData layoutData = (GridData) searchText.getLayoutData();
    layoutData.widthHint = size.x;
  }

  public void search(final String string) {
    searchText.setText(string);
    search();
  }

  /**
   * Focusing first lets TextUtil's focus handler drop the hint, then the field is emptied, leaving
   * it empty and focused for typing.
   */
  public void clear() {
    if (!searchText.isFocusControl()) {
      searchText.setFocus();
    }
    searchText.setText("");
  }

  /**
   * showView opens or activates the view with that id and returns it, cast to InfoPanel; a
   * PartInitException is logged and no search runs.
   */
  private void doSearch() {
    try {
      InfoPanel showView = (InfoPanel) getActivePage()
          .showView("com.lorrotor.yim.ui.base.internal.views.search.InfoPanel");
      showView.setSearchText(searchText.getText());
    } catch (PartInitException e) {
      YimPlugin.log("Could not show Search Results View", e);
    }
  }

  /**
   * With MIN_LENGTH 2: "a" is cleared, "ab" opens the results, and the unchanged 27-character hint
   * does nothing. The length check counts spaces as characters.
   */
  private void search() {
    String text = searchText.getText();
    if (text.length() < MIN_LENGTH) {
      clear();
    } else if (!text.equals(DEFAULT_TEXT)) {
      doSearch();
    }
  }

  private IWorkbenchPage getActivePage() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

}
