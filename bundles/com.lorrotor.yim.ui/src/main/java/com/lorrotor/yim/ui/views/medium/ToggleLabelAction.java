/*
 * Radio-style action that switches the medium explorer labels between names and ids. It flips the
 * MEDIUM_SHOW_FEATURE_ID preference and refreshes the tree. Because both the SHOW_NAMES and
 * SHOW_IDS instances read the same setting, they start with opposite check states.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.YIMLabelProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class ToggleLabelAction extends Action {


  /**
   * These are the only style values the constructor accepts; any other value throws
   * IllegalArgumentException.
   */
  static final int SHOW_NAMES = 1;
  static final int SHOW_IDS = 2;
  
  private final TreeViewer treeViewer;


  ToggleLabelAction( final int style, final TreeViewer treeViewer ) {
    super( null, AS_RADIO_BUTTON );
    if( style != SHOW_NAMES && style != SHOW_IDS ) {
      throw new IllegalArgumentException( "style=" + style );
    }
    if( treeViewer == null ) {
      throw new IllegalArgumentException( "treeViewer is null" );
    }
    this.treeViewer = treeViewer;
    setText( style == SHOW_NAMES
           ? UITexts.mediumExplorer_viewLabel_name
           : UITexts.mediumExplorer_viewLabel_id );
    setChecked( style == SHOW_NAMES
              ? !YIMLabelProvider.showFeatureId()
              : YIMLabelProvider.showFeatureId() );
  }

  public void run() {
    // Does nothing while this action is checked. The preference is inverted, not set from the
    // style, so each call that gets past this test flips the current setting.
    if( !isChecked() ) {
      Display display = treeViewer.getControl().getDisplay();
      BusyIndicator.showWhile( display, new Runnable() {
        public void run() {
          setShowFeatureId( !YIMLabelProvider.showFeatureId() );
          // Refreshes inside the busy indicator, after the preference is written, so the
          // relabelled tree reflects the new value.
          treeViewer.refresh();
        }
      } );
    }
  }

  
  private void setShowFeatureId( final boolean enable ) {
    IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
    prefs.setValue( "MEDIUM_SHOW_FEATURE_ID", enable );
  }

}
