/*
 * Supplies the three columns of the preview table. Column 0 shows the server icon for any element,
 * column 1 the item's label and column 2 its URL. Elements that are not MylynBuildItem, and any
 * other column index, yield an empty string or no image.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal;

import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class MylynLabelProvider 
	extends LabelProvider
	implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		Image result = null;
		switch (columnIndex) {
			case 0:
				result = UIImages.getImage("SERVER");
				break;
		}
		return result;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = "";
		if ( element instanceof MylynBuildItem ) {
			MylynBuildItem item = (MylynBuildItem) element;
			switch (columnIndex) {
				case 1:
					result = item.getLabel();
					break;
				case 2:
					result = item.getUrl();
					break;
			}
		}
		return result;
	}
}
