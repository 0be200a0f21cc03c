package com.lorrotor.uilib.viewer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * <p>A double click listener to remove ambiguities during the
 * use of feature double-click listeners.</p>
 * 
 * <p>When using double-click on a feature <b>and</b> expanding/collapsing
 * of the tree level are turned on, the default action is to expand/collapse
 * the selected level. This listener restricts this to expand/collapse
 * only one level in the tree.</p>
 */
public class ExpandDoubleClickListener implements IDoubleClickListener {
  
  private final TreeViewer treeViewer;

  /**
   * A null viewer is rejected here rather than failing on the first double-click.
   */
  public ExpandDoubleClickListener( final TreeViewer viewer ) {
    if( viewer == null ) {
      throw new IllegalArgumentException();
    }
    treeViewer = viewer;
  }

  /**
   * Toggles only the first selected element, and by exactly one level: expanding shows just its
   * direct children. Empty or non-structured selections are ignored.
   */
  public void doubleClick( final DoubleClickEvent event ) {
    ISelection selection = event.getSelection();
    if( selection instanceof IStructuredSelection && !selection.isEmpty() ) {
      Object elem = ( ( IStructuredSelection )selection ).getFirstElement();
      boolean expanded = treeViewer.getExpandedState( elem );
      if( expanded ) {
        treeViewer.collapseToLevel( elem, 1 );
      } else {
        treeViewer.expandToLevel( elem, 1 );
      }
    }
  }
}
