/*
 * A status dialog where the user picks a profile's server location and chooses between Cancel,
 * Share, and Share plus saving a connected local .lorrotor file. The embedded OverviewComposite is
 * handed this dialog as its IStatusUpdate, and every status passed to newStatus enables or
 * disables both share buttons. After the dialog closes, callers read getReturnCode and getInfo.
 * They may call getFileName only when the code is SHARE_AND_SAVE_REFERENCE.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that allows to choose a Profile's location.
 */
public class ProfileLocationDialog extends StatusDialog implements IStatusUpdate {
    
    /**
     * The return code that makes the dialog create an online Profile and a local LORROTOR shortcut.
     */
    public static final int SHARE_AND_SAVE_REFERENCE = 103;

    /**
     * The return code that makes the dialog create an online Profile.
     */
    public static final int SHARE = 102;
    private ILorrotorProfile data;
    /**
     * Holds the entered metadata; getInfo delegates to it, so getInfo works only after
     * createDialogArea has built it.
     */
    private OverviewComposite metadata;
    /**
     * Set only by the Share-and-save path; it stays null until the user confirms a path in the
     * file dialog.
     */
    private String fileName;

    public ProfileLocationDialog(Shell parent, ILorrotorProfile data) {
        super(parent);
        this.data = data;
        setTitle("Save Template");
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        setShellStyle(SWT.RESIZE);
        setHelpAvailable(false);
        Composite control = new Composite(parent, SWT.NONE);
        addTemplateLocationControls(control);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(control);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
        return control;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Share records its code and then falls through to the close call at the end.
        if (buttonId == SHARE) {
            setReturnCode(SHARE);
        }
        if (buttonId == SHARE_AND_SAVE_REFERENCE) {
            // For a name of "MyProfile", the save dialog proposes "MyProfile.lorrotor".
            FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
            fileDialog.setFileName(getInfo().getName() + ".lorrotor");
            fileDialog.setFilterExtensions(new String[] { ".lorrotor" });
            fileName  = fileDialog.open();
            // A cancelled file dialog returns null, and returning here keeps this dialog open so
            // the user can choose again.
            if (fileName == null) {
                return;
            }
            setReturnCode(SHARE_AND_SAVE_REFERENCE);
        }
        // Cancel also arrives here, but this method sets no return code for it before closing.
        close();
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(parent, SHARE, "Share", false);
        // Passing true makes this the default button, so pressing Enter chooses Share and save.
        createButton(parent, SHARE_AND_SAVE_REFERENCE, "Share and save a connected .lorrotor file...", true);
    }
    
    private void addTemplateLocationControls(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Location on Server");
        metadata = new OverviewComposite(group, this, new TemplateMetadataInfo(), YimPlugin.getProfileManager());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
        group.setLayout(new FillLayout());
    }
    
    @Override
    public void newStatus(IStatus status) {
        // Statuses can arrive while the dialog area is still being built, before the button bar
        // exists. Deferring them with asyncExec lets the update find the buttons once creation has
        // finished.
        if(getButton(SHARE) == null) {
            scheduleUpdateAfterControlsCreation(status);
        } else {
            updateStatus(status);
        }
    }

    private void scheduleUpdateAfterControlsCreation(final IStatus status) {
        getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                updateStatus(status);
            }
        });
    }
    
    @Override
    protected void updateStatus(IStatus status) {
        // The base class shows the status message, and the two custom button ids are then enabled
        // here from the same status.
        super.updateStatus(status);
        updateButtonEnablement(status, getButton(SHARE));
        updateButtonEnablement(status, getButton(SHARE_AND_SAVE_REFERENCE));
    }

    private void updateButtonEnablement(IStatus status, final Button button) {
        if (button != null) {
            // isOK is true only for OK severity, so warnings and info statuses disable the buttons
            // as well as errors do.
            button.setEnabled(status.isOK());
        }
    }
    
    @Override
    protected Point getInitialSize() {
        Point minSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // On a display 1920 pixels wide, the width is max(640, preferred width), which keeps the
        // dialog at least a third of the screen wide.
        int wHint = Math.max(getShell().getDisplay().getClientArea().width / 3, minSize.x);
        // The height is recomputed for the chosen width, and passing true flushes cached layout
        // sizes.
        return getShell().computeSize(wHint, SWT.DEFAULT, true);
    }

    public TemplateMetadataInfo getInfo() {
        return metadata.getInfo();
    }

    public String getFileName() {
        // The file name exists only when the user took the Share-and-save path. That path sets
        // this return code only after a non-null path was chosen.
        if(getReturnCode() != SHARE_AND_SAVE_REFERENCE) {
            throw new IllegalStateException("No file name was given by the user nor did he intend to");
        }
        return fileName;
    }
}
