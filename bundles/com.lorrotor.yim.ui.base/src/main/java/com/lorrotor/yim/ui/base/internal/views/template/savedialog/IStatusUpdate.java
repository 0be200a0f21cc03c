/*
 * Single-method callback that receives a new IStatus when status changes.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import org.eclipse.core.runtime.IStatus;

public interface IStatusUpdate {
	
	public void newStatus(IStatus status);

}
