/*
 * Handles a double-click on a feature in a structured viewer. It adds the feature to the schedule,
 * validates all operation paths, and if no error results, opens the schedule view and reveals the
 * element there. Tree nodes that can expand are skipped, so the tree's own expand and collapse
 * stays their double-click behaviour. Only feature references and feature list entries qualify.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

/**
 * A listener on double-click to feature.
 */
public final class FeatureDoubleClickListener implements IDoubleClickListener {

  /** the viewer this listener is attached to */
  private final StructuredViewer viewer;

  /**
   * Initializes listener with given viewer.
   * 
   * @param viewer the viewer used by this listener
   */
  public FeatureDoubleClickListener( final StructuredViewer viewer ) {
    if( viewer == null ) {
      throw new IllegalArgumentException();
    }
    this.viewer = viewer;
  }

  /**
   * Only the first selected element is considered. An expandable node is ignored even when it is a
   * feature.
   */
  public void doubleClick( final DoubleClickEvent event ) {
    ISelection selection = event.getSelection();
    IStructuredSelection ssel = ( IStructuredSelection )selection;
    if( ssel != null ) {
      if( ssel.getFirstElement() != null ) {
        Object obj = ssel.getFirstElement();
        if( !isExpandable( obj ) && isFeature( obj ) ) {
          handleDoubleClick( obj );
        }
      }
    }
  }

  private void handleDoubleClick( final Object selectedObject ) {
    new AddToSchedule( selectedObject ).run();
    IStatus status = OperationManager.getInstance().validateAllPaths( true );
    // Only a status matching ERROR stops here; OK or warning results still bring the schedule view
    // forward.
    if( !status.matches( IStatus.ERROR ) ) {
      bringOperationsViewToFront( selectedObject );
    }
  }

  /**
   * View class resolved by name on first use and cached for all instances; its name serves as the
   * view id.
   */
  static Class scheduleViewClass;
  
  private void bringOperationsViewToFront( final Object element ) {
    Class c = scheduleViewClass;
    if( c == null ) {
      try {
        c = Class.forName( "com.lorrotor.yim.ui.views.operations.ScheduleView" );
      } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      scheduleViewClass = c;
    }
    String viewId = c.getName();
    try {
      IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
      // showView opens the view or activates it if it is already open. A PartInitException is
      // logged, not rethrown, so the feature stays scheduled even if the view cannot be shown.
      IViewPart view = workbenchWindow.getActivePage().showView( viewId );
      ScheduleView operationsView = ( ScheduleView )view;
      operationsView.reveal( element );
    } catch( PartInitException ex ) {
      String msg = "Could not open Schedule View.";
      YIMUI.log( msg, ex );
    }
  }

  private boolean isFeature( final Object obj ) {
    boolean result = false;
    if( obj instanceof IFeatureReference || obj instanceof IFeatureListEntry ) {
      result = true;
    }
    return result;
  }

  /**
   * Viewers other than trees count as never expandable, so in a table or list every feature
   * element is handled.
   */
  private boolean isExpandable( final Object obj ) {
    boolean result = false;
    if( viewer instanceof TreeViewer ) {
      TreeViewer treeViewer = ( TreeViewer )viewer;
      result = treeViewer.isExpandable( obj );
    }
    return result;
  }

  private IWorkbenchWindow getWorkbenchWindow() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
  }
}
