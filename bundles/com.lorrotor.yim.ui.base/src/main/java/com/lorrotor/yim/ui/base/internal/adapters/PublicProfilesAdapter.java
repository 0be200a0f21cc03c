/*
 * Supplies tree viewer content for the public profiles node. Each call fetches the public profiles
 * from the profile manager and groups them through ProfileUtil with the publicGroups map, which
 * persists across calls. Label and icon are fixed, and getParent always returns null.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfileUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of public profiles nodes in TreeViewers.
 */
class PublicProfilesAdapter implements IWorkbenchAdapter {

  /**
   * Raw map reused by ProfileUtil.groupProfiles across calls for this adapter.
   */
  private final Map publicGroups = new HashMap();

  public Object[] getChildren( Object o ) {
    ILorrotorProfile[] profiles = YimPlugin.getProfileManager().getPublicProfiles();
    return ProfileUtil.groupProfiles( profiles, publicGroups );
  }

  public ImageDescriptor getImageDescriptor( Object object ) {
    return UIImages.getImageDescriptor( "OBJ_PUBLIC_PROFILES" );
  }

  public String getLabel( Object object ) {
    return UITexts.profilesContentProvider_publicProfiles;
  }

  public Object getParent( Object object ) {
    return null;
  }

}
