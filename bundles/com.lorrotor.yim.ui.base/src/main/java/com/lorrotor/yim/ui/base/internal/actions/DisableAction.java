package com.lorrotor.yim.ui.base.internal.actions;

import org.eclipse.jface.action.Action;

/**
 * Action that disables itself when run.
 */
public class DisableAction extends Action {

    public DisableAction(String text) {
        super(text);
    }

    @Override
    public void run() {
        // One-shot: after the first run the action stays disabled until something enables it
        // again.
        this.setEnabled(false);
    }
}
