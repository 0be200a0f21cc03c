/*
 * Opens the export preferences dialog from a view action, using the shell of the view that the
 * workbench passed to init. The workbench calls init before run, and run relies on the view stored
 * there. Selection changes are ignored.
 */
package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.ui.internal.dialog.ExportPreferencesDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * View action that opens the export preferences dialog.
 */
public class ExportPreferencesAction implements IViewActionDelegate {
    /**
     * Set only by init; getShell dereferences it, so run assumes init has already been called.
     */
    private IViewPart targetPart;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        targetPart = view;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        TitleAreaDialog dialog = new ExportPreferencesDialog(getShell());
        // With blocking on, open returns only after the dialog is closed, so run ends when the
        // user is done.
        dialog.setBlockOnOpen(true);
        dialog.open();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(
     * org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
    //-------- PRIVATE ----------------------------------------------------------------

    private Shell getShell() {
        return targetPart.getSite().getShell();
    }

}
