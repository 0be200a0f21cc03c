/*
 * Runs under a progress monitor, reporting one unit per element of items and passing each profile
 * element with the stored display to the service's merge.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.templates.ITemplateConfigurationService;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Merges server-side customizations into each ILorrotorProfile in items; other elements are skipped
 * but still count as one unit of progress.
 */
public class ProfileMerger implements IRunnableWithProgress {
	private final ITemplateConfigurationService service;
	private final Object[] items;
	private final Display display;

	public ProfileMerger(Display display, final Object[] items,
			final ITemplateConfigurationService service) {
		this.display=display;
		this.items = items;
		this.service = service;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		monitor.beginTask("Fetching Profile customizations from server",
				items.length);
		try {
			for (final Object each : items) {
				// Cancelling returns mid-loop; the finally block still calls done, and unvisited
				// profiles stay unmerged.
				if (monitor.isCanceled())
					return;
				if (each instanceof ILorrotorProfile)
					mergeCustomization((ILorrotorProfile) each);
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
	}

	private void mergeCustomization(final ILorrotorProfile profile) {
		// With no service, profiles pass through unchanged while progress still advances.
		if (service != null)
			service.merge(display, profile);
	}

}
