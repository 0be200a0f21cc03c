/*
 * Shows a preferences page with two groups: a checkbox bound to the boolean key SHOW_TRIM_CONTROL
 * in the UI plugin's preference store, and a button that resets the never-again dialog choices.
 * createContents builds both groups and then loads the checkbox from the store. performOk writes
 * the checkbox back, and performDefaults resets the key and reloads it. The checkbox field is the
 * only state these share, so it must exist before initFromPrefs, performOk or performDefaults run.
 */
package com.lorrotor.yim.ui.internal.preferences;

import com.lorrotor.yim.ui.PreferenceInitializer;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for general miscellaneous settings (not further classified)
 */
public class GeneralPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /*========================================================================
     * Fields
     *========================================================================*/

    private Button enableTrimButton;


    /*========================================================================
     * Public methods from PreferencePage
     *========================================================================*/

    @Override
    protected Control createContents(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(new GridLayout());
        addTrimControlGroup(main);
        addDontAskGroup(main);
        // Must run after the groups are built, because it sets the checkbox created by
        // addTrimControlGroup.
        initFromPrefs();
        return main;
    }


    /*========================================================================
     * Public methods from PreferencePage
     *========================================================================*/

    @Override
    public void init(IWorkbench workbench) {
        // nothing to do
    }

    @Override
    public boolean performOk() {
        String showTrim = "SHOW_TRIM_CONTROL";
        boolean currentPrefValue = getUIPrefs().getBoolean(showTrim);
        // The store is written only when the checkbox differs from the stored value; stored true
        // with the box still checked leaves the store untouched.
        if (enableTrimButton.getSelection() != currentPrefValue) {
            getUIPrefs().setValue(showTrim, enableTrimButton.getSelection());
        }
        return true;
    }
    
    @Override
    protected void performDefaults() {
        // setToDefault changes the store at once, before OK, and the box then reads the default
        // back so the two agree.
        getUIPrefs().setToDefault("SHOW_TRIM_CONTROL");
        boolean currentPrefValue = getUIPrefs().getBoolean("SHOW_TRIM_CONTROL");
        enableTrimButton.setSelection(currentPrefValue);
    }


    /*========================================================================
     * Internal Methods
     *========================================================================*/
    
    private void addTrimControlGroup(Composite parent) {
        String trimText = UITexts.generalPreferencePage_trimControlGroup;
        Group trimGroup  = createGroup(parent, trimText);
        createPermissionBlock(trimGroup);
    }

    private void addDontAskGroup(Composite parent) {
        Group dontAskGroup = new Group(parent, SWT.NONE);
        // Two columns: the wrapping label on the left and the reset button on the right.
        dontAskGroup.setLayout(new GridLayout(2, false));
        dontAskGroup.setLayoutData((new GridData(GridData.FILL_HORIZONTAL)));
        dontAskGroup.setText(UITexts.generalPreferencePage_hiddenDialogGroup);
        
        Label label = new Label(dontAskGroup, SWT.WRAP);
        label.setText(UITexts.generalPreferencePage_hiddenDialogLabel);
        GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
        // The width hint gives the SWT.WRAP label a preferred width to wrap at. It is 50 vertical
        // dialog units converted to pixels with the page's font.
        data.widthHint = convertVerticalDLUsToPixels(50);
        label.setLayoutData(data);
        
        Button clearButton = new Button(dontAskGroup, SWT.PUSH);
        clearButton.setText(UITexts.generalPreferencePage_hiddenDialogButton);
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        clearButton.setLayoutData(gridData);
        clearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The reset happens on the click itself, not on OK, and an information dialog on
                // the page's shell then confirms it.
                PreferenceInitializer.resetNeverAgainPreferences();
                String title = UITexts.generalPreferencePage_hiddenDialogDoneTitle;
                String message = UITexts.generalPreferencePage_hiddenDialogDoneMessage;
                MessageDialog.openInformation(getShell(), title, message);
            }
        });
    }

    /**
     * Builds a group that fills the width and lays its children out in two columns; a control that
     * should take a whole row uses createSpanData.
     */
    private Group createGroup(Composite parent, String text) {
        Group result = new Group(parent, SWT.NONE);
        result.setLayoutData((new GridData(GridData.FILL_HORIZONTAL)));
        result.setLayout(new GridLayout(2, false));
        result.setText(text);
        return result;
    }
    
    private void createPermissionBlock(Group grpPermission) {
        // Kept in a field because initFromPrefs, performOk and performDefaults all read or set its
        // selection.
        enableTrimButton = new Button(grpPermission, SWT.CHECK);
        enableTrimButton.setText(UITexts.generalPreferencePage_trimControlLabel);
        enableTrimButton.setLayoutData(createSpanData());
    }

    private GridData createSpanData() {
        // A new GridData is made for each call because SWT layout data must not be shared between
        // controls. Span 2 makes the control fill both columns of the group.
        GridData result = new GridData(GridData.FILL_HORIZONTAL);
        result.horizontalSpan = 2;
        return result;
    }
    
    private void initFromPrefs() {
        String showTrim = "SHOW_TRIM_CONTROL";
        enableTrimButton.setSelection(getUIPrefs().getBoolean(showTrim));
    }

    /**
     * Every read and write on this page goes to the UI plugin's store, not to the core plugin's
     * preferences.
     */
    private IPreferenceStore getUIPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }
}
