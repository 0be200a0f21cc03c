/*
 * Presents a category as a folder node in a workbench tree, taking its children from the
 * category's item set and its parent from the category. getChildren and getLabel cast without a
 * check, so they need an IMonsoonCategory. getParent returns null for any other object.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonItem;

import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for slice categories.
 */
class SliceCategoryAdapter implements IWorkbenchAdapter {

	@Override
	public Object[] getChildren(Object o) {
		IMonsoonCategory category = (IMonsoonCategory) o;
		Set<IMonsoonItem> children = category.getChildren();
		// The array follows the Set's iteration order, which nothing here fixes, so the order of
		// children is not guaranteed.
		return children.toArray();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		return sharedImages.getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
	}

	@Override
	public String getLabel(Object o) {
		return ((IMonsoonCategory) o).getDisplayName();
	}

	@Override
	public Object getParent(Object o) {
		Object result = null;
		if (o instanceof IMonsoonCategory) {
			result = ((IMonsoonCategory) o).getParent();
		}
		return result;
	}

}
