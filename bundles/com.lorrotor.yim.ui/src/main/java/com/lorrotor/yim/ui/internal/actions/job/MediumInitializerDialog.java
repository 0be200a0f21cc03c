/*
 * Shows a title-area dialog that tells the user no install medium is set and asks whether to set
 * one. MediumInitializer opens it and runs medium selection only when it returns Window.OK.
 * Because this class adds no buttons, the OK and Cancel buttons come from the base dialog. The
 * dialog area has a right-aligned help link, then a bordered group with a wrapping message and a
 * checkbox. The checkbox writes SKIP_MEDIUM_DLG to the UI preference store as soon as it is
 * clicked. MediumInitializer reads that key before opening the dialog.
 */
package com.lorrotor.yim.ui.internal.actions.job;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;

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
 * MediumInitializerDialog is responsible for asking the user to whether 
 * an install medium should be set.
 * 
 */
class MediumInitializerDialog extends TitleAreaDialog {
    
    /**
     * Constructor for MediumInitializerDialog.
     * @param shell the parent shell
     */
    public MediumInitializerDialog(Shell shell) {
        super(shell);
    }
    
    /**------------------- overriding implementation of TitleAreaDialog ------------------**/

    protected Control createDialogArea(Composite parent) {
        // The shell already exists when createDialogArea runs, so the window title can be set here
        // rather than in configureShell.
        getShell().setText(UITexts.mediumInitializer_windowTitle);
        setTitle(UITexts.mediumInitializer_title);
        setTitleImage(UIImages.getImage("WIZ_MEDIUM"));
        setHelpAvailable(true);
        // The base class returns the composite with its layout already set, and the controls below
        // are added to it in order.
        Composite result = (Composite) super.createDialogArea(parent);
        result.setBackground(YIMUI.getBgColor());
        createInfoLink(result);
        addMessageGroup(result);
        // Registers the same context id that the link opens, so the help button and the link show
        // the same help page.
        registerHelpContext(result);
        return result;
    }

    /**
     * A two-column row: the icon's cell grabs extra width and aligns to its end, which pushes both
     * icon and link against the right margin.
     */
    private void createInfoLink(Composite parent) {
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
        // A Link only makes text inside the anchor tags clickable; the label text is borrowed from
        // the update selection dialog texts.
        String msg = "<a>" + UpdateUITexts.updateSelectionDialog_helpLinkText + "</a>";
        helpLink.setText(msg);
        helpLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Must stay equal to the id in registerHelpContext, or the link and the help
                // button will show different pages.
                String contextId = "com.lorrotor.yim.ui.MEDIUM_INITIALIZER_DIALOG";
                PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
            }
        });
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        helpLink.setLayoutData(gridData);
    }

    private void addMessageGroup(Composite parent) {
        Composite groupComposite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
        // The 450-pixel width hint caps the width, so the wrapping label breaks into lines instead
        // of widening the dialog.
        gridData.widthHint = 450;
        groupComposite.setLayoutData(gridData);
        groupComposite.setLayout(new GridLayout(1, false));
        groupComposite.setBackground(YIMUI.getBgColor());
        Group group = new Group(groupComposite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setLayout(new GridLayout(1, false));
        group.setBackground(YIMUI.getBgColor());
        group.setText(UITexts.mediumInitializer_groupText);
        // SWT.WRAP together with FILL_BOTH lets the message wrap within the group and take its
        // remaining height.
        Label label = new Label(group, SWT.WRAP);
        label.setBackground(YIMUI.getInfoBgColor());
        label.setLayoutData(new GridData(GridData.FILL_BOTH));
        label.setText(UITexts.mediumInitializer_message);
        final Button toggle = new Button(group, SWT.CHECK);
        toggle.setBackground(YIMUI.getBgColor());
        toggle.setText(UITexts.mediumInitializer_toggle);
        // Writes on every click, so the stored value follows the last checkbox state. It is kept
        // whether the dialog ends with OK or Cancel, and this code does not explicitly save the
        // store.
        toggle.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String key = "SKIP_MEDIUM_DLG";
                boolean value = toggle.getSelection();
                getUIPrefs().setValue(key, value);
            }
        });

    }

    private void registerHelpContext(Control result) {
        String contextId = "com.lorrotor.yim.ui.MEDIUM_INITIALIZER_DIALOG";
        PlatformUI.getWorkbench().getHelpSystem().setHelp(result, contextId);
    }
    
    /**
     * Returns the same store that MediumInitializer.suppressedFromPrefs reads, which keeps the
     * checkbox and the check in step.
     */
    final IPreferenceStore getUIPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }
}
