/*
 * Renames a user-defined scenario taken from a structured selection. It works both as a view
 * action delegate and as a listener on a viewer. Both selectionChanged variants write one shared
 * selection field. run then checks that selection and asks for a new name in an input dialog
 * checked by ScenarioNameValidator. It passes the trimmed result to ScenarioManager.
 */
package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.actions.ScenarioNameValidator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * An action to handle the renaming of a custom scenario.
 */
public class RenameScenarioAction extends UIAction implements ISelectionChangedListener,
                                                                    IViewActionDelegate {

    /**
     * Holds the selection from whichever source reported last; it is null until either
     * selectionChanged method has run.
     */
    private ISelection selection;

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers
     * .SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        selection = event.getSelection();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The delegate entry point forwards to the UIAction run, so both callers go through the
        // same checks.
        run();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    /*
     * (non-Javadoc)
     * @see com.lorrotor.yim.ui.internal.actions.UIAction#run()
     */
    @Override
    public void run() {
        if (isSelectionOk()) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            Object obj = ssel.getFirstElement();
            // Only the first selected element counts; built-in scenarios and elements that are not
            // scenarios are skipped without feedback.
            if ((obj instanceof IScenario) && !((IScenario) obj).isBuiltIn()) {
                IScenario scenario = (IScenario) obj;
                // When the dialog is cancelled, getNewName returns an empty string, and rename is
                // still called with it.
                String newName = getNewName(scenario.getName());
                ScenarioManager.getInstance().rename(scenario, newName);
            }
        }
    }

    //-------- PRIVATE ----------------------------------------------------------------

    private String getNewName(String initialValue) {
        // Stays empty unless the user confirms with OK.
        String result = "";
        // InputDialog consults the validator as the user types and disables OK while it reports an
        // error.
        InputDialog dlg = new InputDialog(getShell(),
                                          UITexts.renameScenarioAction_title,
                                          UITexts.renameScenarioAction_message,
                                          initialValue,
                                          new ScenarioNameValidator());
        if (dlg.open() == InputDialog.OK) {
            // Surrounding whitespace is dropped, so "  Demo " becomes "Demo".
            result = dlg.getValue().trim();
        }
        return result;
    }

    /**
     * Make sure we have a valid user selection.
     */
    private boolean isSelectionOk() {
        // A null, empty or non-structured selection fails here, which guarantees that the cast to
        // IStructuredSelection in run succeeds.
        if (selection == null || selection.isEmpty()
                || !(selection instanceof IStructuredSelection)) {
            return false;
        }
        return true;
    }

}
