/*
 * Supplies tree viewer content for the my profiles node. When logged in, the children are the
 * user's profiles grouped through ProfileUtil; otherwise the only child is the login hint. The
 * myGroups map is passed to ProfileUtil on every call and kept across calls.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfileUtil;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfilesContentProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of my profiles nodes in TreeViewers.
 */
class MyProfilesAdapter implements IWorkbenchAdapter {

  /**
   * Raw map handed to ProfileUtil.groupProfiles on each call; ProfileUtil decides what it stores.
   */
  private final Map myGroups = new HashMap();

  public Object[] getChildren( Object o ) {
    Object[] result = new Object[ 0 ];
    ILoginManager loginManager = YimPlugin.getLoginManager();
    IProfileManager profileManager = YimPlugin.getProfileManager();
    if( loginManager.isLoggedIn() ) {
      ILorrotorProfile[] profiles = profileManager.getMyProfiles();
      result = ProfileUtil.groupProfiles( profiles, myGroups );
    } else {
      // The hint is shown through its own adapter, which the factory picks by reference.
      result = new Object[]{ ProfilesContentProvider.LOGIN_HINT };
    }
    return result;
  }

  public ImageDescriptor getImageDescriptor( Object object ) {
    return UIImages.getImageDescriptor( "OBJ_MY_PROFILES" );
  }

  public String getLabel( Object object ) {
    return UITexts.profilesContentProvider_myProfiles;
  }

  public Object getParent( Object object ) {
    return null;
  }

}
