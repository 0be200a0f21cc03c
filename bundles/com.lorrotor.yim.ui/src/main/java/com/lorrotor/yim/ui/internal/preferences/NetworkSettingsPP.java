/*
 * Edits whether server communication is allowed, plus the proxy host, port and optional
 * credentials kept in the core plugin's preferences. Two lists drive enablement. outerControls
 * holds every label and text made by the helpers, plus the authentication checkbox, and follows
 * the proxy checkbox. innerControls holds the user and password labels and fields and follows the
 * authentication checkbox. The same four controls sit in both lists, so the inner list must be
 * applied after the outer one. Every text edit and every proxy toggle runs validate, which blocks
 * OK while the port is invalid.
 */
package com.lorrotor.yim.ui.internal.preferences;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.lib.Crypt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NetworkSettingsPP extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceNames {

    /*========================================================================
     * Fields
     *========================================================================*/

    private Text txtHost;
    private Text txtPort;
    private Text txtUser;
    private Text txtPassword;
    /**
     * Master switch: its selection sets the enablement of outerControls and decides whether
     * validate checks the port.
     */
    Button cbEnableProxy;
    /**
     * Turns the user and password rows on or off. It is itself in outerControls, so it is disabled
     * while the proxy is off.
     */
    Button cbProxyAuthentication;

    /**
     * In neither list, so proxy settings never disable it. Its value goes to NetworkManager, not
     * to the preferences.
     */
    private Button cbAllow;

    /**
     * Filled as the controls are built: the result of each createLabel and createText call, plus
     * the authentication checkbox.
     */
    List<Control> outerControls = new ArrayList<Control>();
    /**
     * The user and password labels and fields, each of which is also in outerControls.
     */
    List<Control> innerControls = new ArrayList<Control>();


    /*========================================================================
     * Public methods
     *========================================================================*/

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        
        String permText = UITexts.networkSettingsPreferencePage_grpAllow;
        Group grpPermission = createGroup(composite,  permText);
        createPermissionBlock(grpPermission);

        String proxyText = UITexts.networkSettingsPreferencePage_grpProxy;
        Group grpProxy  = createGroup(composite, proxyText);
        createCbEnableProxy(grpProxy);
        createHostBlock(grpProxy);
        createPortBlock(grpProxy);
        createAuthenticationBlock(grpProxy);
        
        // Runs once all controls and both lists exist, because it sets the texts and applies
        // enablement to them.
        initFromPrefs();
        return composite;
    }


    @Override
    public boolean performOk() {
        boolean permitted = cbAllow.getSelection();
        // The permission goes through NetworkManager rather than being written here as a
        // preference.
        NetworkManager.setServerCommunicationPermitted(permitted);
        getPrefs().setValue("USE_PROXY", cbEnableProxy.getSelection());
        getPrefs().setValue("PROXY_AUTHENTICATION", cbProxyAuthentication.getSelection());
        getPrefs().setValue("PROXY_HOST", txtHost.getText());
        // The port is stored as typed text. While the proxy is on, OK is only possible with a
        // value from 0 to 65535; with the proxy off, any text is kept.
        getPrefs().setValue("PROXY_PORT", txtPort.getText());
        getPrefs().setValue("PROXY_USER", txtUser.getText());
        String[] toEncrypt = {txtPassword.getText()};
        getPrefs().setValue("PROXY_PASSWORD_ENC", Crypt.encrypt(toEncrypt));
        // The preferences are saved before NetworkManager.updateProxySettings is called.
        YimPlugin.getDefault().savePluginPreferences();
        NetworkManager.updateProxySettings();
        return true;
    }

    @Override
    public void dispose() {
        // Drops the lists' references to the page's controls before the page itself is disposed.
        innerControls.clear();
        outerControls.clear();
        super.dispose();
    }

    @Override
    public void init(IWorkbench workbench) {
        // nothing to do
    }


    /*========================================================================
     * Internal methods
     *========================================================================*/

                  
    private Group createGroup(Composite parent, String text) {
        Group result = new Group(parent, SWT.NONE);
        result.setLayoutData((new GridData(GridData.FILL_HORIZONTAL)));
        // Two columns: labels on the left and text fields filling the right; checkboxes span both
        // columns through createSpanData.
        result.setLayout(new GridLayout(2, false));
        result.setText(text);
        return result;
    }

    private void createPermissionBlock(Group grpPermission) {
        cbAllow = new Button(grpPermission, SWT.CHECK);
        String text = UITexts.networkSettingsPreferencePage_allow;
        cbAllow.setText(text);
        cbAllow.setLayoutData(createSpanData());
    }

    private void createCbEnableProxy(Group grpProxy) {
        cbEnableProxy = new Button(grpProxy, SWT.CHECK);
        cbEnableProxy.setText(UITexts.networkSettingsPreferencePage_enableProxy);
        cbEnableProxy.setLayoutData(createSpanData());
        cbEnableProxy.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Outer list first, then inner. With the proxy on, the outer pass also enables the
                // user and password rows, so the inner pass must reset them to the authentication
                // checkbox's state. With the proxy off, they stay disabled with everything else.
                applyEnablement(outerControls, cbEnableProxy.getSelection());
                if (cbEnableProxy.getSelection()) {
                    applyEnablement(innerControls, cbProxyAuthentication.getSelection());
                }
                // Toggling the proxy decides whether a bad port counts, so the error state is
                // worked out again.
                validate();
            }
        });
    }

    private void createHostBlock(Group grpProxy) {
        createLabel(grpProxy, UITexts.networkSettingsPreferencePage_host);
        txtHost = createText(grpProxy, false);
    }

    private void createPortBlock(Group grpProxy) {
        createLabel(grpProxy, UITexts.networkSettingsPreferencePage_port);;
        txtPort = createText(grpProxy, false);
    }

    private void createAuthenticationBlock(Group grpProxy) {
        // A nested two-column composite with 10-pixel margins indents the authentication block and
        // spans both columns of the proxy group.
        Composite composite = new Composite(grpProxy, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);
        composite.setLayoutData(createSpanData());
        
        cbProxyAuthentication = new Button(composite, SWT.CHECK);
        String text = UITexts.networkSettingsPreferencePage_proxyAuthentication;
        cbProxyAuthentication.setText(text);
        cbProxyAuthentication.setLayoutData(createSpanData());
        cbProxyAuthentication.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Only the inner list changes here. This checkbox is disabled while the proxy is
                // off, so clicks reach it only with the proxy on.
                applyEnablement(innerControls, cbProxyAuthentication.getSelection());
            }
        });
        // Added to the outer list only, so the proxy switch, not this checkbox, controls whether
        // it can be used.
        outerControls.add(cbProxyAuthentication);

        createUserBlock(composite);
        createPasswordBlock(composite);
    }

    private void createUserBlock(Composite composite) {
        // createLabel has already put the label in outerControls; adding it here as well lets the
        // authentication checkbox control it.
        Label lblUser = createLabel(composite, UITexts.networkSettingsPreferencePage_user);
        innerControls.add(lblUser);
        txtUser = createText(composite, false);
        innerControls.add(txtUser);
    }

    private void createPasswordBlock(Composite composite) {
        String text = UITexts.networkSettingsPreferencePage_password;
        Label lblPassword = createLabel(composite, text);
        innerControls.add(lblPassword);
        txtPassword = createText(composite, true);
        innerControls.add(txtPassword);
    }

    private Text createText(Composite parent, boolean pwdStyle) {
        int style = SWT.BORDER;
        if (pwdStyle) style |= SWT.PASSWORD;
        Text result = new Text(parent, style);
        result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every text field, not only the port, runs validate on each edit, and that includes the
        // edits made by setText during initFromPrefs.
        result.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });
        // Every field joins outerControls, so turning the proxy off greys out all of them.
        outerControls.add(result);
        return result;
    }

    private Label createLabel(Composite parent, String text) {
        Label result = new Label(parent, SWT.NONE);
        result.setText(text);
        outerControls.add(result);
        return result;
    }


    /**
     * A new GridData is made for each call because SWT layout data must not be shared between
     * controls. Span 2 fills a whole row of a two-column grid.
     */
    private GridData createSpanData() {
        GridData result = new GridData(GridData.FILL_HORIZONTAL);
        result.horizontalSpan = 2;
        return result;
    }


    /**
     * Sets each control in the list to the given state. For a control that is in both lists, the
     * later call decides its state.
     */
    final void applyEnablement(List<Control> controls, boolean enabled) {
        Iterator<Control> it = controls.iterator();
        while (it.hasNext()) {
            Control control = it.next();
            control.setEnabled(enabled);
        }
    }

    private Preferences getPrefs() {
        return YimPlugin.getDefault().getPluginPreferences();
    }
    
    /**
     * Only the port is checked, and only while the proxy is on. A null message clears any earlier
     * error, and only then can the page be applied.
     */
    final void validate() {
        String msg = null;
        if (isProxyOn() && !isValidPort(txtPort.getText())) {
                msg = UITexts.networkSettingsPreferencePage_invalidPort;
        }
        setErrorMessage(msg);
        setValid(msg == null);
    }

    private boolean isProxyOn() {
        return cbEnableProxy.getSelection();
    }

    private boolean isValidPort(String text) {
        boolean result = false;
        try {
            int candidate = Integer.parseInt(text);
            // The range is 0 to 65535 inclusive: "8080" passes, while "70000" and "-1" fail. Empty
            // or non-integer text throws NumberFormatException and also fails.
            result = candidate >= 0 && candidate <= 65535;
        } catch (NumberFormatException e) {
            // not a valid port
        }
        return result;
    }
    
    private void initFromPrefs() {
        cbAllow.setSelection(NetworkManager.isServerCommunicationPermitted());
        txtPort.setText(getPrefs().getString("PROXY_PORT"));
        txtHost.setText(getPrefs().getString("PROXY_HOST"));
        txtUser.setText(getPrefs().getString("PROXY_USER"));
        txtPassword.setText(getDecryptedPassword());
        boolean outerEnabled = getPrefs().getBoolean("USE_PROXY");
        cbEnableProxy.setSelection(outerEnabled);
        // setSelection fires no selection event, so the listener's enablement logic is not
        // triggered and is applied here directly from the stored flag.
        applyEnablement(outerControls, outerEnabled);
        boolean innerEnabled = getPrefs().getBoolean("PROXY_AUTHENTICATION");
        cbProxyAuthentication.setSelection(innerEnabled);
        // The credentials are enabled only when both stored flags are true, which matches the
        // state the checkbox listeners produce.
        applyEnablement(innerControls, innerEnabled && outerEnabled);
    }

    private String getDecryptedPassword() {
        String encrypted = getPrefs().getString("PROXY_PASSWORD_ENC");
        String[] decrypt = Crypt.decrypt(encrypted);
        // An empty array from Crypt.decrypt leaves the password field empty. Otherwise element 0
        // is used, matching the one-element array that performOk writes.
        return decrypt.length > 0 ? decrypt[0] : "";
    }
}
