/*
 * Feeds a JFace structured viewer by parsing its String input as Java properties text, exposing
 * each key/value pair as one Map.Entry element.
 */
package com.lorrotor.yim.provisioning.sonar.internal;

import java.io.StringReader;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SonarContentProvider implements IStructuredContentProvider {
	
	private Properties properties = new Properties();

	@Override
	public void dispose() {
		properties = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The entries are cleared first, so a null input leaves the viewer empty; any non-null
		// input must be a String.
		properties.clear();
		if (newInput==null)
		{
			return;
		}
		try {
			properties.load(new StringReader((String)newInput));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return properties.entrySet().toArray();
	}

}
