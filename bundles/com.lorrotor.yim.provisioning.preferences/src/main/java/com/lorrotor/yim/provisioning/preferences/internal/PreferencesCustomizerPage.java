/*
 * Provides a profile-customizer page that holds a free-text workspace-preferences string and shows
 * it in a multi-line text field. The customization field holds the value: setCustomization,
 * mergeCustomizations and clear change it and then copy it into the widget through initializeUI,
 * while the modify listener copies user edits back and calls triggerChanged. getCustomization
 * wraps the trimmed string under the page id. Widget access is guarded, so these setters can run
 * before createControl has built the text field; read-only mode toggles editability and hides the
 * instruction label.
 */
package com.lorrotor.yim.provisioning.preferences.internal;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.provisioning.ui.UIFactory;
import com.lorrotor.yim.ui.base.YIMHelp;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Customize the default workspace preferences of a profile
 */
public class PreferencesCustomizerPage extends AbstractProfileCustomizerPage {

    /**
     * Layout data shared with the instruction label; updateReadOnly sets its exclude flag so the
     * label takes no space in the grid while the page is read-only.
     */
    private final GridData messageLayoutData = new GridData(GridData.FILL_HORIZONTAL);

    private String customization = "";

    private Text contentText;

    private boolean isReadOnly;

    private Composite control;

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#getId()
     */
    public String getId() {
        return "preferences";
    }

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public Control createControl(Composite parent) {
        control = new Composite(parent, SWT.NONE);
        createUI(control);
        return control;
    }

    private void createUI(final Composite control) {
        // Three columns, filled in creation order: the text panel, the buttons bar, then the
        // import help button.
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(control);
        Composite prefsParent = new Composite(control, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(prefsParent);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
                .applyTo(prefsParent);
        Label message = new Label(prefsParent, SWT.NONE);
        message
                .setText("Import Workspace Preferences to be used as default for this profile");
        message.setLayoutData(messageLayoutData);
        int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
        contentText = new Text(prefsParent, style);
        contentText.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Content and read-only state are applied before the listener is attached, so this first
        // setText does not call triggerChanged.
        initializeUI();
        updateReadOnly();
        contentText.addModifyListener(new ModifyListener() {

            /**
             * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent event) {
                // The listener also fires on programmatic setText from initializeUI, so
                // setCustomization, mergeCustomizations and clear all end with a triggerChanged
                // call once the field exists.
                customization = contentText.getText();
                triggerChanged();
            }
        });

        ButtonsBar buttons = new ButtonsBar(control, SWT.PUSH);
        GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL)
                .grab(false, true).applyTo(buttons);
        fillImportButton(buttons, "com.lorrotor.provisioning.preferences.importconfiguration");

        Control helpTextButton =
            new YIMHelp(YimPlugin.getOperationManager().getMonsoon()).addHelpButton(buttons,
                "com.lorrotor.yim.provisioning.launching_text");
        GridDataFactory.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER)
                .applyTo(helpTextButton);

        Control helpImportButton =
            new YIMHelp(YimPlugin.getOperationManager().getMonsoon()).addHelpButton(control,
                "com.lorrotor.yim.provisioning.launching_import");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP)
                .applyTo(helpImportButton);
    }

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#getCustomization()
     */
    public ILorrotorProfileConfiguration getCustomization() {
        // Leading and trailing whitespace is dropped, e.g. text "a=1\n" is returned as "a=1"; the
        // stored field itself keeps the untrimmed text.
        return new LorrotorProfileConfiguration(getId(), customization.trim());
    }

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#setCustomization(com.lorrotor.model.ILorrotorProfileConfiguration)
     */
    public void setCustomization(ILorrotorProfileConfiguration customization) {
        // A null configuration resets the page to empty text.
        this.customization = customization != null ? customization.getConfiguration() : "";
        initializeUI();
    }

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#getStatus()
     */
    public IStatus getStatus() {
        return Status.OK_STATUS;
    }

    /**
     * @see com.lorrotor.yim.provisioning.IProfileCustomizerPage#setReadOnly(boolean)
     */
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        updateReadOnly();
    }

    /**
     * @see com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage#mergeCustomizations(com.lorrotor.model.ILorrotorProfileConfiguration)
     */
    public void mergeCustomizations(ILorrotorProfileConfiguration conf) {
        // A null or empty configuration leaves both the field and the widget unchanged.
        if (conf != null && !conf.isEmpty()) {
            // Existing text with any non-whitespace gets a newline separator, e.g. "a=1" merged
            // with "b=2" gives "a=1\nb=2"; whitespace-only text such as "  " is replaced by "b=2".
            if (notEmpty(customization)) {
                customization += '\n' + conf.getConfiguration();
            }
            else {
                customization = conf.getConfiguration();
            }
            initializeUI();
        }
    }

    /**
     * True only for a non-null string with at least one non-whitespace character.
     */
    private boolean notEmpty(String str) {
        if (str != null && str.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @see com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage#clear()
     */
    public void clear() {
        customization = "";
        initializeUI();
    }

    /**
     * Does nothing until createControl has built the text field, so setReadOnly may be called
     * earlier and is applied later from createUI.
     */
    private void updateReadOnly() {
        if (contentText != null && !contentText.isDisposed()) {
            contentText.setEditable(!isReadOnly);
            Composite parent = contentText.getParent();
            // The disabled-text colour is applied whether the page is read-only or editable.
            contentText.setBackground(UIFactory.getDisabledTextColor(parent));
            messageLayoutData.exclude = isReadOnly;
            // Relayout with changed set so cached sizes are flushed and the label's exclude flag
            // takes effect.
            control.layout(true);
        }
    }

    private void initializeUI() {
        if (isTextFieldOK(contentText)) {
            contentText.setText(customization);
        }
    }

    /**
     * True for a text widget that exists and is not disposed.
     */
    private boolean isTextFieldOK(Text text) {
        if (text != null && !text.isDisposed()) {
            return true;
        }
        return false;
    }

}
