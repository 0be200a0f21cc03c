/*
 * Prepares a JFace TableViewer to show feature diff entries in three columns: id, old version and
 * new version. configure checks that the table has no columns yet, then adds the columns and
 * installs an array content provider and the label provider. It then sorts the entries by id in
 * place and sets them as input. The label provider maps column indexes 0, 1 and 2 to an entry's
 * id, old version and new version.
 */
package com.lorrotor.yim.ui.internal.update.dialog;

import com.lorrotor.yim.core.util.FeatureDiffEntry;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;
import com.lorrotor.yim.ui.internal.util.TableUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public final class FeatureDiffViewerConfig {

  // methods
  // ////////

  /**
   * Configures the specified TableViewer. Sets up and fills columns and
   * providers.
   */
  public static void configure( final TableViewer viewer,
                                final FeatureDiffEntry[] values ) {
    if( viewer == null || values == null ) {
      throw new IllegalArgumentException( "argument is null" );
    }
    checkViewer( viewer );
    configureViewer( viewer );
    // Sorts the caller's array in place, so the caller also sees it reordered. The viewer shows
    // elements in array order because no viewer sorter is set.
    Arrays.sort( values, new FeatureDiffEntryComparator() );
    viewer.setInput( values );
    // With no entries the table is hidden rather than shown with only its headers.
    viewer.getTable().setVisible( values.length > 0 );
  }

  private static void configureViewer( final TableViewer viewer ) {
    createColumns( viewer.getTable() );
    viewer.setContentProvider( new ArrayContentProvider() );
    viewer.setLabelProvider( new ColumnLabelProvider() );
  }

  private static void createColumns( final Table table ) {
    // The caption order must match the column indexes 0, 1 and 2 that
    // ColumnLabelProvider.getColumnText handles.
    String[] captions = { UpdateUITexts.featureDiff_idColumn,
                         UpdateUITexts.featureDiff_oldColumn,
                         UpdateUITexts.featureDiff_newColumns };
    TableUtil.addColumns( table, captions );
  }

  private static void checkViewer( final TableViewer viewer ) {
    if( viewer == null ) {
      throw new IllegalArgumentException( "tableViewer is null" );
    }
    if( viewer.getTable() == null ) {
      String msg = "table in viewer is null";
      throw new IllegalArgumentException( msg );
    }
    // Rejects any table that already has columns, such as one passed to configure a second time,
    // which would otherwise get a second set of columns.
    if( viewer.getTable().getColumnCount() != 0 ) {
      String msg = "table in viewer already contains columns";
      throw new IllegalArgumentException( msg );
    }
  }

  // helping classes
  // ////////////////

  private static final class ColumnLabelProvider
      implements
        ITableLabelProvider
  {

    // methods
    // ////////

    public Image getColumnImage( Object element, int columnIndex ) {
      return null;
    }

    /**
     * Any index other than 0, 1 or 2 throws, so the table must not gain columns beyond the three
     * made by createColumns.
     */
    public String getColumnText( Object element, int columnIndex ) {
      String result = null;
      switch( columnIndex ) {
        case 0:
          result = ( ( FeatureDiffEntry )element ).getId();
          break;
        case 1:
          result = ( ( FeatureDiffEntry )element ).getOldVersion();
          break;
        case 2:
          result = ( ( FeatureDiffEntry )element ).getNewVersion();
          break;
        default:
          String msg = new StringBuffer( "columnIndex=" )
            .append( String.valueOf( columnIndex ) ).toString();
          throw new IllegalArgumentException( msg );
      }
      return result;
    }

    public void addListener( ILabelProviderListener listener ) {
      // this label provider does not publish any events; so there is no need
      // to track listeners
    }

    public void dispose() {
      // nothing to dispose
    }

    public boolean isLabelProperty( Object element, String property ) {
      return false;
    }

    public void removeListener( ILabelProviderListener listener ) {
      // this label provider does not publish any events; so there is no need
      // to track listeners
    }
  }

  private static final class FeatureDiffEntryComparator
      implements
        Comparator,
        Serializable
  {
    
    public static final long serialVersionUID = 1L;

    /**
     * Uses String.compareTo, so the order is case-sensitive and lexicographic: for example "B"
     * sorts before "a", and entries with equal ids compare as 0.
     */
    public int compare( final Object o1, final Object o2 ) {
      FeatureDiffEntry entry1 = ( FeatureDiffEntry )o1;
      FeatureDiffEntry entry2 = ( FeatureDiffEntry )o2;
      int result = entry1.getId().compareTo( entry2.getId() );
      return result;
    }
  }

  private FeatureDiffViewerConfig() {
    // prevent instantiation
  }
}
