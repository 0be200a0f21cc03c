/*
 * Label provider for feature references. The text is the reference's name, and the icon shows
 * whether the feature is treated as contained and, if so, whether it is secondary.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeatureReference;

public class FeatureRefLP extends LabelProvider {

  @Override
  public Image getImage( final Object element ) {
    // Default icon first. It is replaced by the uncontained icon when the feature is not treated
    // as contained, or by the secondary icon when it is contained and secondary.
    Image result = UIImages.getImage( "OBJ_FEATURE_REF" );
    if( !treatAsContained( element ) ) {
      result = UIImages.getImage( "OBJ_UNCONTAINED_FEATURE_REF" );
    } else {
      if( isSecondaryFeature( element ) ) {
        result = UIImages.getImage( "OBJ_SECONDARY_FEATURE" );
      }
    }
    return result;
  }

  @Override
  public String getText( final Object element ) {
    String result = super.getText( element );
    if( element instanceof IFeatureReference ) {
      IFeatureReference ref = ( IFeatureReference )element;
      result = ref.getName();
    }
    return result;
  }

  private boolean isSecondaryFeature( final Object element ) {
    boolean result = false;
    if( element instanceof IFeatureReference ) {
      IFeatureReference reference = ( IFeatureReference )element;
      result = DependencyFinderUtil.isSecondaryFeature( reference );
    }
    return result;
  }

  /**
   * Shows a feature as uncontained only when both conditions hold: it is not contained, and the
   * subscription manager is in contained-only mode. Every other case is treated as contained.
   */
  private boolean treatAsContained( final Object element ) {
    IFeatureReference ref = ( IFeatureReference )element;
    if( !isContained( ref ) ) {
      SubscriptionManager sm = SubscriptionManager.getInstance();
      if( sm.isContainedOnly() ) {
        return false;
      }
    }
    return true;
  }

  /**
   * When the medium holds no feature with this id, the result stays true, so unknown features
   * count as contained.
   */
  private static boolean isContained( final IFeatureReference ref ) {
    String id = ModelUtil.getFeatureId( ref );
    IGroupedFeature feature = MediumReader.findFeature( id );
    boolean result = true;
    if( feature != null ) {
      result = feature.isContained(); 
    }
    return result;
  }
}
