/*
 * Radio-style action that switches the medium tree between flat and hierarchical presentation. The
 * mode lives in the MEDIUM_SHOW_FLAT_VIEW preference, which showsFlatView reads for the
 * constructor, run and toggleView. run flips the preference first, then swaps the viewer's content
 * provider and sorter to match while the control is hidden. The flat view is sorted by a lazily
 * created default ViewerSorter, and the hierarchical view has no sorter.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Control;

class ToggleViewAction extends Action {


  public static final int FLAT = 1;
  public static final int HIERARCHICAL = 2;
  
  private final TreeViewer treeViewer;
  private final IContentProvider flatCP;
  private final IContentProvider hierarchicalCP;
  /**
   * Created on the first switch to the flat view and reused after that; it stays null until then.
   */
  private ViewerSorter flatSorter;


  ToggleViewAction( final int style,
                    final TreeViewer treeViewer,
                    final IContentProvider flatCP,
                    final IContentProvider hierarchicalCP )
  {
    super( null, AS_RADIO_BUTTON );
    if( style != FLAT && style != HIERARCHICAL ) {
      throw new IllegalArgumentException( "style=" + style );
    }
    // All three collaborators are required; the exception carries no message.
    if( treeViewer == null || flatCP == null || hierarchicalCP == null ) {
      throw new IllegalArgumentException();
    }
    this.treeViewer = treeViewer;
    this.flatCP = flatCP;
    this.hierarchicalCP = hierarchicalCP;
    setText( getText( style ) );
    setChecked( isChecked( style ) );
  }
  
  static boolean showsFlatView() {
    IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
    return prefs.getBoolean( "MEDIUM_SHOW_FLAT_VIEW" );
  }

  public void run() {
    if( !isChecked() ) {
      // The preference must be written before toggleView runs, because toggleView reads it to
      // choose the provider. Like the label toggle, this flips the setting rather than setting it
      // from the style.
      setFlatView( !showsFlatView() );
      final Control treeControl = treeViewer.getControl();
      Runnable runnable = new Runnable() {
        public void run() {
          // The control stays hidden while the content provider and sorter are replaced, and is
          // shown again only after both are set.
          treeControl.setVisible( false );
          toggleView();
          treeControl.setVisible( true );
        }
      };
      BusyIndicator.showWhile( treeControl.getDisplay(), runnable );
    }
  }

  private void toggleView() {
    if( showsFlatView() ) {
      treeViewer.setContentProvider( flatCP );
      treeViewer.setSorter( getFlatSorter() );
    } else {
      treeViewer.setContentProvider( hierarchicalCP );
      // With a null sorter, the hierarchical provider's own order is kept.
      treeViewer.setSorter( null );
    }
  }

  private void setFlatView( final boolean enable ) {
    IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
    prefs.setValue( "MEDIUM_SHOW_FLAT_VIEW", enable );
  }

  private ViewerSorter getFlatSorter() {
    if( flatSorter == null ) {
      flatSorter = new ViewerSorter();
    }
    return flatSorter;
  }
  
  private String getText( final int style ) {
    return style == FLAT
         ? UITexts.mediumExplorer_viewStructure_flat
         : UITexts.mediumExplorer_viewStructure_hierarchical;
  }
  
  /**
   * The FLAT instance is checked when the preference is true, and the HIERARCHICAL instance when
   * it is false.
   */
  private boolean isChecked( final int style ) {
    return style == FLAT
         ? showsFlatView()
         : !showsFlatView();
  }

}
