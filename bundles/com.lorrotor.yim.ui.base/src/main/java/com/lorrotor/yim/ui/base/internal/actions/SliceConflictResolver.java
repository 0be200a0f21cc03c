package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;

import org.eclipse.swt.widgets.Shell;

public class SliceConflictResolver {

  private final ISlice current;
  private final Shell parent;
  
  public SliceConflictResolver(ISlice current, Shell parent) {
    this.current = current;
    this.parent = parent;
  }
  
  /**
   * Returns current without a dialog when the place is empty, or when its single slice is current.
   * Otherwise the user is asked.
   */
  public ISlice promptSliceSelection( Place conflicting ) {
    if (conflicting.isEmpty()) {
      return current; // no conflict
    }
    if ((conflicting.getSlices().size() == 1) 
        && (conflicting.contains( current.getSliceID() ))) {
      return current; // no conflict
    }
    return askUser(conflicting);
  }

  /**
   * @return the slice selected by the user. Do not return <b>null</b>.
   * The default selection is the current slice.
   */
  protected ISlice askUser( Place others ) {
    // The dialog starts with current selected, so closing it without a click yields current.
    SliceConflictResolveDialog dialog = new SliceConflictResolveDialog(current, others, parent);
    dialog.open();
    return dialog.getUserSelection();
  }

}
