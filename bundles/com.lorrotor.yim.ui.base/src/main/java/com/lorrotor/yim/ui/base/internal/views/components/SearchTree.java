/*
 * Holds a two-column tree (name and popularity) together with a "Searching..." panel and a
 * no-results panel in one StackLayout, and shows either the tree or the no-results panel. The
 * tree's viewer is a PopularityTreeViewer with cell editors and a default ViewerComparator.
 * Switching panels is queued on the display thread and lays out the container only when the top
 * control actually changes.
 */
package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.model.ISlice;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SearchTree extends Composite {

  /**
   * Pixel width kept for the popularity column.
   */
  private static final int POPULARITY_IMAGE_WIDTH = 50;

  /**
   * Pixel width reserved for the vertical scrollbar.
   */
  private final static int SCROLLBAR_WIDTH = 20;

  private static final String SEARCHING = "Searching...";

  private final int treeStyle;

  private final StackLayout stackLayout = new StackLayout();

  private final Composite treeContainer;

  private Tree tree;

  private Composite searching;

  private TreeViewer viewer;

  private Composite noResults;

  private ISlice slice;

  public SearchTree(final Composite parent, final int treeStyle) {
    super(parent, SWT.NONE);
    this.treeStyle = treeStyle;
    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.verticalSpacing = 0;
    setLayout(layout);
    setBackground(parent.getBackground());
    treeContainer = createTree();
    treeContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
    show(tree);
  }

  public TreeViewer getTreeViewer() {
    return viewer;
  }

  /**
   * Decides only by the current number of top-level items, so it should run after the viewer has
   * been filled.
   */
  public void reorderStack() {
    if (tree.getItems().length > 0) {
      show(tree);
    }
    else {
      show(noResults);
    }
  }

  /**
   * The slice is stored without being handed to the viewer.
   */
  public void setInput(final ISlice slice) {
    this.slice = slice;
    reorderStack();
  }

  private Composite createTree() {
    final Composite result = new Composite(this, SWT.NONE);
    result.setBackground(getBackground());
    result.setLayout(stackLayout);

    tree = new Tree(result, treeStyle);
    final TreeColumn col1 = new TreeColumn(tree, SWT.NONE);
    final TreeColumn ratingCol = new TreeColumn(tree, SWT.NONE);

    tree.addControlListener(new ControlAdapter() {

      @Override
      public void controlResized(final ControlEvent event) {
        Rectangle area = result.getClientArea();
        // With client width 400 and border 1: 400 - 2 - 20 = 378, so the name column gets 328 and
        // the rating column the remaining 50.
        int width = area.width - 2 * tree.getBorderWidth() - SCROLLBAR_WIDTH;
        col1.setWidth(width - POPULARITY_IMAGE_WIDTH);
        ratingCol.setWidth(width - col1.getWidth());
        // The tree is resized to fill the stack container on every resize.
        tree.setSize(area.width, area.height);
      }
    });

    viewer = new PopularityTreeViewer(tree, true);
    viewer.setComparator(new ViewerComparator());

    searching = new Composite(result, SWT.NONE);
    searching.setBackground(getBackground());
    searching.setLayout(new GridLayout(1, false));
    Label searchingMessage = new Label(searching, SWT.NONE);
    searchingMessage.setBackground(getBackground());
    searchingMessage.setText(SEARCHING);

    noResults = new Composite(result, SWT.NONE);
    noResults.setBackground(getBackground());
    noResults.setLayout(new GridLayout(1, false));
    Label noResultsMessage = new Label(noResults, SWT.WRAP);
    noResultsMessage.setBackground(getBackground());
    noResultsMessage.setLayoutData(new GridData(GridData.FILL_BOTH));
    noResultsMessage
        .setText("Your search produced no results or all results are filtered out. Please check the filters and search terms or try the advanced search.\n\nIf you still can't find your plug-in, feel free to request it.");

    return result;
  }

  private void show(final Control control) {
    // asyncExec runs the switch later on the UI thread, so the visible panel is not updated when
    // show returns.
    control.getDisplay().asyncExec(new Runnable() {

      public void run() {
        if (stackLayout.topControl != control) {
          stackLayout.topControl = control;
          // Laying out the container makes the stack layout show the new top control.
          treeContainer.layout();
        }
      }
    });
  }

}
