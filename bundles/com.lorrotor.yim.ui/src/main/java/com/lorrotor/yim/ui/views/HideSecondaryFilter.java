/*
 * Viewer filter that removes feature references the dependency finder marks as secondary; every
 * other element passes.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.util.DependencyFinderUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.update.core.IFeatureReference;

/**
 * Filter that hides secondary features.
 */
public class HideSecondaryFilter extends ViewerFilter {

  public HideSecondaryFilter() {
    super();
  }

  public boolean select( final Viewer viewer,
                         final Object parentElement,
                         final Object element ) {
    // Elements that are not feature references are always kept.
    boolean result = true;
    if( element instanceof IFeatureReference ) {
      IFeatureReference reference = ( IFeatureReference )element;
      result = !DependencyFinderUtil.isSecondaryFeature( reference );
    }
    return result;
  }
}
