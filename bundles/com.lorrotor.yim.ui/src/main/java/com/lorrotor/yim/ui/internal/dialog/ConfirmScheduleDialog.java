/*
 * Question dialog, with OK as the default button, that lists dependency feature references in a
 * read-only scrolling text area about eight lines high. A preference read once in the constructor
 * decides whether entries show feature names or feature ids. The same choice is used as the sort
 * key, so the displayed strings appear in ascending order. Entries are written one per line.
 */
package com.lorrotor.yim.ui.internal.dialog;

import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.YIMUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.update.core.IFeatureReference;

public final class ConfirmScheduleDialog extends MessageDialog {

  private static final String[] BUTTONS = new String[] {
    IDialogConstants.OK_LABEL,
    IDialogConstants.CANCEL_LABEL
  };
  
  private final List dependencies;
  /**
   * Set from the inverse of the MEDIUM_SHOW_FEATURE_ID preference and fixed for the dialog's
   * lifetime.
   */
  private final boolean showNames;
  
  public ConfirmScheduleDialog( final Shell parentShell,
                                final String dialogTitle,
                                final String dialogMessage,
                                final Object[] dependencies )
  {
    super( parentShell,
           dialogTitle,
           null,
           dialogMessage,
           QUESTION,
           BUTTONS,
           0 );
    IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
    // Inverted: a true preference means ids are listed, so showNames becomes false.
    showNames = !prefs.getBoolean( "MEDIUM_SHOW_FEATURE_ID" );
    // sorting depends on showNames, so it must be set first
    this.dependencies = sort( dependencies );
  }
  
  protected Control createCustomArea( final Composite parent ) {
    int style = SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL;
    Text result = new Text( parent, style );
    GridData gridData = new GridData( GridData.FILL_BOTH );
    // The height comes from the control's font, so eight text lines fit whatever the font size.
    gridData.heightHint = computeHeight( result );
    result.setLayoutData( gridData );
    result.setText( getDependencies() );
    result.setBackground( YIMUI.getBgColor() );
    return result;
  }

  private int computeHeight( final Control control ) {
    GC gc = new GC( control );
    gc.setFont( control.getFont() );
    FontMetrics fontMetrics = gc.getFontMetrics();
    // The GC is disposed as soon as the metrics are read, since only the measurements are needed.
    // The result is eight times the font height, for example 8 × 15 = 120 pixels.
    gc.dispose();
    return convertHeightInCharsToPixels( fontMetrics, 8 );
  }

  /**
   * Every entry, including the last, is followed by a newline, and an empty dependency list yields
   * an empty string.
   */
  private String getDependencies() {
    StringBuffer sb = new StringBuffer();
    for( Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
      // Each element must be an IFeatureReference; any other type fails here with a
      // ClassCastException.
      IFeatureReference ref  = ( IFeatureReference )iter.next();
      if( showNames ) {
        sb.append( ref.getName() );
      } else {
        sb.append( ModelUtil.getFeatureId( ref ) );
      }
      sb.append( "\n" );
    }
    return sb.toString();
  }

  private List sort( final Object[] dependencies ) {
    List result = new ArrayList();
    // Copies the array into a new list, so sorting leaves the caller's array in its original
    // order.
    result.addAll( Arrays.asList( dependencies ) );
    Collections.sort( result, new Comparator() {
      public int compare( final Object arg1, final Object arg2 ) {
        String featureId2;
        String featureId1;
        if( showNames ) {
          featureId2 = ( ( IFeatureReference )arg2 ).getName();
          featureId1 = ( ( IFeatureReference )arg1 ).getName();
        } else {
          featureId2 = ModelUtil.getFeatureId( ( IFeatureReference )arg2 );
          featureId1 = ModelUtil.getFeatureId( ( IFeatureReference )arg1 );
        }
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
        // letters have lower code values. Equal keys keep their input order because
        // Collections.sort is stable, and keys must be non-null.
        return featureId1.compareTo( featureId2 );
      }
    } );
    return result;
  }
}
