/*
 * Radio action, one instance per label mode, that switches the shared plugin preference between
 * showing feature ids and names, then refreshes the tree under a busy cursor.
 */
package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class ToggleLabelAction extends Action {

  static final int SHOW_NAMES = 1;

  static final int SHOW_IDS = 2;

  private final TreeViewer treeViewer;

  ToggleLabelAction(final int style, final TreeViewer treeViewer) {
    super(null, AS_RADIO_BUTTON);
    // Only the two mode constants and a non-null viewer are accepted.
    if (style != SHOW_NAMES && style != SHOW_IDS) {
      throw new IllegalArgumentException("style=" + style);
    }
    if (treeViewer == null) {
      throw new IllegalArgumentException("treeViewer is null");
    }
    this.treeViewer = treeViewer;
    setText(style == SHOW_NAMES ? UITexts.mediumExplorer_viewLabel_name
        : UITexts.mediumExplorer_viewLabel_id);
    // The names action starts checked when the preference is false, and the ids action when it is
    // true.
    boolean isChecked = (style == SHOW_NAMES) ? !showFeatureId() : showFeatureId();
    setChecked(isChecked);
  }

  @Override
  public void run() {
    // The preference changes only when this action is unchecked at the time it runs.
    if (!isChecked()) {
      Display display = treeViewer.getControl().getDisplay();
      BusyIndicator.showWhile(display, new Runnable() {

        public void run() {
          // The stored value is inverted rather than set from this action's mode, so each run
          // flips it.
          setShowFeatureId(!showFeatureId());
          treeViewer.refresh();
        }
      });
    }
  }

  private void setShowFeatureId(final boolean enable) {
    IPreferenceStore prefs = UIPlugin.getDefault().getPreferenceStore();
    // The same key is read by showFeatureId, so the other action sees the change.
    prefs.setValue("MEDIUM_SHOW_FEATURE_ID", enable);
  }

  private boolean showFeatureId() {
    IPreferenceStore prefs = UIPlugin.getDefault().getPreferenceStore();
    return prefs.getBoolean("MEDIUM_SHOW_FEATURE_ID");
  }

}
