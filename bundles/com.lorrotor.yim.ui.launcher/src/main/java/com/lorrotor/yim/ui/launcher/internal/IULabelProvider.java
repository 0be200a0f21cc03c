/*
 * Builds label text for tree elements, with units shown as name and version.
 */
package com.lorrotor.yim.ui.launcher.internal;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels installable units with their name and version.
 */
public class IULabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IInstallableUnit) {
			IInstallableUnit unit = (IInstallableUnit) element;
			String name = unit.getProperty(IInstallableUnit.PROP_NAME, null);
			// Uses the id when no name is set, e.g. id a.b with version 1.0.0 gives "a.b 1.0.0".
			return (name == null ? unit.getId() : name) + " " + unit.getVersion(); //$NON-NLS-1$
		}
		// Other elements, such as group label strings, show their string value.
		return String.valueOf(element);
	}
}
