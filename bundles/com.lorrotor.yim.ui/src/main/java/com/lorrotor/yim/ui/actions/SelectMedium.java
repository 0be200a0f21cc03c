/*
 * Shows the medium selection dialog and, on OK, hands its two results to the operation manager:
 * the included-distribution flag first, then the medium. Because the flag is stored before the
 * medium, it is already set when setInstallMedium runs.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.internal.dialog.MediumSelectionDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Eine UI-Action zum Anzeigen des Medium-Auswahl-Dialogs.
 */
public class SelectMedium extends UIAction
{
	public SelectMedium()
	{
		configure("LORROTOR_MEDIUM", UITexts.selectMedium_text);
	}
	
	public void run()
	{
		final MediumSelectionDialog dlg = new MediumSelectionDialog(getShell());
		if (dlg.open() == Window.OK)
		{
			final boolean useIncludedDist = dlg.getResult().isUseIncludedDist();
			OperationManager.getInstance().setUseIncludedDist(useIncludedDist);
			final String medium = dlg.getResult().getMedium();
			setMedium(medium);
		}
	}
	
	private void setMedium(final String medium)
	{
		final Runnable op = new Runnable()
		{
			public void run()
			{
				OperationManager.getInstance().setInstallMedium(medium);
			}
		};
		// showWhile runs op synchronously on the calling thread, showing a busy cursor on the
		// shell's display until setInstallMedium returns.
		BusyIndicator.showWhile(getShell().getDisplay(), op);
	}
}
