/*
 * Supplies tree viewer content for the managed profiles node. It loads each profile listed in the
 * configuration's managed profile ids from the user data database. The array is cached on the
 * first call that gets a configuration and is reused for every later call and node, so later
 * configuration changes are not seen through this instance.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.MonsoonResult;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of managed profiles nodes in TreeViewers.
 */
class ManagedProfilesAdapter implements IWorkbenchAdapter {

  /**
   * Cache filled by the first getChildren that gets a configuration; null until then.
   */
  private ILorrotorProfile[] managedProfiles;

  public Object[] getChildren( Object o ) {
    if (managedProfiles == null) {
      List<ILorrotorProfile> result = new ArrayList<ILorrotorProfile>();
      IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
      ILorrotorConfiguration configuration;
      try {
        configuration = monsoon.getConfiguration();
      } catch( OfflineException e ) {
        // When offline the cache stays null, so the next call tries again.
        return new Object[0];
      }
      List<String> managedProfileIds = configuration.getManagedProfileIds();
      for( String profileId : managedProfileIds ) {
        try {
          MonsoonResult<LorrotorProfile> response = monsoon.findDocument( LorrotorProfile.class, 
                                                                       profileId,
                                                                       Monsoon.StandardDB.USERDATA.getMonsoonDatabase() );
          // Ids with no matching document are skipped without logging.
          if( response.found() ) {
            ILorrotorProfile profile
              = ( ILorrotorProfile )response.getResult();
            result.add( profile );
          }
        } catch ( MonsoonException exc ) {
          // A failed lookup is logged and skipped; the remaining ids still load, and the partial
          // result is cached.
          YimPlugin.log( "Could not access managed profile " + profileId, exc );
        }
      }
      managedProfiles = result.toArray( new ILorrotorProfile[ result.size() ] );
    }
    return managedProfiles;
  }

  public ImageDescriptor getImageDescriptor( Object object ) {
    return UIImages.getImageDescriptor( "OBJ_PUBLIC_PROFILES" );
  }

  public String getLabel( Object object ) {
    return "Managed Profiles";
  }

  public Object getParent( Object object ) {
    return null;
  }
}
