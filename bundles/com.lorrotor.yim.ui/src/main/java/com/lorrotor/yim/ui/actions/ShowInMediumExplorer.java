/*
 * Reveals the first element of a structured selection in the MediumExplorer view. The selection is
 * pushed in through setSelection before run; run shows the view registered under the
 * MediumExplorer class name and asks it to reveal the element. If the view reports it cannot, an
 * information dialog with a do-not-show-again toggle opens, its state kept in the plugin's
 * preference store.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Diese Aktion (sie ist nicht wirklich eine Action im Sinne des Eclipse-Konzeptes)
 * soll dem Benutzer ermöglichen von einer beliebigen Stelle im Workspace aus das
 * entsprechende Element im MediumExplorer anzuzeigen.
 */
public class ShowInMediumExplorer extends Action
{
	private ISelection selection;
	
	public ShowInMediumExplorer()
	{
		setText(UITexts.showInMediumExplorer_text);
		setToolTipText(UITexts.showInMediumExplorer_tooltip);
		setImageDescriptor(UIImages.getImageDescriptor("SHOW_IN_MEDIUM"));
	}
	
	public void setSelection(final ISelection selection)
	{
		this.selection = selection;
	}
	
	public void run()
	{
		// A null, empty or non-structured selection makes run do nothing; with several elements
		// only the first is revealed.
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			final IStructuredSelection ssel = (IStructuredSelection) selection;
			final Object element = ssel.getFirstElement();
			final IWorkbenchPage activePage = getPage();
			final String viewId = MediumExplorer.class.getName();
			try
			{
				final IViewPart part = activePage.showView(viewId);
				// The cast relies on the view registered under this id being a MediumExplorer.
				final MediumExplorer mediumExplorer = (MediumExplorer) part;
				if (!mediumExplorer.reveal(element))
					openCannotShowMessage();
			}
			catch (final PartInitException ex)
			{
				// A failure to open the view is only logged; the user sees no dialog.
				final String msg = "Could not open MediumExplorer from SearchView";
				YIMUI.log(msg, ex);
			}
		}
	}
	
	private void openCannotShowMessage()
	{
		final IPreferenceStore prefs = getUIPrefs();
		final String flag = "MEDIUM_NOTIFY_CANT_SHOW";
		// MessageDialogWithToggle stores ALWAYS under this key when the user ticks the toggle and
		// confirms, so from then on the dialog is suppressed.
		if (!prefs.getString(flag).equals(MessageDialogWithToggle.ALWAYS))
		{
			final Shell shell = getShell();
			final String title = UITexts.showInMediumExplorer_cantShowTitle;
			final String message = UITexts.showInMediumExplorer_cantShowMessage;
			final String toggle = UITexts.showInMediumExplorer_cantShowToggle;
			final boolean initial = false;
			MessageDialogWithToggle.openInformation(shell, title, message, toggle, initial, prefs, flag);
		}
	}
	
	private Shell getShell()
	{
		final IWorkbench workbench = PlatformUI.getWorkbench();
		return workbench.getActiveWorkbenchWindow().getShell();
	}
	
	private IPreferenceStore getUIPrefs()
	{
		return YIMUI.getDefault().getPreferenceStore();
	}
	
	private IWorkbenchPage getPage()
	{
		final IWorkbench workbench = PlatformUI.getWorkbench();
		return workbench.getActiveWorkbenchWindow().getActivePage();
	}
}
