package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.core.util.MediumReader;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.update.core.ISite;

/**
 * Flat content for the medium explorer: every feature reference of the medium's site on the top
 * level, without groups. The input is ignored, as in MediumExplorerCP; the order comes from the
 * sorter the explorer sets for the flat view.
 */
public class MediumExplorerFlatCP implements ITreeContentProvider {


  public void dispose() {
  }

  public Object[] getChildren( final Object parentElement ) {
    // Feature references are leaves in the flat view.
    return new Object[ 0 ];
  }

  public Object[] getElements( final Object inputElement ) {
    Object[] result = new Object[ 0 ];
    // The site is reread on every call. A null site gives an empty tree.
    ISite site = MediumReader.readSite();
    if( site != null ) {
      result = site.getFeatureReferences();
    }
    return result;
  }

  public Object getParent( final Object element ) {
    // Every element sits on the top level.
    return null;
  }

  public boolean hasChildren( final Object element ) {
    return false;
  }

  public void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput ) {
  }

}
