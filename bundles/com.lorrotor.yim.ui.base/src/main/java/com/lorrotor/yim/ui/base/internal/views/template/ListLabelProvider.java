package com.lorrotor.yim.ui.base.internal.views.template;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of a ListFolder's tree: each ListItem's text and image.
 */
class ListLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return ((ListItem) element).getText();
	}

	public Image getImage(Object element) {
		return ((ListItem) element).getImage();
	}
}
