/*
 * Labels each row of the configuration table with the property key as its text and one shared
 * server image.
 */
package com.lorrotor.yim.provisioning.sonar.internal;

import com.lorrotor.yim.ui.base.UIImages;

import java.util.Map;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public class SonarLabelProvider extends BaseLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		return UIImages.getImage("SERVER");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public String getText(Object element) {
		// Elements are Map.Entry objects from SonarContentProvider; only the key is shown, the
		// value is not.
		Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
		return entry.getKey();
	}
	
	


}
