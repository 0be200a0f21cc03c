package com.lorrotor.yim.ui.views.inspector;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.update.core.VersionedIdentifier;

public class InspectorSorter extends ViewerSorter {

	public int compare(final Viewer viewer, final Object e1, final Object e2) {
		int result;
		if (e1 instanceof VersionedIdentifier && e2 instanceof VersionedIdentifier) {
			VersionedIdentifier vi1 = (VersionedIdentifier)e1;
			VersionedIdentifier vi2 = (VersionedIdentifier)e2;
			String str1 = vi1.getVersion().toString();
			String str2 = vi2.getVersion().toString();
			// Version rows are compared by version number in reverse order, so 2.0.0 is listed above 1.0.0.
			// Other elements use the default label sort.
			if (vi2.getVersion().isGreaterThan(vi1.getVersion())) {
				result = 1;
			} else if (vi1.getVersion().isGreaterThan(vi2.getVersion())) {
				result = -1;
			} else {
				result = str2.compareTo(str1);
			}
		} else {
			result = super.compare(viewer, e1, e2);
		}
		return result;
	}

}
