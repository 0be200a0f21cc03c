/*
 * Supplies tree content for the medium explorer from the distribution and site that MediumReader
 * reads on each call. Top-level elements are the distribution's groups plus one UnmanagedGroup,
 * and a group's children are its subgroups followed by the site feature references that match its
 * feature ids. Every array handed out is recorded in parentsMap against the element it was
 * requested for, so getParent can answer from it. For a feature reference not yet recorded,
 * getParent searches the distribution's groups depth-first instead. The map is cleared on input
 * change and on dispose.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.YIMUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.VersionedIdentifier;

public class MediumExplorerCP implements ITreeContentProvider {


  /**
   * Maps each element handed out to the element it was listed under; a later listing of the same
   * element overwrites its entry, so an element shown under two parents resolves to the last one
   * asked for.
   */
  private Map parentsMap = new HashMap();
  
  
  public void dispose() {
    parentsMap.clear();
  }

  public Object[] getChildren( final Object parentElement ) {
    List list = new ArrayList();
    if( parentElement instanceof IGroup ) {
      IGroup group = ( IGroup )parentElement;
      list.addAll( Arrays.asList( group.getGroups() ) );
      addFeatureRefs( list, group.getFeatureIds() );
    }
    // Any parent that is not a group yields an empty array, which hasChildren reports as a leaf.
    return mapAndConvert( parentElement, list );
  }

  public Object[] getElements( final Object inputElement ) {
    List list = new ArrayList();
    // The viewer's input is not consulted for content; the distribution is read again on every
    // call, and a null distribution yields no elements at all.
    IDistribution dist = MediumReader.readDistribution();
    if( dist != null ) {
      list.addAll( Arrays.asList( dist.getGroups() ) );
      // A new UnmanagedGroup is created on every call, and its parent is recorded as inputElement.
      list.add( new UnmanagedGroup( dist ) );
    }
    return mapAndConvert( inputElement, list );
  }

  public Object getParent( final Object element ) {
    Object result = parentsMap.get( element );
    if( result == null && element instanceof IFeatureReference ) {
      // The fallback returns the first group in depth-first order that lists the feature's id,
      // which can differ from the group it was shown under when the id appears in several groups.
      result = searchFor( ( IFeatureReference )element );
    }
    return result;
  }

  public boolean hasChildren( final Object element ) {
    // Building the full child list here reads the site for groups and also records those children
    // in parentsMap.
    if( getChildren( element ).length > 0 ) {
      return true;
    }
    return false;
  }

  public void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput ) {
    parentsMap.clear();
  }

  
  /**
   * For each requested id in order, appends only the first site reference whose identifier
   * matches, and skips ids with no match. For example, ids {a, b} against refs [b, a, a] add the a
   * at index 1, then the b at index 0.
   */
  private void addFeatureRefs( final List list, final String[] featureIds ) {
    ISite site = MediumReader.readSite();
    if( site != null ) {
      IFeatureReference[] featureRefs = site.getFeatureReferences();
      for( int i = 0; i < featureIds.length; i++ ) {
        boolean found = false;
        for( int j = 0; !found && j < featureRefs.length; j++ ) {
          try {
            VersionedIdentifier vi = featureRefs[ j ].getVersionedIdentifier();
            String refId = vi.getIdentifier();
            if( refId.equals( featureIds[ i ] ) ) {
              list.add( featureRefs[ j ] );
              found = true;
            }
          } catch( CoreException ex ) {
            // A reference whose identifier cannot be read is logged and skipped, and the scan
            // continues with the next reference.
            YIMUI.log( "Unexpected problem.", ex );
          }
        }
      }
    }
  }

  private Object[] mapAndConvert( final Object parent, final List list ) {
    Object[] result = list.toArray();
    mapParents( parent, result );
    return result;
  }
  
  private void mapParents( final Object parent, final Object[] elems ) {
    for( int i = 0; i < elems.length; i++ ) {
      parentsMap.put( elems[ i ], parent );
    }
  }

  private IGroup searchFor( final IFeatureReference featureRef ) {
    IGroup result = null;
    try {
      String featureId = featureRef.getVersionedIdentifier().getIdentifier();
      IDistribution dist = MediumReader.readDistribution();
      if( dist != null ) {
        IGroup[] groups = dist.getGroups();
        for( int i = 0; i < groups.length && result == null; i++ ) {
          result = searchFor( featureId, groups[ i ] );
        }
      }
    } catch( CoreException cex ) {
      YIMUI.log( "Unexpected problem.", cex );
    }
    return result;
  }

  /**
   * Checks the group's own ids before descending, so a group wins over its subgroups, and earlier
   * subgroups win over later ones.
   */
  private IGroup searchFor( final String featureId, final IGroup group ) {
    IGroup result = null;
    String[] featureIds = group.getFeatureIds();
    for( int i = 0; i < featureIds.length && result == null; i++ ) {
      // Once a match is set, the loop condition ends the scan, so a later non-matching id cannot
      // reset it to null.
      result = featureId.equals( featureIds[ i ] )
             ? group
             : null;
    }
    if( result == null ) {
      IGroup[] subGroups = group.getGroups();
      for( int i = 0; i < subGroups.length && result == null; i++ ) {
        result = searchFor( featureId, subGroups[ i ] );
      }
    }
    return result;
  }

}
