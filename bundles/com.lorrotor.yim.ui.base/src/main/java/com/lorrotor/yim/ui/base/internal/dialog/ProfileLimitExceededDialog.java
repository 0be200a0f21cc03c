/*
 * Shows a message dialog that can add a clickable upgrade link below the message when a team
 * upgrade link is configured. The constructor passes all its arguments unchanged to MessageDialog.
 * The extra area is built when the dialog is created and reads the configuration from the plugin's
 * operation manager at that moment.
 */
package com.lorrotor.yim.ui.base.internal.dialog;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ProfileLimitExceededDialog extends MessageDialog {
    public ProfileLimitExceededDialog(Shell parentShell, String dialogTitle,
            Image image, String message, int kind,
            String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, image, message, kind,
                dialogButtonLabels, defaultIndex);
    }

    @Override
    protected Control createCustomArea(final Composite parent) {
        // The area is always created and returned, so the dialog layout is the same whether or not
        // a link is added.
        final Composite customArea = new Composite(parent, SWT.NONE);         
        customArea.setLayout(new GridLayout());
        try {
            final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
            final ILorrotorConfiguration configuration = monsoon.getConfiguration();
            final String teamUpgradeLink = configuration.getTeamUpgradeLink();
            // Without a configured link, or when the configuration cannot be fetched because the
            // client is offline, the area stays empty.
            if (teamUpgradeLink != null) {                
                final Link link = new Link(customArea, SWT.NONE);
                // Only the text between the anchor tags is clickable, which here is the link
                // itself.
                link.setText("Please visit <A>" + teamUpgradeLink + "</A> to upgrade your account.");
                link.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The link captured when the dialog was built is opened, with the dialog's
                        // shell as parent.
                        BrowserUtil.openLink(teamUpgradeLink, parent.getShell());
                    }
                });
            }
        } catch (OfflineException e) {
            e.printStackTrace();
        }
        return customArea;
    }
}
