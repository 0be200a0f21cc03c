/*
 * Tree viewer that adds a second column showing a popularity image for each component. With cell
 * editors on, it puts an SWT label through a TreeEditor over column 1 of every reachable item, and
 * rebuilds all of them after input changes, expansion and filter changes. With them off, the
 * wrapped label provider returns the image for column 1 directly. Any ILabelProvider passed in is
 * wrapped, so column 0 keeps the original text, image and font.
 */
package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.yim.ui.base.UIImages;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

class PopularityTreeViewer extends TreeViewer {

  /**
   * Index of the popularity column; column 0 holds the name.
   */
  private static final int RATING_COLUMN = 1;

  private final boolean useCellEditors;

  /**
   * Each editor owns a label widget, so entries must be disposed before the map is cleared.
   */
  private final HashMap<TreeItem, TreeEditor> editors = new HashMap<TreeItem, TreeEditor>();

  public PopularityTreeViewer(final Tree tree, final boolean useCellEditors) {
    super(tree);
    this.useCellEditors = useCellEditors;
    if (useCellEditors) {
      addTreeListener(new ITreeViewerListener() {

        // The expanded element is passed on so the walk descends into its item even if that item
        // is not yet reported as expanded.
        public void treeExpanded(final TreeExpansionEvent event) {
          updateRatingColumn(event.getElement());
        }

        // Collapsing does nothing; editors of hidden items stay until the next rebuild.
        public void treeCollapsed(final TreeExpansionEvent event) {
        }
      });
    }
  }

  @Override
  protected void inputChanged(final Object input, final Object oldInput) {
    super.inputChanged(input, oldInput);
    if (useCellEditors) {
      updateRatingColumn();
    }
  }

  @Override
  public void setLabelProvider(final IBaseLabelProvider originalLP) {
    // Other providers are set unchanged and get no rating column handling.
    if (originalLP instanceof ILabelProvider) {
      ILabelProvider labelProvider = (ILabelProvider) originalLP;
      super.setLabelProvider(new MyLabelProvider(labelProvider));
    }
    else {
      super.setLabelProvider(originalLP);
    }
  }

  @Override
  public void expandToLevel(final Object element, final int level) {
    super.expandToLevel(element, level);
    if (useCellEditors) {
      updateRatingColumn();
    }
  }

  @Override
  public void removeFilter(final ViewerFilter filter) {
    super.removeFilter(filter);
    if (useCellEditors) {
      updateRatingColumn();
    }
  }

  @Override
  public void addFilter(final ViewerFilter filter) {
    super.addFilter(filter);
    if (useCellEditors) {
      updateRatingColumn();
    }
  }

  private void disposeEditors() {
    Iterator<TreeEditor> iterator = editors.values().iterator();
    while (iterator.hasNext()) {
      Object element = iterator.next();
      if (element instanceof TreeEditor) {
        TreeEditor editor = (TreeEditor) element;
        // The label is disposed along with the editor, since the editor does not own it.
        editor.getEditor().dispose();
        editor.dispose();
      }
    }
    editors.clear();
  }

  private void updateRatingColumn(final Object expanded) {
    // Every rebuild starts from scratch, disposing all old editors before walking the whole
    // visible tree.
    disposeEditors();
    Tree tree = getTree();
    TreeItem[] items = tree.getItems();
    handleItems(tree, items, expanded);
  }

  private void updateRatingColumn() {
    disposeEditors();
    Tree tree = getTree();
    TreeItem[] items = tree.getItems();
    handleItems(tree, items, null);
  }

  /**
   * Descends only into expanded items or the item being expanded, so collapsed subtrees get no
   * editors.
   */
  private void handleItems(final Tree tree, final TreeItem[] items, final Object expanded) {
    for (int i = 0; i < items.length; i++) {
      TreeItem item = items[i];
      Object element = item.getData();

      Image image = getPopularityImage(element);
      // Only components with a non-negative popularity get an editor; other rows stay blank in
      // column 1.
      if (image != null && !editors.containsKey(element)) {
        TreeEditor editor = new TreeEditor(tree);
        Label label = new Label(tree, SWT.NONE);
        label.setBackground(tree.getBackground());
        label.setImage(image);

        // Lets the label fill the full width of the rating cell.
        editor.grabHorizontal = true;
        editor.setEditor(label, item, RATING_COLUMN);
        editors.put(item, editor);
      }

      if (item.getExpanded() || (element != null && element == expanded)) {
        handleItems(tree, item.getItems(), expanded);
      }
    }
  }

  private Image getPopularityImage(final Object data) {
    Image result = null;
    if (data instanceof IMonsoonComponent) {
      IMonsoonComponent candidate = (IMonsoonComponent) data;
      long popularity = candidate.getPopularity();
      // A popularity of 3 looks up the image key "popularity3"; a negative value gives no image.
      if (popularity >= 0) {
        result = UIImages.getImage("popularity" + popularity);
      }
    }
    return result;
  }

  class MyLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider {

    private final ILabelProvider originalLP;

    MyLabelProvider(final ILabelProvider originalLabelProvider) {
      this.originalLP = originalLabelProvider;
    }

    @Override
    public String getText(final Object element) {
      // The single-column text is the same as column 0.
      return getColumnText(element, 0);
    }

    public Image getColumnImage(final Object element, final int columnIndex) {
      Image result = null;
      if (columnIndex == 0) {
        result = originalLP.getImage(element);
      }
      else if (columnIndex == RATING_COLUMN && !useCellEditors) {
        result = getPopularityImage(element);
      }
      return result;
    }

    public String getColumnText(final Object element, final int columnIndex) {
      String result = null;
      if (columnIndex == 0) {
        result = originalLP.getText(element);
      }
      else if (columnIndex == RATING_COLUMN) {
        // The rating column has a single space as text; columns beyond it get null.
        result = " ";
      }
      return result;
    }

    public Font getFont(final Object element) {
      // The control's font is the default; an IFontProvider original overrides it, even with null.
      Font result = getControl().getFont();
      if (originalLP instanceof IFontProvider) {
        result = ((IFontProvider) originalLP).getFont(element);
      }
      return result;
    }
  }
}
