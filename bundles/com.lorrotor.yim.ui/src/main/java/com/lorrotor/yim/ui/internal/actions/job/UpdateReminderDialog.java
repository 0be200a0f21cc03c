/*
 * Reminds the user that no update has been run for a long time and offers to start one.
 * UpdateReminderJob opens it when enough time has passed, the reminder is not suppressed and
 * server communication is not already permitted. Yes permits server communication, closes the
 * dialog and runs UpdateYIM. No stores the current time under P_LAST_UPDATE_CHECK and saves the
 * plugin preferences. The checkbox writes SKIP_UPDATE_REMINDER to the UI preference store as soon
 * as it is clicked.
 */
package com.lorrotor.yim.ui.internal.actions.job;

import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;
import com.lorrotor.yim.ui.internal.update.actions.UpdateYIM;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * UpdateReminderDialog is the dialog shown in case the user has not been
 * updated for a period of two months.
 * 
 */
public class UpdateReminderDialog extends TitleAreaDialog {
    
    /**
     * Constructor for UpdateReminderDialog.
     * @param shell the parent shell
     */
    public UpdateReminderDialog(Shell shell) {
        // The shell is only the parent, and nothing is built until open() is called.
        super(shell);
    }

    /**------------------- overriding implementation of Window ---------------------**/

    protected void configureShell(Shell shell) {
        // Runs when the shell is created, before createDialogArea builds the content.
        super.configureShell(shell);
        shell.setText(UITexts.updateReminderDialog_windowTitle);
    }
    
    /**------------------- overriding implementation of TitleAreaDialog ------------------**/

    protected Control createDialogArea(Composite parent) {
        // Title and image appear in the title area above the dialog area; the help button is
        // enabled for the context registered below.
        setTitle(UITexts.updateReminderDialog_title);
        setTitleImage(UIImages.getImage("WIZ_INSTALL"));
        setHelpAvailable(true);
        Composite result = (Composite) super.createDialogArea(parent);
        result.setBackground(YIMUI.getBgColor());
        createInfoLink(result);
        addMessageGroup(result);
        registerHelpContext(result);
        return result;
    }

    /**------------------- overriding implementation of Dialog ---------------------**/

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Replaces the base OK and Cancel buttons with Yes, the default button, and No.
        // buttonPressed must handle YES_ID and NO_ID, because the base version only handles the OK
        // and Cancel ids.
        String yesLabel = IDialogConstants.YES_LABEL;
        this.createButton(parent, IDialogConstants.YES_ID, yesLabel, true);
        String noLabel = IDialogConstants.NO_LABEL;
        this.createButton(parent, IDialogConstants.NO_ID, noLabel, false);
    }

    /**
     * Buttons with any other id are ignored. Closing the window without a button skips this
     * method, so no timestamp is stored.
     */
    protected void buttonPressed(int buttonId) {
        if( buttonId == IDialogConstants.YES_ID ) {
            // Permission is granted before the update starts, so UpdateYIM can reach the server.
            NetworkManager.setServerCommunicationPermitted(true);
            close();
            new UpdateYIM(getShell()).run();
        } else if( buttonId == IDialogConstants.NO_ID ) {
            // Storing the time under the key that UpdateReminderJob compares against restarts the
            // reminder interval from now.
            saveTimeStamp();
            close();
        }
     }

    /**------------------ private methods -------------------**/

    private void createInfoLink(Composite parent) {
        // Same layout as the medium dialog: an icon and link pushed to the right edge by the icon
        // cell grabbing the extra width.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(YIMUI.getBgColor());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        composite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginRight = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);

        Label helpIcon = new Label(composite, SWT.NONE);
        helpIcon.setBackground(YIMUI.getBgColor());
        helpIcon.setImage(UIImages.getImage("HELP_TOOL"));
        gridData = new GridData(SWT.END, SWT.CENTER, true, false);
        helpIcon.setLayoutData(gridData);
        
        Link helpLink = new Link(composite, SWT.NONE);
        helpLink.setForeground(YIMUI.getLinkFgColor());
        helpLink.setBackground(YIMUI.getBgColor());
        String msg = "<a>" + UpdateUITexts.updateSelectionDialog_helpLinkText + "</a>";
        helpLink.setText(msg);
        helpLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Must match the id in registerHelpContext so the link and the help button open
                // the same page.
                String contextId = "com.lorrotor.yim.ui.UPDATE_REMINDER_DIALOG";
                PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
            }
        });
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        helpLink.setLayoutData(gridData);
    }

    private void addMessageGroup(Composite parent) {
        Composite groupComposite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
        // The width hint keeps the wrapping message from stretching the dialog onto one long line.
        gridData.widthHint = 450;
        groupComposite.setLayoutData(gridData);
        groupComposite.setLayout(new GridLayout(1, false));
        groupComposite.setBackground(YIMUI.getBgColor());
        Group group = new Group(groupComposite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setLayout(new GridLayout(1, false));
        group.setBackground(YIMUI.getBgColor());
        group.setText(UITexts.updateReminderDialog_groupText);
        Label label = new Label(group, SWT.WRAP);
        label.setBackground(YIMUI.getInfoBgColor());
        label.setLayoutData(new GridData(GridData.FILL_BOTH));
        label.setText(UITexts.updateReminderDialog_message);
        final Button toggle = new Button(group, SWT.CHECK);
        toggle.setBackground(YIMUI.getBgColor());
        toggle.setText(UITexts.updateReminderDialog_toggle);
        // Each click stores the current checkbox state right away, so the choice is kept whichever
        // button closes the dialog.
        toggle.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String key = "SKIP_UPDATE_REMINDER";
                boolean value = toggle.getSelection();
                getUIPrefs().setValue(key, value);
            }
        });
    
    }

    private void registerHelpContext(Control result) {
        String contextId = "com.lorrotor.yim.ui.UPDATE_REMINDER_DIALOG";
        PlatformUI.getWorkbench().getHelpSystem().setHelp(result, contextId);
    }
    
    /**
     * Returns the UI store that UpdateReminderJob.suppressedFromPrefs reads for
     * SKIP_UPDATE_REMINDER.
     */
    final IPreferenceStore getUIPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }

    /**
     * Stores milliseconds since the epoch and saves at once, so a No answer survives a restart.
     * The checkbox only sets its value and does not save.
     */
    private void saveTimeStamp() {
        YIMUI plugin = YIMUI.getDefault();
        String key = "P_LAST_UPDATE_CHECK";
        long now = System.currentTimeMillis();
        plugin.getPluginPreferences().setValue(key, now);
        plugin.savePluginPreferences();
    }
}
