/*
 * A modal chooser that shows two large image buttons, Share and Save, in place of a normal button
 * bar. Clicking either button closes the dialog at once and records the matching Choice. Each
 * button is paired with a UserEventFeedback object, and both objects share the empty description
 * label. Callers open the dialog and then read getDialogResult.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveProfileAsDialog extends Dialog {
    
    public enum Choice {
        SHARE, LOCAL, CANCEL
    }

    /**
     * Starts as CANCEL, so closing the window any way other than the two buttons reports CANCEL.
     */
    private Choice dialogResult = Choice.CANCEL;
    
    private final String title;
    
    public SaveProfileAsDialog(Shell parentShell, String title) {
        super(parentShell);
        this.title = title;
    }
    
    public Choice getDialogResult() {
        return dialogResult;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // The shell exists by the time the dialog area is created, so the title can be set here.
        getShell().setText(title);
        Composite result = new Composite(parent, SWT.NONE);
        Control msg = createMessage(result);
        Control content = createContent(result);
        GridDataFactory.fillDefaults().applyTo(msg);
        GridDataFactory.fillDefaults().applyTo(content);
        // Gives the parent composite a 10-pixel vertical gap between the dialog area and the
        // button bar placeholder.
        GridLayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 10).applyTo(parent);
        return result;
    }

    private Control createMessage(Composite parent) {
        Label msg = new Label(parent, SWT.SHADOW_OUT);
        msg.setText("How should the profile be saved?");
        // Configures the layout of the shared container, not of the label, with 5-pixel horizontal
        // and 15-pixel vertical margins.
        GridLayoutFactory.fillDefaults().margins(5, 15).applyTo(parent);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).applyTo(msg);
        return msg;
    }

    private Control createContent(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        Button share = createShareControls(result);
        Button save = createSaveControls(result);
        Label desc = new Label(result, SWT.WRAP);
        // The label starts empty and gets its text only through the feedback objects.
        desc.setText("");
        new UserEventFeedback(share, desc, "Share this Lorrotor Profile online. You can also create a .lorrotor file that starts up the Lorrotor Launcher with the shared online Profile.");
        share.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close(Choice.SHARE);
            }
        });
        new UserEventFeedback(save, desc, "Create a .lorrotor profile in a self-contained local file for startup with the Lorrotor Launcher.");
        save.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close(Choice.LOCAL);
            }
        });
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(save);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(share);
        // Because the label starts empty, the 320×60 size hint reserves its area up front, and it
        // spans both button columns.
        GridDataFactory.fillDefaults().hint(320, 60).span(2, 1).applyTo(desc);
        // Two equal-width columns with Share first, then Save, in creation order, spaced 30 pixels
        // apart.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).margins(5, 10).spacing(30, 10).applyTo(result);
        return result;
    }
    
    /**
     * Records the choice before closing, so getDialogResult returns it once open has returned.
     */
    protected void close(Choice dialogResult) {
        this.dialogResult = dialogResult;
        close();
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Replaces the standard OK and Cancel bar with an empty 1×1 composite, so the only way to
        // choose is through the two image buttons.
        composite.setLayoutData(GridDataFactory.fillDefaults().hint(1, 1).create());
        return composite;
    }
    
    private Button createShareControls(Composite parent) {
        return createButton(parent, UIImages.getImage("cloud_64"), "Share");
    }
    
    private Button createSaveControls(Composite parent) {
        return createButton(parent, UIImages.getImage("disk_64"), "Save");
    }

    private Button createButton(Composite parent, final Image image, final String text) {
        Button result = new Button(parent, SWT.FLAT);
        result.setImage(image);
        result.setText(text);
        return result;
    }
}
