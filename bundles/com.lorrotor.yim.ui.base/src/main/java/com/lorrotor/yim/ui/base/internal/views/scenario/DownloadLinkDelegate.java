/*
 * Menu or toolbar delegate that runs a SaveLinkAction for the selected profile, using the
 * temporary shell that the base class creates and disposes around the call.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.internal.actions.SaveLinkAction;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class DownloadLinkDelegate extends AbstractProfileActionDelegate implements IActionDelegate {

	@Override
	protected void run(Shell shell, ILorrotorProfile selected) {
		new SaveLinkAction(shell, selected).run();
	}
}
