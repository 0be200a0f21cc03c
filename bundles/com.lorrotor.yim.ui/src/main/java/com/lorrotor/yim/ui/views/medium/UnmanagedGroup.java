/*
 * Synthetic group that lists the site features no group of the distribution names, at any depth.
 * Each getFeatureIds call reads all site references again, removes those whose identifiers appear
 * anywhere in the distribution's group tree, and returns the remaining identifiers in site order.
 * It has no subgroups, and getGroupedFeatures throws.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

class UnmanagedGroup implements IGroup {


  /**
   * Distribution whose group tree defines which features are managed. It is fixed at construction,
   * while the site is reread on every query.
   */
  private final IDistribution dist;


  UnmanagedGroup( final IDistribution dist ) {
    this.dist = dist;
  }

  public String getDescription() {
    return UITexts.unmanagedGroup_description;
  }

  public String[] getFeatureIds() {
    return findUnmanagedFeatureIds();
  }

  public IGroup[] getGroups() {
    return new IGroup[ 0 ];
  }

  public String getId() {
    return "com.lorrotor.yim.groups.unmanaged";
  }

  public String getName() {
    return UITexts.unmanagedGroup_name;
  }

  public IGroupedFeature[] getGroupedFeatures() {
    // Callers must not ask this group for grouped features; the call always throws.
    throw new IllegalStateException( "Operation not supported" );
  }

  
  private String[] findUnmanagedFeatureIds() {
    List featureRefs = getAllFeatureRefs();
    removeManaged( featureRefs );
    return getIds( featureRefs );
  }

  /**
   * When an identifier cannot be read, that slot stays null, but the array length still matches
   * the list. For example, three refs whose second fails give {a, null, c}.
   */
  private String[] getIds( final List featureRefs ) {
    String[] result = new String[ featureRefs.size() ];
    for( int i = 0; i < result.length; i++ ) {
      IFeatureReference ref = ( IFeatureReference )featureRefs.get( i );
      try {
        result[ i ] = ref.getVersionedIdentifier().getIdentifier();
      } catch( CoreException ex ) {
        YIMUI.log( "Unexpected problem.", ex );
      }
    }
    return result;
  }

  /**
   * Walks every top-level group and its whole subtree; an id listed in several groups just
   * triggers another scan that finds nothing left to remove.
   */
  private void removeManaged( final List featureRefs ) {
    IGroup[] groups = dist.getGroups();
    for( int i = 0; i < groups.length; i++ ) {
      removeManagedRec( featureRefs, groups[ i ] );
    }
  }

  private void removeManagedRec( final List featureRefs, final IGroup group ) {
    String[] managed = group.getFeatureIds();
    for( int i = 0; i < managed.length; i++ ) {
      removeFeatureReference( featureRefs, managed[ i ] );
    }
    IGroup[] groups = group.getGroups();
    for( int i = 0; i < groups.length; i++ ) {
      removeManagedRec( featureRefs, groups[ i ] );
    }
  }

  /**
   * Removes every reference with the id, not only the first. For [a, a, b] and id a: index 0 is
   * removed giving [a, b], i returns to 0, that a is removed giving [b], then b does not match.
   */
  private void removeFeatureReference( final List featureRefs,
                                       final String featureId )
  {
    for( int i = 0; i < featureRefs.size(); i++ ) {
      IFeatureReference ref = ( IFeatureReference )featureRefs.get( i );
      try {
        String id = ref.getVersionedIdentifier().getIdentifier();
        if( id.equals( featureId ) ) {
          featureRefs.remove( i );
          // stay on this index, the next element has moved into it
          i--;
        }
      } catch( CoreException ex ) {
        // A reference whose identifier cannot be read stays in the list and so counts as
        // unmanaged.
        YIMUI.log( "Unexpected problem.", ex );
      }
    }
  }

  /**
   * Returns a new, mutable list, so the removals above never touch the site's array; a null site
   * gives an empty list.
   */
  private List getAllFeatureRefs() {
    ISite site = MediumReader.readSite();
    List result = new ArrayList();
    if( site != null ) {
      Object[] all = site.getFeatureReferences();
      for( int i = 0; i < all.length; i++ ) {
        result.add( all[ i ] );
      }
    }
    return result;
  }

}
