package com.lorrotor.yim.ui.base.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * UI action that opens a preference dialog showing the page with the given id.
 */
public class OpenPreferencePage extends Action {

    private final Shell shell;
    private final String pageId;

    /**
     * Create a new instance.
     * @param shell shell to use to open the preferences dialog
     * @param pageId id of the preference page to display
     */
    public OpenPreferencePage(final Shell shell, final String pageId) {
        this.shell = shell;
        this.pageId = pageId;
    }

    @Override
    public void run() {
        // A new dialog is created on each run.
        final PreferenceDialog dialog = this.createDialog();
        dialog.open();
    }

    private PreferenceDialog createDialog() {
        // Restricting the displayed pages to pageId hides every other preference page in the
        // dialog.
        final String[] displayedPages = new String[] { this.pageId };
        final Object data = null;
        final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(this.shell, this.pageId,
                displayedPages, data);
        return dialog;
    }
}
