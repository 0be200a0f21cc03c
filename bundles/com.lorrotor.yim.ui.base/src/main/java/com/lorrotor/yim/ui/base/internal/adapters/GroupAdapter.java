/*
 * Supplies tree viewer text, the shared folder icon, children and parent for groups. Children list
 * subgroups first, then profiles, so nested folders appear above a group's profiles.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of groups in TreeViewers.
 */
class GroupAdapter implements IWorkbenchAdapter {

  public Object[] getChildren( Object o ) {
    IGroup group = ( IGroup )o;
    IGroup[] groups = group.getGroups();
    ILorrotorProfile[] profiles = group.getProfiles();
    // For example, 2 subgroups and 3 profiles give an array of 5, with groups at indexes 0 and 1
    // and profiles at 2 to 4.
    int size = groups.length + profiles.length;
    Object[] result = new Object[ size ];
    System.arraycopy( groups, 0, result, 0, groups.length );
    System.arraycopy( profiles, 0, result, groups.length, profiles.length );
    return result;
  }

  public ImageDescriptor getImageDescriptor( Object object ) {
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    return sharedImages.getImageDescriptor( ISharedImages.IMG_OBJ_FOLDER );
  }

  public String getLabel( Object o ) {
    return ( ( IGroup )o ).getName();
  }

  /**
   * Unlike getChildren and getLabel, this checks the type before casting and returns null for any
   * other object.
   */
  public Object getParent( Object o ) {
    Object result = null;
    if( o instanceof IGroup ) {
      result = ( ( IGroup )o ).getParent();
    }
    return result;
  }

}
