/*
 * Lets the user enter an e-mail and password for a subscription, kept in the core plugin's
 * preferences, and shows a note while the subscription manager reports subscription data.
 * createContents lays out the fields, a purchase link and the note, then fills them from the
 * preferences. performOk writes the e-mail as plain text and the password through Crypt.encrypt,
 * saves the plugin preferences and checks again whether the note should show. initFromPrefs
 * reverses this with Crypt.decrypt.
 */
package com.lorrotor.yim.ui.internal.preferences;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;
import com.lorrotor.lib.Crypt;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LorrotorSubscriptionPP extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceNames {

    
    /*========================================================================
     * Fields
     *========================================================================*/

    private Text txtEmail;
    private Text txtPassword;
    /**
     * Its text never changes; only its visibility follows SubscriptionManager.hasSubscriptionInfo.
     */
    private Label validationMessage;


    /*========================================================================
     * Public methods from PreferencePage
     *========================================================================*/

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // A single column, so each label sits above its field and every block takes a full row.
        composite.setLayout(new GridLayout());
        createInfoBlock(composite);
        createEmailBlock(composite);
        createPasswordBlock(composite);
        // Empty labels serve as blank rows between the fields, the link and the note.
        new Label(composite, SWT.NONE); // empty line
        createBuyNowBlock(composite);
        new Label(composite, SWT.NONE); // empty line
        createValidationMessageBlock(composite);
        // Called last because it fills the text fields and the note created above.
        initFromPrefs();
        return composite;
    }


    @Override
    public boolean performOk() {
        getPrefs().setValue("SUBSCRIPTION_USER", txtEmail.getText());
        // Crypt.encrypt takes an array of strings, so the one password is wrapped in an array;
        // decrypt later reads element 0 back.
        String[] value = {txtPassword.getText()};
        getPrefs().setValue("SUBSCRIPTION_PASSWORD_ENC", Crypt.encrypt(value));
        // The values are saved before the note's visibility is queried again from the subscription
        // manager.
        YimPlugin.getDefault().savePluginPreferences();
        refreshValidationMessage();
        return true;
    }


    @Override
    public void init(IWorkbench workbench) {
        // nothing to do
    }


    /*========================================================================
     * Internal methods
     *========================================================================*/

    private void createInfoBlock(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        label.setText(UITexts.lorrotorSubscriptionPP_info);
    }


    private void createBuyNowBlock(Composite composite) {
        Link link = new Link(composite, SWT.NONE);
        link.setText(UITexts.lorrotorSubscriptionPP_buy);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Opens a fixed web address through BrowserUtil, passing the page's shell.
                BrowserUtil.openLink("http://vendor.example/product/get.html", getShell());
            }
        });
    }


    private void createEmailBlock(Composite composite) {
        createLabel(composite, UITexts.lorrotorSubscriptionPP_email);
        txtEmail = createText(composite, false);
    }


    private void createPasswordBlock(Composite composite) {
        createLabel(composite, UITexts.lorrotorSubscriptionPP_password);
        txtPassword = createText(composite, true);
    }


    private void createValidationMessageBlock(Composite composite) {
        validationMessage = new Label(composite, SWT.NONE);
        validationMessage.setText(UITexts.lorrotorSubscriptionPP_haveData);
    }


    private void refreshValidationMessage() {
        boolean isVisible = SubscriptionManager.getInstance().hasSubscriptionInfo();
        validationMessage.setVisible(isVisible);
    }


    private Text createText(Composite parent, boolean pwdStyle) {
        int style = SWT.BORDER;
        // PASSWORD style masks the typed characters. Both fields stretch with the page width.
        if (pwdStyle) style |= SWT.PASSWORD;
        Text result = new Text(parent, style);
        result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return result;
    }


    private void createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
    }

    private void initFromPrefs() {
        txtEmail.setText(getPrefs().getString("SUBSCRIPTION_USER"));
        String encrypted = getPrefs().getString("SUBSCRIPTION_PASSWORD_ENC");
        txtPassword.setText(decrypt(encrypted));
        refreshValidationMessage();
    }

    private Preferences getPrefs() {
        return YimPlugin.getDefault().getPluginPreferences();
    }
    
    private String decrypt(String encrypted) {
        String[] decrypt = Crypt.decrypt(encrypted);
        // If Crypt.decrypt returns an empty array the field is left empty; otherwise only the
        // first element is used.
        return decrypt.length > 0 ? decrypt[0] : "";
    }
}
