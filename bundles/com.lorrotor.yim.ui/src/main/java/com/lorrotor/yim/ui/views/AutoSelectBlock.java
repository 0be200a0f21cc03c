/*
 * Builds a collapsible panel with one checkbox for each auto selector known to the algorithm
 * manager, and keeps every checkbox and its selector's enabled flag in step in both directions.
 * The expanded state lives in the UI plugin preference "SHOW_AUTOSELECT". Toggling the twistie
 * writes it, and a change to that preference made elsewhere expands or collapses the panel to
 * match. The constructor order matters: the client composite must exist before the checkboxes are
 * added to it. Each listener registered on a longer-lived object is removed when this block or its
 * checkbox is disposed.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.algs.AlgsManager;
import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.algs.IAutoSelectorListener;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * <p>This widget is responsible to place the UI on the SWT client side for
 * the LorroTor "Automatic Operation Selection Logic". The current version
 * uses checkboxes to enable and disable the active AutoSelectors.</p>
 */
public class AutoSelectBlock extends ExpandableComposite {

  private Composite clientComposite;

  public AutoSelectBlock( final Composite parent ) {
    super( parent, SWT.NULL, TWISTIE | CLIENT_INDENT );
    setText( UITexts.autoSelectBlock_switcherText );
    setToolTipText( UITexts.autoSelectBlock_switcherTooltip );
    configureComposite();
    configureClientComposite();
    createExpansionListener();
    createCheckboxes();
    initPrefsListeners();
  }

  private void createCheckboxes() {
    AutoSelector[] selectors = AlgsManager.getInstance().getAllAutoSelectors();
    for( int i = 0; i < selectors.length; i++ ) {
      createCheckbox( selectors[ i ].getId() );
    }
  }

  /**
   * Looks the selector up by id and wires two paths. Ticking the box writes the selector's enabled
   * flag, and the selector's change callback writes the checkbox back. SWT does not fire a
   * selection event for setSelection called from code, so the two-way link does not loop.
   */
  private Button createCheckbox( final String algId ) {
    final AutoSelector as = AlgsManager.getInstance().getAutoSelector( algId );
    final Button result = new Button( clientComposite, SWT.CHECK );
    result.setText( as.getName() );
    result.setToolTipText( as.getDescription() );
    result.setBackground( YIMUI.getBgColor() );
    result.setSelection( as.isEnabled() );
    result.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent evt ) {
        as.setEnabled( result.getSelection() );
      }
    } );
    final IAutoSelectorListener listener = new IAutoSelectorListener() {
      public void autoSelectorChanged( final boolean enabled ) {
        result.setSelection( enabled );
      }
    };
    as.addListener( listener );
    // The selector outlives this block, so it must stop calling the disposed checkbox.
    result.addDisposeListener( new DisposeListener() {
      public void widgetDisposed( final DisposeEvent evt ) {
        as.removeListener( listener );
      }
    } );
    return result;
  }

  private void createExpansionListener() {
    addExpansionListener( new ExpansionAdapter() {
      public void expansionStateChanged( final ExpansionEvent event ) {
        final boolean expanded = event.getState();
        handleExpansionStateChanged( expanded );
      }
    } );
  }

  /**
   * Serves both the twistie and the preference listener. It hides or shows the client, updates the
   * layout exclusion, relayouts the parent so the block grows or shrinks, and finally stores the
   * new state in the preference.
   */
  final void handleExpansionStateChanged( final boolean expanded ) {
    clientComposite.setVisible( expanded );
    GridData layoutData = ( GridData )clientComposite.getLayoutData();
    // Setting exclude takes the hidden composite out of the grid layout entirely; setVisible alone
    // would still reserve its space and leave a blank gap.
    layoutData.exclude = !expanded;
    getParent().layout();
    setShowInitially( expanded );
  }

  private void configureClientComposite() {
    clientComposite = new Composite( this, SWT.NULL );
    GridLayout gridLayout = new GridLayout();
    clientComposite.setLayout( gridLayout );
    clientComposite.setBackground( YIMUI.getBgColor() );
    GridData compGD = new GridData( GridData.FILL_BOTH );
    // Visibility and exclusion start from the stored preference, so the first layout already
    // matches the twistie set in configureComposite.
    compGD.exclude = !isShowInitially();
    clientComposite.setLayoutData( compGD );
    clientComposite.setVisible( isShowInitially() );
    setClient( clientComposite );
  }

  private void configureComposite() {
    setExpanded( isShowInitially() );
    setFont( getBoldFont() );
    setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    setBackground( YIMUI.getInfoBgColor() );
    pack();
  }

  /**
   * @return a bold version of the default dialog font.
   */
  private Font getBoldFont() {
    String id = JFaceResources.DIALOG_FONT;
    return JFaceResources.getFontRegistry().getBold( id );
  }

  private boolean isShowInitially() {
    Preferences prefs = YIMUI.getDefault().getPluginPreferences();
    return prefs.getBoolean( "SHOW_AUTOSELECT" );
  }

  private void setShowInitially( final boolean show ) {
    Preferences prefs = YIMUI.getDefault().getPluginPreferences();
    prefs.setValue( "SHOW_AUTOSELECT", show );
    // Saved at once so the expanded state survives a restart.
    YIMUI.getDefault().savePluginPreferences();
  }

  private void initPrefsListeners() {
    final IPropertyChangeListener prefListener
      = new IPropertyChangeListener() {
        public void propertyChange( final PropertyChangeEvent event ) {
          String prop = event.getProperty();
          String key = "SHOW_AUTOSELECT";
          if( key.equals( prop ) ) {
            Preferences uiPrefs
              = YIMUI.getDefault().getPluginPreferences();
            boolean newExpandedState = uiPrefs.getBoolean( key );
            // Both calls are needed: setExpanded moves the twistie, and
            // handleExpansionStateChanged shows or hides the client and relayouts the parent.
            setExpanded( newExpandedState );
            handleExpansionStateChanged( newExpandedState );
          }
        }
      };
    final Preferences uiPrefs
      = YIMUI.getDefault().getPluginPreferences();
    uiPrefs.addPropertyChangeListener( prefListener );
    // The preferences object outlives this widget, so the listener is detached on dispose to stop
    // callbacks into a disposed block.
    addDisposeListener( new DisposeListener() {
      public void widgetDisposed( final DisposeEvent evt ) {
        uiPrefs.removePropertyChangeListener( prefListener );
      }
    } );
  }
}
