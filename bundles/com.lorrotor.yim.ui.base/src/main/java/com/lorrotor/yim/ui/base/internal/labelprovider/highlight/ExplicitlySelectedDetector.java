/*
 * Highlights an element only when it is an ILorrotorInstallable that the injected operation
 * manager reports as explicitly selected; every other element, null included, yields false.
 */
package com.lorrotor.yim.ui.base.internal.labelprovider.highlight;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.core.services.IOperationManager;

/**
 * Detects the explicitly selected installables
 *
 */
public final class ExplicitlySelectedDetector implements IHighlightDetector {

	/**
	 * Injected, not fetched from YimPlugin, so queries go to the manager given at construction.
	 */
	private final IOperationManager oma;



	public ExplicitlySelectedDetector(final IOperationManager oma) {
		this.oma = oma;
	}



	public boolean isHighlight(final Object element) {
		boolean result = false;
		if (element instanceof ILorrotorInstallable) {
			ILorrotorInstallable installable = (ILorrotorInstallable) element;
			result = oma.isExplicitelySelected(installable);
		}
		return result;
	}

}
