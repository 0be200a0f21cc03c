/*
 * Footer composite that stays empty while server communication is permitted. Otherwise it shows a
 * wrapping notice and a link that opens the network settings preference page. Each rebuild
 * disposes the old widgets, recreates them for the current permission, relayouts the parent and
 * asks the owning view to refresh its selection. A listener on the core plugin's
 * "NETWORK_COMMUNICATION_PERMITTED" preference triggers that rebuild on the UI thread, and the
 * listener is detached when the footer is disposed.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * <p>Footer of the InfoView. While server communication is not
 * permitted it shows a notice and a link to the network settings
 * preference page.</p>
 */
class BriefingViewFooter extends Composite {
  
  private Link lnkGoToPref;
  private Label lblNotActive;
  private final InfoView view;
  
  BriefingViewFooter( final Composite parent, 
                      final InfoView view ) {
    super( parent, SWT.NULL );
    this.view = view;
    setLayout( new GridLayout() );
    setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    setBackground( YIMUI.getBgColor() );
    rebuildUI();
    createPreferenceListener();
  }
  
  /**
   * Runs once from the constructor and again after each permission change. Clearing first keeps
   * repeated calls from stacking duplicate labels and links.
   */
  private void rebuildUI() {
    clear();
    if( !NetworkManager.isServerCommunicationPermitted() ) {
      createLabel();
      createPrefLink();
    }
    // The footer's height changes between empty and showing the notice, so the parent must be laid
    // out again.
    getParent().layout();
    view.refreshSelection();
  }
  
  private void createLabel() {
    lblNotActive = new Label( this, SWT.WRAP );
    lblNotActive.setBackground( YIMUI.getBgColor() );
    lblNotActive.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    lblNotActive.setText( UITexts.briefingViewFooter_inactive );
  }
  
  private void createPrefLink() {
    lnkGoToPref = createLink( UITexts.briefingViewFooter_activate );
    lnkGoToPref.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent evt ) {
        openPrefsDialog();
      }
    } );
  }
  
  private Link createLink( final String text ) {
    Link result = new Link( this, SWT.NULL );
    result.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    result.setBackground( YIMUI.getBgColor() );
    result.setText( text );
    return result;
  }
  
  /**
   * Each field is set to null after disposal so that a later clear or rebuild never touches an
   * already disposed widget.
   */
  private void clear() {
    if( lnkGoToPref != null ) {
      lnkGoToPref.dispose();
      lnkGoToPref = null;
    }
    if( lblNotActive != null ) {
      lblNotActive.dispose();
      lblNotActive = null;
    }
  }
  
  private void createPreferenceListener() {
    final IPropertyChangeListener proli = new IPropertyChangeListener() {
      public void propertyChange( final PropertyChangeEvent event ) {
        String key = "NETWORK_COMMUNICATION_PERMITTED";
        if( key.equals( event.getProperty() ) ) {
          Runnable op = new Runnable() {
            public void run() {
              rebuildUI();
            }
          };
          // The preference event can arrive on any thread; asyncExec moves the widget rebuild onto
          // the UI thread that SWT requires.
          Display.getDefault().asyncExec( op );
        }
      }
    };
    getPreferences().addPropertyChangeListener( proli );
    addDisposeListener( new DisposeListener() {
      public void widgetDisposed( final DisposeEvent evt ) {
        getPreferences().removePropertyChangeListener( proli );
      }
    } );
  }

  private Preferences getPreferences() {
    return YimPlugin.getDefault().getPluginPreferences();
  }
  
  /**
   * Class loaded by name on first use and cached here, shared by every footer instance.
   */
  static Class networkSettingsPageClass;

  /**
   * The preference page id is the fully qualified class name of the page class. A missing class is
   * rethrown as NoClassDefFoundError rather than leaving the dialog without a page.
   */
  final void openPrefsDialog() {
    Class c = networkSettingsPageClass;
    if( c == null ) {
      try {
        c = Class.forName( "com.lorrotor.yim.ui.internal.preferences.NetworkSettingsPP" );
      } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      networkSettingsPageClass = c;
    }
    String prefPageId = c.getName();
    PreferenceDialog dialog = PreferencesUtil
      .createPreferenceDialogOn( getShell(), prefPageId, null, null );
    dialog.open();
  }
}
