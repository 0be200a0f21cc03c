/*
 * Lets the user pick one slice from radio buttons: the current slice, marked as in use and
 * preselected, or any slice of a conflicting place. Each button's listener writes its slice into
 * selection, and getUserSelection returns it after the dialog closes. Because selection starts as
 * current, the result is the current slice unless another button was clicked. Closing the window
 * by other means still leaves the last clicked slice.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SliceConflictResolveDialog extends TitleAreaDialog {
  /**
   * Last clicked slice; starts as current so a user who never clicks still gets a non-null result.
   */
  private ISlice selection;
  private final Place conflicting;
  private final ISlice current;
  
  public SliceConflictResolveDialog( ISlice current, Place conflicting, Shell parent) {
    super(parent);
    this.current = current;
    this.selection = current;
    this.conflicting = conflicting;
  }
  
  @Override
  protected Control createDialogArea( Composite parent ) {
    setHelpAvailable( false );
    setTitle( "Select repository release" );
    setMessage( "Your selection uses different repoitory releases than your installation.\n"
                + "Choose the repository release to continue with." );
    Composite control = new Composite(parent, SWT.NONE);
    
    // Only this button is preselected, which matches the initial value of selection.
    Button b = createRadioButtonFor( control, current, " (currently in use)" );
    b.setSelection( true );
    for( ISlice each : conflicting.getSlices() ) {
      createRadioButtonFor( control, each, "" );
    }
    // The vertical row layout puts one radio button per line; the grid data centres the group in
    // the dialog area.
    control.setLayout( new RowLayout(SWT.VERTICAL) );
    control.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, true, true) );
    return control;
  }
  @Override
  protected void createButtonsForButtonBar( Composite parent ) {
    // Only an OK button is added, labelled Select; no cancel button is created.
    createButton( parent, IDialogConstants.OK_ID, "Select", true );
  }
  
  private Button createRadioButtonFor(Composite control, final ISlice slice, final String appendix) {
    Button result = new Button( control, SWT.RADIO );
    result.setText( getButtonText( slice ) + appendix );
    result.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        selection = slice;
      }
    } );
    return result;
  }
  
  private String getButtonText( ISlice slice ) {
    // Undefined slices get a fixed label instead of their id.
    if (slice.isUndefined()) {
      return "Latest release";
    }
    return slice.getSliceID().getID();
  }
  
  public ISlice getUserSelection() {
    return selection;
  }
}
