/*
 * Builds the top level and children of a tree whose input is a slice. The top level is an optional
 * managed-profiles node followed by the slice's categories, both read from the operation manager's
 * monsoon. Children of profile nodes come from a profiles content provider, and other nodes go to
 * a base workbench content provider. Whether a node has children is answered here for slices,
 * categories and components.
 */
package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfilesContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class MonsoonContentProvider implements ITreeContentProvider {

  private ITreeContentProvider profilesCP = new ProfilesContentProvider();

  private ITreeContentProvider workbenchCP = new BaseWorkbenchContentProvider();

  public Object[] getChildren(final Object parent) {
    // The public-profiles constant is matched by identity, and any ConfigurationProvider instance
    // is routed the same way.
    if (parent == ConfigurationProvider.PUBLIC_PROFILES || parent instanceof ConfigurationProvider) {
      return profilesCP.getChildren(parent);
    }
    else {
      return workbenchCP.getChildren(parent);
    }
  }

  public Object[] getElements(final Object inputElement) {
    List<Object> result = new ArrayList<Object>();
    ILorrotorConfiguration configuration;
    try {
      configuration = getMonsoon().getConfiguration();
    }
    catch (OfflineException e) {
      return new Object[0];
    }
    List<String> managedProfileIds = configuration.getManagedProfileIds();
    boolean haveManagedProfiles = !managedProfileIds.isEmpty();
    // The managed-profiles node is added only when the configuration lists at least one managed
    // profile id.
    if (haveManagedProfiles) {
      result.add(ConfigurationProvider.MANAGED_PROFILES);
    }
    // For an input that is not a slice, the result holds at most the managed-profiles node.
    if (inputElement instanceof ISlice) {
      Collection<IMonsoonCategory> items =
          getMonsoon().getSliceCategories((ISlice) inputElement);
      result.addAll(items);
    }
    return result.toArray();
  }

  public Object getParent(final Object element) {
    return workbenchCP.getParent(element);
  }

  public boolean hasChildren(final Object element) {
    // The monsoon is queried on every call, so a slice counts as expandable only while it
    // currently has one or more categories.
    if (element instanceof ISlice) {
      IMonsoon monsoon = getMonsoon();
      Collection<IMonsoonCategory> sliceItems = monsoon.getSliceCategories((ISlice) element);
      if (sliceItems.size() > 0) {
        return true;
      }
      else {
        return false;
      }
    }
    else if (element instanceof IMonsoonCategory) {
      IMonsoonCategory category = (IMonsoonCategory) element;
      return category.hasChildren();
    }
    else if (element instanceof IMonsoonComponent) {
      // Components are always leaves.
      return false;
    }
    else if (element == ConfigurationProvider.PUBLIC_PROFILES) {
      return profilesCP.hasChildren(element);
    }
    else {
      return workbenchCP.hasChildren(element);
    }
  }

  private IMonsoon getMonsoon() {
    return YimPlugin.getOperationManager().getMonsoon();
  }

  /**
   * Both delegates were created by this provider, so both are disposed here.
   */
  public void dispose() {
    workbenchCP.dispose();
    profilesCP.dispose();
  }

  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    workbenchCP.inputChanged(viewer, oldInput, newInput);
  }

}
