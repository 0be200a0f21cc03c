/*
 * Shows a referenced component as a leaf node. Its icon separates secondary features from other
 * references, and its label is the id or the name depending on a setting read from
 * ModelAdapterFactory. Objects that are not components get the fallback icon key and their
 * toString label.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.yim.core.util.SecondaryFeatureUtil;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for slice components, ie referenced features.
 */
class SliceComponentAdapter implements IWorkbenchAdapter {

	private final Object[] NO_CHILDREN = new Object[0];

	@Override
	public Object[] getChildren(Object o) {
		return NO_CHILDREN;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		// Fallback key, kept when the object is not an IMonsoonComponent.
		String key = "FEATURE_NOT_IN_DISTRIBUTION";
		if (object instanceof IMonsoonComponent) {
			IMonsoonComponent component = (IMonsoonComponent) object;
			// The component id chooses the icon: a secondary feature id gives
			// OBJ_SECONDARY_FEATURE, and any other id gives OBJ_FEATURE_REF.
			key = SecondaryFeatureUtil.isSecondaryFeature(component.getId()) ? "OBJ_SECONDARY_FEATURE" : "OBJ_FEATURE_REF";
		}
		return UIImages.getImageDescriptor(key);
	}

	@Override
	public String getLabel(Object o) {
		String result = o.toString();
		if (o instanceof IMonsoonComponent) {
			IMonsoonComponent component = (IMonsoonComponent) o;
			result = component.getId();
			// The id is set first and replaced by the name when showFeatureId() is false. The
			// setting is read on every label request, so a change applies to the next refresh.
			if (!ModelAdapterFactory.showFeatureId()) {
				result = component.getName();
			}
		}
		return result;
	}

	@Override
	public Object getParent(Object o) {
		Object result = null;
		if (o instanceof IMonsoonComponent) {
			result = ((IMonsoonComponent) o).getParent();
		}
		return result;
	}

}
