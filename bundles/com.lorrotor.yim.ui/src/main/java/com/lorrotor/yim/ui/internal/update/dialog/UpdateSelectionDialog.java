/*
 * Shows a title-area dialog that lists the installed and available versions of YIM, the platform
 * and the distribution, each with a checkbox to choose it for update. createDialogArea sets the
 * header message and builds a help link row and a version group. createContents then relabels the
 * OK button and sets its enabled state. Each checkbox listener writes its choice into the shared
 * UpdateInfo and calls updateOKButton, which enables OK only while at least one component is
 * chosen. A single bold font is created lazily for rows that have an update, and close disposes
 * it.
 */
package com.lorrotor.yim.ui.internal.update.dialog;

import com.lorrotor.yim.core.operation.job.UpdateInfo;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.update.UpdateUIImages;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;
import com.lorrotor.yim.ui.internal.util.TableUtil;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * This {@link Dialog} displays the versions of the components that are up to
 * date and the versions of components for which there are newer ones
 * available. Additionally, it allows the user to decide which components to
 * update.
 */
public class UpdateSelectionDialog extends TitleAreaDialog {

  // constants
  // //////////

  private static final int GROUP_MARGIN_HEIGHT = 5;
  private static final int GROUP_MARGIN_WIDTH = 5;
  /**
   * Top margin of the feature composite's FormLayout, and also the table's offset in its top
   * FormAttachment.
   */
  private static final int TABLE_MARGIN_TOP = 5;

  // instance data
  // //////////////

  final UpdateInfo info;
  /**
   * ypaCheckbox stays null unless createPlatformRow runs, which happens only when
   * havePlatformArchive returns true.
   */
  Button yimCheckbox;
  Button yfesCheckbox;
  Button ypaCheckbox;

  /**
   * Shared by every bold label. It is created on the first makeBold call and disposed in close,
   * because an SWT font created with new must be disposed by its creator.
   */
  private Font boldLabelFont;

  // constructors
  // /////////////

  public UpdateSelectionDialog( final Shell parentShell,
                                final UpdateInfo info )
  {
    super( parentShell );
    this.info = info;
  }

  // methods
  // ///////

  protected void configureShell( final Shell newShell ) {
    super.configureShell( newShell );
    newShell.setText( UpdateUITexts.updateSelectionDialog_title );
  }

  protected Control createDialogArea( final Composite parent ) {
    setTitle( UpdateUITexts.updateSelectionDialog_title );
    // Only the YIM and distribution status choose this message; the platform status is not
    // considered.
    boolean upToDate = info.isYIMUpToDate() && info.isYFESUpToDate();
    if( upToDate ) {
      setMessage( UpdateUITexts.updateSelectionDialog_msgNoUpdates );
    } else {
      setMessage( UpdateUITexts.updateSelectionDialog_msgUpdates );
    }
    Composite result = ( Composite )super.createDialogArea( parent );
    result.setBackground( YIMUI.getBgColor() );
    result.setLayout( new GridLayout( 1, false ) );
    createInfoLink( result );
    createVersionBlock( result );
    return result;
  }

  protected Control createContents( final Composite parent ) {
    // The OK button exists only after super.createContents has built the button bar, so the
    // relabelling and updateOKButton must come after this call.
    Control result = super.createContents( parent );
    Button okButton = getButton( IDialogConstants.OK_ID );
    okButton.setText( UpdateUITexts.updateSelectionDialog_updateButton );
    // Sets the initial enabled state from whatever update flags info already holds.
    updateOKButton();
    setTitleImage( UpdateUIImages.getImage( "WIZ_UPDATE" ) );
    registerHelpContext( result );
    return result;
  }

  public boolean close() {
    // boldLabelFont is reset to null after disposal, so a later makeBold would create a fresh font
    // instead of reusing a disposed one.
    boolean result = super.close();
    if( boldLabelFont != null ) {
      boldLabelFont.dispose();
      boldLabelFont = null;
    }
    return result;
  }

  // layout helping methods
  // ///////////////////////

  /**
   * Creates a composite, displaying a link to a more detailed contextsensitive
   * description of what is displayed in this dialog.
   */
  private void createInfoLink( final Composite parent ) {
    // A two-column row holding the help icon and then the link.
    Composite composite = new Composite( parent, SWT.NONE );
    composite.setBackground( YIMUI.getBgColor() );
    GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = 1;
    composite.setLayoutData( gridData );
    GridLayout gridLayout = new GridLayout( 2, false );
    gridLayout.marginRight = GROUP_MARGIN_WIDTH;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    composite.setLayout( gridLayout );
    // help icon
    Label helpIcon = new Label( composite, SWT.NONE );
    helpIcon.setBackground( YIMUI.getBgColor() );
    helpIcon.setImage( UIImages.getImage( "HELP_TOOL" ) );
    // The icon's cell takes the spare width and aligns to its end, which pushes both the icon and
    // the link to the right edge.
    gridData = new GridData( SWT.END,
                             SWT.CENTER,
                             true,
                             false );
    helpIcon.setLayoutData( gridData );
    // help link
    Link helpLink = new Link( composite, SWT.NONE );
    helpLink.setForeground( YIMUI.getLinkFgColor() );
    helpLink.setBackground( YIMUI.getBgColor() );
    // Wrapping the text in <a> tags makes the whole text the clickable part of the link.
    String msg = new StringBuffer( "<a>" )
      .append( UpdateUITexts.updateSelectionDialog_helpLinkText )
      .append( "</a>" )
      .toString();
    helpLink.setText( msg );
    helpLink.addSelectionListener( new SelectionAdapter() {

      public void widgetSelected( final SelectionEvent evt ) {
        // Uses the same context id as registerHelpContext, so the link opens the help attached to
        // this dialog.
        String contextId = "com.lorrotor.yim.ui.UPDATE_SELECTION_DIALOG";
        PlatformUI.getWorkbench().getHelpSystem().displayHelp( contextId );
      }
    } );
    gridData = new GridData( SWT.END,
                             SWT.CENTER,
                             false,
                             false );
    helpLink.setLayoutData( gridData );
  }

  /**
   * Creates a composite, displaying the current and new versions of YIM, the
   * platform and the distribution. Also creates checkboxes which enable the
   * user to decide which components to update. If an update of the
   * distribution is available, a table with the feature changes of the
   * distribution is created below the versions. The table is only created if
   * there is a distribution feature.
   */
  private void createVersionBlock( final Composite parent ) {
    String groupTitle = UpdateUITexts.updateSelectionDialog_grpVersions;
    Group group = createGroup( parent, groupTitle );
    // yim row
    createYIMRow( group );
    // platform row
    if( havePlatformArchive() ) {
      createPlatformRow( group );
    }
    // add distribution row
    if( !info.isYFESUpToDate() ) {
      createDistributionRow( group );
      // optionally display diff table
      if( haveDistributionFeature() ) {
        Composite featureComposite = createFeatureComposite( group );
        GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
        // Spans all four columns of the group, so the table sits on its own line below the version
        // rows.
        gridData.horizontalSpan = ( ( GridLayout )group.getLayout() ).numColumns;
        featureComposite.setLayoutData( gridData );
        parent.layout();
      }
    }
  }

  private Composite createFeatureComposite( final Composite parent ) {
    Composite result = new Composite( parent, SWT.NONE );
    result.setBackground( YIMUI.getBgColor() );
    FormLayout formLayout = new FormLayout();
    formLayout.marginHeight = TABLE_MARGIN_TOP;
    result.setLayout( formLayout );
    createFeatureTable( result );
    return result;
  }

  private void createYIMRow( final Composite parent ) {
    String name = UpdateUITexts.updateSelectionDialog_lblYIM;
    PluginVersionIdentifier vers;
    vers = KnowThyselfUtil.getCurrentVersion( "com.lorrotor.yim" );
    // A null new version leaves the new-version cell empty and keeps the row's labels out of bold;
    // see createLabels.
    final String newVersion = info.isYIMUpToDate()
                                                  ? null
                                                  : info.getLatestYIMVersion().toString();
    // Each row fills the group's four columns: the three labels from createLabels, then the
    // checkbox.
    createLabels( parent, name, vers.toString(), newVersion );
    yimCheckbox = new Button( parent, SWT.CHECK );
    yimCheckbox.setBackground( YIMUI.getBgColor() );
    // An up-to-date component gets a cleared, disabled checkbox, so it cannot be chosen.
    if( info.isYIMUpToDate() ) {
      yimCheckbox.setSelection( false );
      yimCheckbox.setEnabled( false );
    }
    yimCheckbox.addSelectionListener( new SelectionAdapter() {

      public void widgetSelected( final SelectionEvent event ) {
        // Keeps info in step with the checkbox and re-evaluates the OK button on every toggle.
        info.setUpdateYIM( yimCheckbox.getSelection() );
        updateOKButton();
      }
    } );
  }

  private void createPlatformRow( final Composite parent ) {
    String name = UpdateUITexts.updateSelectionDialog_lblPlatform;
    PluginVersionIdentifier vers;
    vers = KnowThyselfUtil.getCurrentVersion( "com.lorrotor.yim.ypa" );
    final String newVersion = info.isYPAUpToDate()
                                                  ? null
                                                  : info.getLatestYPAVersion().toString();
    // If no installed platform version is found, the current-version cell is left empty.
    createLabels( parent, name, vers != null ? vers.toString() : null, newVersion );
    ypaCheckbox = new Button( parent, SWT.CHECK );
    ypaCheckbox.setBackground( YIMUI.getBgColor() );
    if( info.isYPAUpToDate() ) {
      ypaCheckbox.setSelection( false );
      ypaCheckbox.setEnabled( false );
    }
    ypaCheckbox.addSelectionListener( new SelectionAdapter() {

      public void widgetSelected( final SelectionEvent event ) {
        info.setUpdateYPA( ypaCheckbox.getSelection() );
        updateOKButton();
      }
    } );
  }

  private void createDistributionRow( final Composite parent ) {
    String name = UpdateUITexts.updateSelectionDialog_lblDist;
    // A dash is shown when no distribution feature is installed.
    String currentVersion = "-";
    PluginVersionIdentifier vers;
    vers = KnowThyselfUtil.getCurrentVersion( "com.lorrotor.yim.yfes" );
    if( vers != null ) {
      currentVersion = vers.toString();
    }
    // createVersionBlock calls this method only when the distribution is out of date. So this
    // expression always takes the latest-version branch, and the disabled-checkbox branch below
    // does not run.
    final String newVersion = info.isYFESUpToDate()
                                                   ? null
                                                   : info.getLatestYFESVersion().toString();
    createLabels( parent, name, currentVersion, newVersion );
    yfesCheckbox = new Button( parent, SWT.CHECK );
    yfesCheckbox.setBackground( YIMUI.getBgColor() );
    if( info.isYFESUpToDate() ) {
      yfesCheckbox.setSelection( false );
      yfesCheckbox.setEnabled( false );
    }
    yfesCheckbox.addSelectionListener( new SelectionAdapter() {

      public void widgetSelected( final SelectionEvent event ) {
        info.setUpdateYFES( yfesCheckbox.getSelection() );
        updateOKButton();
      }
    } );
  }

  /**
   * Creates and fills a table to display the feature changes between the
   * current and the new version of the distribution.
   */
  private void createFeatureTable( final Composite parent ) {
    int tableStyle = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
                     | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
    Table table = new Table( parent, tableStyle );
    table.setLinesVisible( true );
    table.setHeaderVisible( true );
    TableViewer viewer = new TableViewer( table );
    viewer.setContentProvider( new ArrayContentProvider() );
    // FeatureDiffViewerConfig supplies the columns, providers, id sorting and input. It requires
    // the new table to have no columns yet.
    FeatureDiffViewerConfig.configure( viewer, info.getFeatureDiff() );
    TableUtil.makedStriped( table );
    TableUtil.packAll( table );
    int height = TableUtil.getHeight( table, 7 );
    int width = TableUtil.getWidth( table );
    // The natural width is capped at 500 pixels. The columns then get fixed widths of 250, 125 and
    // 125, which add up to that cap.
    if( width > 500 ) {
      width = 500;
      table.getColumn( 0 ).setWidth( 250 );
      table.getColumn( 1 ).setWidth( 125 );
      table.getColumn( 2 ).setWidth( 125 );
    }
    FormData formData = new FormData( width, height );
    formData.top = new FormAttachment( parent, TABLE_MARGIN_TOP );
    table.setLayoutData( formData );
  }

  private void createLabels( final Composite parent,
                             final String name,
                             final String currentVersion,
                             final String newVersion ) {
    Label lblName = new Label( parent, SWT.NONE );
    lblName.setText( name );
    lblName.setBackground( YIMUI.getInfoBgColor() );
    GridData gridData;
    // Each label takes spare horizontal space, so the three text columns share the group's width.
    gridData = new GridData( SWT.LEFT | SWT.FILL, -1, true, false );
    lblName.setLayoutData( gridData );
    Label lblCurrent = new Label( parent, SWT.NONE );
    // A null version is shown as empty text, because an SWT Label rejects null text.
    lblCurrent.setText( currentVersion != null ? currentVersion : "" );
    lblCurrent.setBackground( YIMUI.getInfoBgColor() );
    int hAlign = SWT.CENTER | SWT.FILL;
    gridData = new GridData( hAlign, -1, true, false );
    lblCurrent.setLayoutData( gridData );
    Label lblNew = new Label( parent, SWT.NONE );
    lblNew.setText( ( newVersion != null ) ? newVersion : "" );
    lblNew.setBackground( YIMUI.getInfoBgColor() );
    gridData = new GridData( SWT.LEFT | SWT.FILL, -1, true, false );
    lblNew.setLayoutData( gridData );
    if( newVersion != null ) { // highlight components with an available update
      makeBold( lblName );
      makeBold( lblCurrent );
      makeBold( lblNew );
    }
  }

  private Group createGroup( final Composite parent, final String text ) {
    Group result = new Group( parent, SWT.NONE );
    result.setBackground( YIMUI.getBgColor() );
    // Four columns hold the name, the current version, the new version and the checkbox, in the
    // order each row creates its widgets.
    GridLayout gridLayout = new GridLayout( 4, false );
    gridLayout.marginHeight = GROUP_MARGIN_HEIGHT;
    gridLayout.marginWidth = GROUP_MARGIN_WIDTH;
    result.setLayout( gridLayout );
    GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
    result.setLayoutData( gridData );
    result.setText( text );
    return result;
  }

  private void makeBold( final Control control ) {
    // The bold font is derived once from the first bolded control's font. Every later control gets
    // this same font, whatever its own original font was.
    if( boldLabelFont == null ) {
      Font initialFont = control.getFont();
      FontData[] fontData = initialFont.getFontData();
      for( int i = 0; i < fontData.length; i++ ) {
        // setStyle replaces the whole style with SWT.BOLD alone, so any italic style is dropped.
        fontData[ i ].setStyle( SWT.BOLD );
      }
      boldLabelFont = new Font( control.getDisplay(), fontData );
    }
    control.setFont( boldLabelFont );
  }

  //////////
  // Helping Methods

  final void updateOKButton() {
    // For example, with only the distribution checked this gives true; after unchecking it, all
    // three are false and OK is disabled.
    boolean enabled = info.doUpdateYIM() || info.doUpdateYFES()
                      || info.doUpdateYPA();
    getButton( IDialogConstants.OK_ID ).setEnabled( enabled );
  }

  /**
   * The result decides whether createVersionBlock shows the platform row and creates ypaCheckbox.
   */
  private boolean havePlatformArchive() {
    boolean result = false;
    try {
      result = MediumReader.findPlatformArchiveLocation().exists();
    } catch( Exception ex ) {
      // ignore this; we treat this as non-existent platform archive
    }
    return result;
  }

  private boolean haveDistributionFeature() {
    // A non-null installed version counts as the distribution feature being present, which is
    // required for the diff table.
    if( KnowThyselfUtil.getCurrentVersion( "com.lorrotor.yim.yfes" ) != null ) {
      return true;
    }
    return false;
  }

  private void registerHelpContext( final Control control ) {
    String contextId = "com.lorrotor.yim.ui.UPDATE_SELECTION_DIALOG";
    // Attaches the context to the dialog contents, so the help key opens the same help as the info
    // link.
    PlatformUI.getWorkbench().getHelpSystem().setHelp( control, contextId );
  }
}
