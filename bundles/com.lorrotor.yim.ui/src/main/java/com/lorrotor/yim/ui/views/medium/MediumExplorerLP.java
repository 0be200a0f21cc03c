/*
 * Chooses icons for the medium explorer tree. Groups get the platform folder image, and feature
 * references get one of five images chosen from containment, install state on the target, version
 * currency and whether the feature is secondary. Any other element gets a null image.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.ContainmentManager;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.views.YIMLabelProvider;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeatureReference;

class MediumExplorerLP extends YIMLabelProvider {


  public Image getImage( final Object element ) {
    Image result = null;
    if( element instanceof IFeatureReference ) {
      IFeatureReference ref = ( IFeatureReference )element;
      result = getFeatureImage( ref );
    } else if( element instanceof IGroup ) {
      result = UIImages.getPlatformImage( "IMG_OBJ_FOLDER" );
    }
    return result;
  }
  
  /**
   * Precedence: a reference not treated as contained always gets the uncontained image. A
   * contained, installed feature is shown as installed or updatable, depending on isUpToDate with
   * its version. A contained feature that is not installed is shown as secondary or as a plain
   * reference.
   */
  private Image getFeatureImage( final IFeatureReference ref ) {
    String key;
    String id = ModelUtil.getFeatureId( ref );
    if( ContainmentManager.treatAsContained( ref ) ) {
      TargetAnalyzer targetAnalyzer = TargetAnalyzer.getInstance();
      boolean installed = targetAnalyzer.isInstalled( id );
      if( installed ) {
        // The version is read only for installed features, because only they are compared against
        // the target.
        PluginVersionIdentifier version = ModelUtil.getFeatureVersion( ref );
        boolean upToDate = targetAnalyzer.isUpToDate( id, version );
        key = upToDate
            ? "OBJ_INSTALLED_FEATURE"
            : "OBJ_UPDATABLE_FEATURE";
      } else {
        if( DependencyFinderUtil.isSecondaryFeature( ref ) ) {
          key = "OBJ_SECONDARY_FEATURE";
        } else {
          key = "OBJ_FEATURE_REF";
        }
      }
    } else {
      key = "OBJ_UNCONTAINED_FEATURE_REF";
    }
    return UIImages.getImage( key );
  }
  
}
