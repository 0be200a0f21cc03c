package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.uilib.Selections;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.util.AbstractDragSourceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This class describes a drag source that initiates a DND operation of
 * installables and profiles taken from the current selection.
 */
public final class ComponentsViewDragSourceListener extends AbstractDragSourceListener {

  private final TreeViewer viewer;

  public ComponentsViewDragSourceListener(final TreeViewer viewer) {
    super(viewer);
    this.viewer = viewer;
  }

  /**
   * Filter all installables from the specified selection that are not
   * excluded by the specified viewer's filters, followed by all selected
   * profiles.
   * 
   * @param sel a non-<code>null</code> selection
   * @param viewer a non-<code>null</code> viewer
   * @return the filtered selection
   */
  public static Object[] filter(final ISelection sel, final TreeViewer viewer)
      throws CoreException {
    List<Object> result = new ArrayList<Object>();

    ILorrotorInstallable[] installables = getInstallables(sel);
    for (int i = 0; i < installables.length; i++) {
      ILorrotorInstallable i1 = installables[i];
      if (!isExcluded(i1, viewer)) {
        result.add(i1);
      }
    }

    result.addAll(getAllProfilesFromSelection(sel));
    return result.toArray();
  }

  /**
   * Collect all profiles from the selection, unchecked.
   * 
   * @param sel the selection to collect the profiles from
   * @return selection with only profiles
   */
  private static List<ILorrotorProfile> getAllProfilesFromSelection(final ISelection sel) {
    List<ILorrotorProfile> result = new ArrayList<ILorrotorProfile>();
    if (sel instanceof IStructuredSelection) {
      IStructuredSelection ssel = (IStructuredSelection) sel;
      Object[] array = ssel.toArray();
      for (int i = 0; i < array.length; i++) {
        Object element = array[i];
        if (element instanceof ILorrotorProfile) {
          result.add((ILorrotorProfile) element);
        }
      }
    }
    return Collections.unmodifiableList(result);
  }

  private static ILorrotorInstallable[] getInstallables(final ISelection sel) throws CoreException {
    return Selections.getSelectedOfType(sel, ILorrotorInstallable.class).toArray(
        new ILorrotorInstallable[0]);
  }

  public static boolean isExcluded(final ILorrotorInstallable installable, final TreeViewer viewer)
      throws CoreException {
    boolean result = false;
    ViewerFilter[] filters = viewer.getFilters();
    for (int i = 0; !result && i < filters.length; i++) {
      ViewerFilter filter = filters[i];
      result = !filter.select(viewer, new Object(), installable);
    }
    return result;
  }

  /**
   * Checks the current selection whether it may be dragged and returns the
   * valid elements.
   * 
   * @param selection a non-<code>null</code> selection
   * @return the draggable elements
   * @see AbstractDragSourceListener#getElements(ISelection)
   */
  @Override
  public Object[] getElements(final ISelection selection) {
    Object[] result;
    try {
      result = filter(selection, viewer);
    }
    catch (CoreException cex) {
      result = new Object[0];
      UIPlugin.log(cex.getMessage(), cex);
    }
    return result;
  }

}
