package com.lorrotor.yim.ui.internal.views.welcome;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.IPage;

/**
 * A page which shows the start page in {@link com.lorrotor.yim.ui.internal.views.WelcomeView}.
 * 
 */
public class WelcomeStartPage implements IPage {

    /**
     * The page's composite in the view's page book, made by createControl.
     */
    private Composite control;

    /**
     * {@inheritDoc}
     */
    public void createControl(final Composite parent) {
        // The page's own composite gets a one-column grid, so each control created below takes its
        // own row in creation order.
        control = new Composite(parent, SWT.NONE);
        initParent(control);

        createTitle(control);
        // End-user and corporate UIs get different messages. Only the end-user UI also gets the
        // subscription link.
        final String msg = YIMUI.isEndUserUI() ? UITexts.welcomeStartPage_message : UITexts.welcomeStartPage_messageCorp;
        createLabel(control, msg);
        // All links share one nested composite on the plain background, while the title and
        // message sit on the info background.
        final Composite linkGroup = createLinkComposite(control);
        createLinkProxy(linkGroup);
        if (YIMUI.isEndUserUI())
            createLinkUserData(linkGroup);
        // The maintained entries follow the homepage link in the order they are created here. Each
        // entry's isNew decides whether it gets an icon.
        createLinkHomepage(linkGroup);

        //--- entries to maintain ---
        createLink(new InspectorWelcomeEntry(), linkGroup);
        createLink(new MilestoneStreamWelcomeEntry(), linkGroup);

    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public Control getControl() {
        return control;
    }

    /**
     * {@inheritDoc}
     */
    public void setActionBars(final IActionBars actionBars) {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
        // nothing to do
    }

    /**
     * Creates the surrounding text.
     * 
     * @param parent
     *            the parent composite
     * 
     * @param text
     *            the text message to show on the label
     */
    private void createLabel(final Composite parent, final String text) {
        final Label result = new Label(parent, SWT.WRAP);
        result.setForeground(YIMUI.getFgColor());
        result.setBackground(YIMUI.getInfoBgColor());
        // The wrapping label needs the full row width, because SWT.WRAP breaks lines at the width
        // the layout gives it.
        result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        result.setText(text);
    }

    /**
     * Inits the parent for this start page.
     * 
     * @param parent
     *            the parent composite
     */
    private void initParent(final Composite parent) {
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        parent.setLayout(gridLayout);
        parent.setBackground(YIMUI.getInfoBgColor());
    }

    /**
     * Creates the title for this start page.
     * 
     * @param parent
     *            the parent composite
     */
    private void createTitle(final Composite parent) {
        final Label titleLabel = new Label(parent, SWT.NONE);
        titleLabel.setForeground(YIMUI.getFgColor());
        titleLabel.setBackground(YIMUI.getInfoBgColor());
        titleLabel.setText(UITexts.welcomeStartPage_title);
        // The title uses the JFace banner font so it stands out from the message label.
        titleLabel.setFont(JFaceResources.getBannerFont());
    }

    /**
     * Creates a link with the specified text and tooltip.
     * 
     * @param parent
     *            the parent composite
     * 
     * @param text
     *            the text
     * 
     * @param toolTip
     *            the tooltip
     * @return the created link
     */
    private Link createLink(final Composite parent, final String text, final String toolTip) {
        final Link result = new Link(parent, SWT.NONE);
        // FILL_HORIZONTAL makes each link take its row's width inside a one-column grid.
        result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        result.setBackground(YIMUI.getBgColor());
        result.setText(text);
        result.setToolTipText(toolTip);
        return result;
    }

    /**
     * Creates a composite which holds the links.
     * 
     * @param parent
     *            the parent composite
     */
    private Composite createLinkComposite(final Composite parent) {
        final Composite result = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        result.setLayout(gridLayout);
        result.setBackground(YIMUI.getBgColor());
        // The group grabs space both ways, so it takes all room left below the title and message.
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        result.setLayoutData(gridData);
        return result;
    }

    /**
     * Opens a preference dialog on a specific preference page.
     * 
     * @param parentShell
     *            the parent shell
     * @param prefPageId
     *            the ID of the preference page
     */
    final void openPrefsDialog(final Shell parentShell, final String prefPageId) {
        // A null ID is rejected before any dialog is built.
        if (prefPageId == null)
            throw new IllegalArgumentException("prefPageId is null");

        // No page filter and no data are passed, and the dialog preselects the given page.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parentShell, prefPageId, null, null);
        dialog.open();
    }

    /**
     * Creates a link to the network settings.
     * 
     * @param linkGroup
     *            the parent composite
     */
    private void createLinkProxy(final Composite linkGroup) {
        final Link linkProxy = createLink(linkGroup, UITexts.welcomeStartPage_proxy, UITexts.welcomeStartPage_proxytooltip);
        linkProxy.addSelectionListener(new SelectionAdapter() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // The preference page ID is the fully qualified class name. The class is looked up
                // once and then read from the static cache.
                Class networkSettingsClass = networkSettingsClassCache;
                if (networkSettingsClass == null) {
                    try {
                        networkSettingsClass = Class.forName("com.lorrotor.yim.ui.internal.preferences.NetworkSettingsPP");
                    } catch (ClassNotFoundException e) {
                        // A missing class surfaces as an unchecked error thrown out of the
                        // selection listener.
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    networkSettingsClassCache = networkSettingsClass;
                }
                final String prefPageId = networkSettingsClass.getName();
                openPrefsDialog(linkGroup.getShell(), prefPageId);
            }
        });
    }

    /**
     * Shared by all start pages. It stays null until the proxy link is first clicked.
     */
    static Class networkSettingsClassCache;

    /**
     * Creates a link to the subscription settings.
     * 
     * @param linkGroup
     *            the parent composite
     */
    private void createLinkUserData(final Composite linkGroup) {
        final Link linkUserData = createLink(linkGroup, UITexts.welcomeStartPage_enter, UITexts.welcomeStartPage_entertooltip);
        linkUserData.addSelectionListener(new SelectionAdapter() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Same lazy lookup as the proxy link. The page ID is this class's fully qualified
                // name.
                Class subscriptionClass = subscriptionClassCache;
                if (subscriptionClass == null) {
                    try {
                        subscriptionClass = Class.forName("com.lorrotor.yim.ui.internal.preferences.LorrotorSubscriptionPP");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    subscriptionClassCache = subscriptionClass;
                }
                final String prefPageId = subscriptionClass.getName();
                openPrefsDialog(linkGroup.getShell(), prefPageId);
            }
        });

    }

    /**
     * Shared by all start pages. It stays null until the subscription link is first clicked.
     */
    static Class subscriptionClassCache;

    /**
     * Creates a link which opens the homepage.
     * 
     * @param linkGroup
     *            the parent composite
     */
    private void createLinkHomepage(final Composite linkGroup) {
        final Link linkHomepage = createLink(linkGroup, UITexts.welcomeStartPage_homepage,
                                             UITexts.welcomeStartPage_homepagetooltip);
        linkHomepage.addSelectionListener(new SelectionAdapter() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // The target comes from UITexts, not from a literal in this class.
                BrowserUtil.openLink(UITexts.welcomeStartPage_lorrotor, linkHomepage.getShell());
            }
        });

    }

    /**
     * Creates a link with the specified text. An icon is shown when <em>isNew</em>.
     * 
     * @param entry
     *            the entry
     * @param parent
     *            the parent composite
     */
    private void createLink(final IWelcomeEntry entry, final Composite parent) {
        Composite comp;
        // A new entry gets two columns, icon first and link second. Other entries get one column
        // holding just the link.
        if (entry.isNew()) {
            comp = createComposite(parent, 2);
            final Label lblNew = new Label(comp, SWT.NONE);
            lblNew.setBackground(YIMUI.getBgColor());
            lblNew.setImage(UIImages.getImage("EXTRAS_NEW"));
        } else {
            comp = createComposite(parent, 1);
        }

        final Link link = createLink(comp, entry.getLinkText(), entry.getLinkTooltip());
        link.addSelectionListener(new SelectionAdapter() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Runs in the selection listener, so execute is called on the UI thread.
                entry.execute();
            }
        });
    }

    /**
     * Creates a composite.
     * 
     * @param linkGroup
     *            the parent composite
     * 
     * @param cols
     *            the number of columns
     * @return the new composite
     */
    private Composite createComposite(final Composite linkGroup, final int cols) {
        final Composite result = new Composite(linkGroup, SWT.NONE);
        result.setBackground(YIMUI.getBgColor());
        final GridLayout gridLayout = new GridLayout(cols, false);
        // Zero margins keep entry links aligned with the links added straight to the link group.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        result.setLayout(gridLayout);
        return result;
    }

}
