/*
 * Supplies tree viewer text, a fixed icon and children for dependencies groups; children are the
 * group's components, and getParent always returns null.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.internal.views.schedule.DependenciesGroup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of dependencies groups in TreeViewers.
 */
class DependenciesGroupAdapter implements IWorkbenchAdapter {

  public Object[] getChildren( Object o ) {
    // The cast relies on the factory handing this adapter out only for DependenciesGroup objects.
    DependenciesGroup group = ( DependenciesGroup ) o;
    return group.getComponents();
  }

  public ImageDescriptor getImageDescriptor( Object object ) {
    return UIImages.getImageDescriptor( "OBJ_DEPENDENCIES" );
  }

  public String getLabel( Object o ) {
    return ( ( DependenciesGroup )o ).getName();
  }

  public Object getParent( Object o ) {
    return null;
  }

}
