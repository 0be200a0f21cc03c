/*
 * Supplies tree viewer content for profiles. Children are the components resolved from the
 * profile's component ids against the current slice. The icon shows whether the profile is open
 * and whether it has configurations. The operation manager, slice and monsoon lookups are
 * protected methods, so a subclass can supply other sources.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIImages;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presentation of scenarios in TreeViewers.
 */
public class ProfileAdapter implements IWorkbenchAdapter {

  public Object[] getChildren(final Object o) {
    final List<String> components = ((ILorrotorProfile) o).getComponentIDs();
    final IOperationManager oma = getOperationManager();
    final ISlice slice = getSlice(oma);
    final IMonsoon monsoon = getMonsoon(oma);
    // The returned order follows the set's iteration, not the order of the component ids.
    final Set<IMonsoonComponent> result = monsoon.resolveSliceItems(slice, components);
    return result.toArray();
  }

  protected IOperationManager getOperationManager() {
    return YimPlugin.getOperationManager();
  }

  protected ISlice getSlice(final IOperationManager oma) {
    final ISlice slice = oma.getSlice();
    return slice;
  }

  protected IMonsoon getMonsoon(final IOperationManager oma) {
    return oma.getMonsoon();
  }

  public ImageDescriptor getImageDescriptor(final Object object) {
    final ILorrotorProfile scenario = (ILorrotorProfile) object;
    final LorrotorProfile.Type type = scenario.getType();
    // Icon choice: open and customized gives the customized shared icon, customized alone the
    // customized icon, open alone the shared icon, and neither the plain profile icon.
    final boolean isOpen = type == LorrotorProfile.Type.OPEN;
    final boolean isCustom = !scenario.getConfigurations().isEmpty();
    String key = "OBJ_PROFILE";
    if (isCustom && isOpen) {
      key = "OBJ_PROFILE_CUSTOMIZED_SH";
    } else if (isCustom) {
      key = "OBJ_PROFILE_CUSTOMIZED";
    } else if (isOpen) {
      key = "OBJ_PROFILE_SHARED";
    }
    return UIImages.getImageDescriptor(key);
  }

  public String getLabel(final Object o) {
    return ((ILorrotorProfile) o).getName();
  }

  public Object getParent(final Object o) {
    return null;
  }
}
