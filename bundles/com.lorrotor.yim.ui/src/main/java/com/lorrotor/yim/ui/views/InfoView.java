/*
 * Shows the details of whatever is selected in the workbench: it listens to the window's selection
 * service and to subscription data changes, and both paths end in display(). display() picks a
 * renderer by the element's type to fill the feature viewer and the description Link, then, for
 * features, groups and scenarios, shows or hides the purchase link block. The description group
 * stacks the Link and a Browser so a briefing can replace the teaser text, and the view passes
 * each structured selection on through its own selection provider. Listeners are registered in
 * createPartControl and removed in dispose.
 */
package com.lorrotor.yim.ui.views;

import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.DisplayBriefing;
import com.lorrotor.yim.ui.components.FeatureViewer;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;
import com.lorrotor.yim.ui.internal.util.InfoViewUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.VersionedIdentifier;

public class InfoView extends ViewPart {

    /**
     * Registered with the window's selection service in createPartControl and removed in dispose,
     * where the field is nulled so removal happens once.
     */
    private ISelectionListener selServiceListener;
    /**
     * Re-renders the last displayed element when subscription data changes, so the purchase link
     * reflects the new license state.
     */
    private ISubscriptionDataChangedListener subscriptionListener;

    // instance vars
    Link descriptionArea;
    /**
     * Shows the general properties of the selected feature or group; its shell is also the parent
     * shell for links opened in an external browser.
     */
    FeatureViewer featureViewer;
    private Hyperlink hlLeft;
    private Hyperlink hlRight;
    /**
     * Holds the two purchase hyperlinks; it starts hidden and excluded from layout and takes space
     * only after showLinks.
     */
    private Composite cmpInfoBlock;
    /**
     * Switches the description group between the teaser Link and the briefing Browser by changing
     * topControl.
     */
    private StackLayout stackLayout;
    private Browser browser;
    private Group grpDesc;
    /**
     * Created after the selection listener is registered, which is why handleSelectionChange
     * checks it for null.
     */
    private ISelectionProvider selectionProvider;

    /**
     * Writes into the browser only while it exists and is not disposed; the text becomes visible
     * only once showBriefing has made the browser the top control.
     */
    public void updateContent(final String content) {
        if(this.browser != null && !this.browser.isDisposed()) {
            this.browser.setText(content);
        }
    }

    /**
     * Call this while the selection in the tree view has changed
     */
    void refreshSelection() {

        // A null selection clears the teaser text; any other selection goes through the same path
        // as a selection-service event, so non-structured selections change nothing.
        ISelection selection = getSelectionService().getSelection();

        if (selection == null) {
            descriptionArea.setText("");
        } else {
            handleSelectionChange(selection);
        }
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(final Composite parent) {
        // The widgets must exist before the listeners are added, because any selection event
        // immediately writes into descriptionArea.
        createUI(parent);
        selServiceListener = createSelectionListener();
        getSelectionService().addSelectionListener(selServiceListener);
        subscriptionListener = createSubscriptionListener();
        final SubscriptionManager suManager = SubscriptionManager.getInstance();
        suManager.addSubscriptionDataChangedListener(subscriptionListener);
        initSelectionProvider();
        getViewSite().setSelectionProvider(selectionProvider);
    }

    private ISubscriptionDataChangedListener createSubscriptionListener() {
        return new ISubscriptionDataChangedListener() {
            public void subscriptionDataChanged() {
                if (descriptionArea != null) {
                    // The Link's data slot holds the element last passed to display(), so the
                    // current selection is re-rendered without asking the selection service.
                    final Object selection = descriptionArea.getData();
                    display(selection);
                }
            }
        };
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose() {
        // Each listener is removed from the service that holds it before the part is disposed, so
        // no event reaches disposed widgets.
        if (selServiceListener != null) {
            getSelectionService().removeSelectionListener(selServiceListener);
            selServiceListener = null;
        }
        if (subscriptionListener != null) {
            final SubscriptionManager suManager = SubscriptionManager.getInstance();
            suManager.removeSubscriptionDataChangedListener(subscriptionListener);
            subscriptionListener = null;
        }
        this.getViewSite().setSelectionProvider(null);
        super.dispose();
    }

    /**
     * Resolves the selection service of this view's own workbench window on every call instead of
     * caching it.
     */
    private ISelectionService getSelectionService() {
        final IWorkbenchWindow workbenchWindow = this.getViewSite().getWorkbenchWindow();
        return workbenchWindow.getSelectionService();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#setFocus()
     */
    @Override
    public void setFocus() {
        // Focus goes to whichever stacked control is showing, the teaser Link or the briefing
        // Browser, if it is still alive.
        if((stackLayout != null)
                && (stackLayout.topControl != null)
                && !stackLayout.topControl.isDisposed()) {
            stackLayout.topControl.setFocus();
        }
    }

    /*
     *  ==================== Helping Methods =====================
     */

    private void createUI(final Composite parent) {
        // Builds, top to bottom, the general group with the feature viewer, the description group
        // with its stacked controls and footer, and the hidden purchase link block.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setBackground(YIMUI.getBgColor());

        // top level group "General"
        final Group grpGeneral = this.createGroupGeneral(composite);
        // Anchored to the top of its cell so it does not stretch vertically when the group grows.
        this.featureViewer = new FeatureViewer(grpGeneral);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.verticalAlignment = GridData.BEGINNING;
        this.featureViewer.setLayoutData(gridData);

        // second level group "Description"
        this.grpDesc = this.createGroupDesc(composite);
        this.createDescriptionArea(this.grpDesc);

        // hyper link info block
        this.createInfoBlock(composite);

        // briefing view footer
        new BriefingViewFooter(this.grpDesc, this);
    }

    /**
     * The teaser Link is created before showTeaser is called and the Browser after it, so the Link
     * is the first top control.
     */
    private void createDescriptionArea(final Group parent) {
        final Composite descriptionComposite = new Composite(parent, SWT.NONE);
        this.stackLayout = new StackLayout();
        descriptionComposite.setLayout(this.stackLayout);
        descriptionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The Link reports a selection when an anchor in its text is clicked, such as the briefing
        // anchor that createText appends.
        this.descriptionArea = new Link(descriptionComposite, SWT.NONE);
        this.descriptionArea.setBackground(YIMUI.getInfoBgColor());

        // show and display briefing if the user clicks the 'get briefing' link
        descriptionArea.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent evt) {
                // The browser is brought to the front before the briefing runs; for data that is
                // not a feature reference it is still shown, but no briefing is started.
                showBriefing();
                Object data = descriptionArea.getData();
                if (data instanceof IFeatureReference) {
                    new DisplayBriefing((IFeatureReference) data).run();
                }
            }
        });

        this.showTeaser();

        // create second control (browser) to display briefing
        browser = new Browser(descriptionComposite, SWT.NONE);

    }

    private void createInfoBlock(final Composite composite) {
        this.cmpInfoBlock = new Composite(composite, SWT.NONE);
        this.cmpInfoBlock.setBackground(YIMUI.getBgColor());
        this.cmpInfoBlock.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // exclude together with setVisible(false) keeps the block from reserving any space in the
        // grid until showLinks reverses both.
        gridData.exclude = true;
        this.cmpInfoBlock.setLayoutData(gridData);
        this.cmpInfoBlock.setVisible(false);
        String providerText = UITexts.infoView_providerText;
        String providerTooltip = UITexts.infoView_providerTooltip;
        // Both links start disabled in the disabled-link color; refreshBuySubscriptionLink later
        // sets text, href and state.
        this.hlLeft = this.createLink(this.cmpInfoBlock, providerText, providerTooltip);
        this.hlLeft.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        String lorrotorText = UITexts.infoView_lorrotorText;
        String lorrotorTooltip = UITexts.infoView_lorrotorTooltip;
        this.hlRight = this.createLink(this.cmpInfoBlock, lorrotorText, lorrotorTooltip);
        // One listener instance serves both links, since it reads the target only from the event's
        // href.
        IHyperlinkListener listener = this.createHyperLinkListener();
        this.hlLeft.addHyperlinkListener(listener);
        this.hlRight.addHyperlinkListener(listener);
    }

    private IHyperlinkListener createHyperLinkListener() {
        IHyperlinkListener listener = new HyperlinkAdapter() {
            public void linkActivated(final HyperlinkEvent evt) {
                URL url = (URL) evt.getHref();
                // A link whose href was never set gives a null href here, and the click is
                // ignored.
                if(url != null) {
                    BrowserUtil.openLink(url.toExternalForm(), featureViewer.getShell());
                }
            }
        };
        return listener;
    }

    private Hyperlink createLink(final Composite parent, final String text,
                                 final String tooltip) {
        Hyperlink result = new Hyperlink(parent, SWT.NONE);
        result.setText(text);
        // The base tooltip is also kept in the widget's data so updateHyperlink can restore it or
        // extend it with the URL later.
        result.setData(tooltip);
        result.setToolTipText(tooltip);
        result.setBackground(YIMUI.getBgColor());
        result.setForeground(YIMUI.getDisabledLinkFgColor());
        result.setEnabled(false);
        return result;
    }

    private Group createGroupGeneral(final Composite composite) {
        Group result = new Group(composite, SWT.NONE);
        result.setText(UITexts.infoView_grpGeneral);
        result.setLayout(new GridLayout(2, false));
        result.setBackground(YIMUI.getBgColor());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gridData);
        return result;
    }

    private Group createGroupDesc(final Composite composite) {
        Group result = new Group(composite, SWT.NONE);
        result.setText(UITexts.infoView_grpDesc);
        result.setLayout(new GridLayout());
        result.setBackground(YIMUI.getBgColor());
        GridData gridData = new GridData(GridData.FILL_BOTH);
        result.setLayoutData(gridData);
        return result;
    }

    /**
     * Null or blank descriptions give an empty string even when showLink is true; otherwise the
     * briefing anchor text is appended after one space, for example "Tools" becomes "Tools "
     * followed by the anchor text.
     */
    private String createText(final String description, final boolean showLink) {
        final StringBuffer sb = new StringBuffer();
        if (description != null && description.trim().length() > 0) {
            sb.append(description);
            // The briefing link is offered only when the network manager permits server
            // communication, since the briefing is fetched remotely.
            if (showLink && NetworkManager.isServerCommunicationPermitted()) {
                sb.append(" ");
                sb.append(UITexts.infoView_getBriefing);
            }
        }
        return sb.toString();
    }

    private ISelectionListener createSelectionListener() {
        return new ISelectionListener() {
            public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
                handleSelectionChange(selection);
            }
        };
    }

    /**
     * Only the first element of a structured selection is shown, but the full selection is passed
     * on to this view's provider.
     */
    private void handleSelectionChange(final ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection sel = (IStructuredSelection) selection;
            display(sel.getFirstElement());
            if (this.selectionProvider != null) {
                this.selectionProvider.setSelection(selection);
            }
        }
    }

    private void display(final Object obj) {
        // The element is stored first so the subscription listener and the briefing link click
        // both act on it, even for types no branch below renders.
        this.descriptionArea.setData(obj);
        if(obj instanceof IFeatureReference) {
            this.displayFeatureRef((IFeatureReference) obj);
        }
        else if(obj instanceof IGroup) {
            this.displayGroup(obj);
        }
        else if(obj instanceof IScenario) {
            this.displayScenario(obj);
        }
        // the featurelistentry appears as "available feature to install" and the
        // versionedidentifier as a new version appeared in the catalog that
        // should be linked to the already installed feature.
        else if(obj instanceof IFeatureListEntry) {
            this.displayFeatureListEntry((IFeatureListEntry) obj);
        }else if(obj instanceof VersionedIdentifier){
            this.displayVersionedIdentifier((VersionedIdentifier)obj);
        }

        // Every new element returns the description group to the teaser, so a briefing open in the
        // browser is replaced.
        this.showTeaser();

        // For list entries, versioned identifiers and other types the purchase block keeps
        // whatever state it already had.
        if (mustRefreshSubscriptionLinkFor(obj)) {
            this.refreshBuySubscriptionLink(obj);
        }
    }

    /**
     * True only for feature references, groups and scenarios, the types whose license status
     * InfoViewUtil can judge.
     */
    private boolean mustRefreshSubscriptionLinkFor(final Object obj) {
        if(!(obj instanceof IFeatureReference)
                && !(obj instanceof IGroup)
                && !(obj instanceof IScenario)) {
            return false;
        }
        return true;
    }

    /*
     * Make the hyper link invisible or update it according to the current license status.
     */
    private void refreshBuySubscriptionLink(final Object obj) {
        // When a purchase is offered, the left link becomes a label with no href and so is
        // disabled with its base tooltip, while the right link receives the purchase URL and is
        // enabled.
        if(InfoViewUtil.showBuySubscriptionLink(obj)) {

            // hyper link on the left
            String lblKey = UITexts.infoView_lblPurchase;
            // A null href makes updateHyperlink disable this link and restore its stored tooltip.
            this.updateHyperlink(this.hlLeft, lblKey, null, null);

            // hyper link on the right
            String purchaseText = UITexts.infoView_purchaseText;
            String purchaseTooltip = UITexts.infoView_purchaseTooltip;
            // If the URL cannot be built, href is null and this link is disabled like the left
            // one.
            this.updateHyperlink(this.hlRight, purchaseText, purchaseTooltip, this.getPurchaseHref());

            // warning colors
            this.setExclamColors();
            this.showLinks();
        }
        else {
            this.hideLinks();
            this.setNormalColors();
        }
    }

    /**
     * Scenarios have no feature content, so the viewer is cleared, and their description never
     * gets a briefing link.
     */
    private void displayScenario(final Object obj) {
        this.featureViewer.clear();
        IScenario scenario = (IScenario) obj;
        String descrText = this.createText(scenario.getDescription(), false);
        this.descriptionArea.setText(descrText);
    }

    /**
     * Groups fill the viewer with the group, gray out both purchase links and fall back to the
     * no-description text when the group's description is blank.
     */
    private void displayGroup(final Object obj) {
        IGroup group = (IGroup) obj;

        // set input
        this.featureViewer.setInput(group);

        // disable links
        this.hlLeft.setEnabled(false);
        // The foreground is reset along with the enabled state so the links do not keep the active
        // link color.
        this.hlLeft.setForeground(YIMUI.getDisabledLinkFgColor());
        this.hlRight.setEnabled(false);
        this.hlRight.setForeground(YIMUI.getDisabledLinkFgColor());

        // set description
        String description = group.getDescription();
        // A blank description would make createText return an empty string, so the no-description
        // text is used instead.
        if (description.trim().length() > 0) {
            final String descrText = this.createText(description, false);
            this.descriptionArea.setText(descrText);
        } else {
            final String descrText = this.createText(UITexts.infoView_noDescription, false);
            this.descriptionArea.setText(descrText);
        }
    }

    /**
     * The description Link is re-enabled because showDescription may add an active briefing
     * anchor.
     */
    private void displayFeatureRef(final IFeatureReference ref) {
        // display feature viewer stuff
        this.featureViewer.setInput(ref);

        // display description
        this.descriptionArea.setEnabled(true);
        this.showDescription(ref);
    }
    
    // display feature in new version available.
    private void displayVersionedIdentifier(final VersionedIdentifier vi){
        // A new catalog version has no feature to load, so a fixed disabled-feature text is shown
        // without a briefing link.
        this.featureViewer.setInput(vi);
        this.descriptionArea.setEnabled(true);
        final String descrText = this.createText(UITexts.infoView_disabledFeatureDescription, false);
        this.descriptionArea.setText(descrText); 
    }

    /**
     * Entries that adapt to a feature reference get the full feature description, including the
     * briefing link when allowed; others get the plain no-description text.
     */
    private void displayFeatureListEntry(final IFeatureListEntry entry) {
        this.featureViewer.setInput(entry);
        Object adapter = entry.getAdapter(IFeatureReference.class);
        if (adapter instanceof IFeatureReference) {
            this.showDescription((IFeatureReference) adapter);
        } else {
            this.descriptionArea.setEnabled(true);
            String descrText = this.createText(UITexts.infoView_noDescription, false);
            this.descriptionArea.setText(descrText);
        }
    }

    /**
     * Loads the feature to read the annotation of its description entry; only a non-null
     * annotation is shown with the briefing link, and every other outcome shows the no-description
     * text without one.
     */
    private void showDescription(final IFeatureReference featureRef) {
        try {
            IProgressMonitor mon = new NullProgressMonitor();
            // No progress is reported and the call cannot be cancelled. If a CoreException occurs,
            // a log entry is written and the text "no description" is shown.
            IURLEntry description = featureRef.getFeature(mon).getDescription();
            if (description != null && description.getAnnotation() != null) {
                this.descriptionArea.setText(this.createText(description.getAnnotation(), true));
            } else {
                this.descriptionArea.setText(this.createText(UITexts.infoView_noDescription, false));
            }
        } catch (CoreException ex) {
            YIMUI.log("Problem retrieving feature description.", ex);
            this.descriptionArea.setText(this.createText(UITexts.infoView_noDescription, false));
        }
    }

    // briefing view visibility toggle
    final void showBriefing() {
        // StackLayout applies topControl only on the next layout pass, hence the explicit layout
        // of the parent.
        this.stackLayout.topControl = browser;
        // Package-visible and final because it is called from the Link listener and the footer can
        // also reach it through the view.
        this.browser.getParent().layout();
        this.grpDesc.setText(UITexts.infoView_grpBriefing);
    }

    /**
     * Reverses showBriefing: the Link is put on top and the group title returns to the description
     * label.
     */
    private void showTeaser() {
        this.stackLayout.topControl = descriptionArea;
        this.descriptionArea.getParent().layout();
        this.grpDesc.setText(UITexts.infoView_grpDesc);
    }

    // link panel visibility toggle with color toggle
    private void showLinks() {
        // Visibility and exclude are switched together and the parent is laid out again, so the
        // block takes space only while shown.
        this.cmpInfoBlock.setVisible(true);
        ((GridData) this.cmpInfoBlock.getLayoutData()).exclude = false;
        this.cmpInfoBlock.getParent().layout();
    }

    /**
     * Hides the block and gives its space back to the other controls in the same layout pass.
     */
    private void hideLinks() {
        this.cmpInfoBlock.setVisible(false);
        ((GridData) this.cmpInfoBlock.getLayoutData()).exclude = true;
        this.cmpInfoBlock.getParent().layout();
    }

    /**
     * Restores the standard background on the block and both links; foreground colors are left as
     * updateHyperlink set them.
     */
    private void setNormalColors() {
        this.cmpInfoBlock.setBackground(YIMUI.getBgColor());
        this.hlLeft.setBackground(YIMUI.getBgColor());
        this.hlRight.setBackground(YIMUI.getBgColor());
    }

    /**
     * Paints the block and both links with the warning background and gives the left label link
     * the normal text color.
     */
    private void setExclamColors() {
        this.cmpInfoBlock.setVisible(true);
        this.cmpInfoBlock.setBackground(YIMUI.getExclamBgColor());
        this.hlLeft.setForeground(YIMUI.getFgColor());
        this.hlLeft.setBackground(YIMUI.getExclamBgColor());
        this.hlRight.setBackground(YIMUI.getExclamBgColor());
    }

    /**
     * Builds the purchase address from its parts; a MalformedURLException yields null, which
     * updateHyperlink treats as no link.
     */
    private URL getPurchaseHref() {
        URL result = null;
        try {
            // The URL constructor with protocol, host and file uses the protocol's default port.
            result = new URL("http", "vendor.example", "/product/purchase.html");
        } catch (MalformedURLException e) {
            // ignore
        }
        return result;
    }

    /**
     * textKey is used as the displayed text itself; with an href the link is enabled and its
     * tooltip is tooltipKey, or the stored tooltip plus a CRLF and the URL when tooltipKey is
     * null.
     */
    private void updateHyperlink(final Hyperlink link, final String textKey,
                                 final String tooltipKey, final URL href) {
        // Reads the base tooltip stored by createLink, so repeated updates never stack URLs onto
        // one another.
        String tooltip = (String) link.getData();
        link.setText(textKey);
        if (href != null) {
            link.setHref(href);
            link.setEnabled(true);
            link.setForeground(YIMUI.getLinkFgColor());
            if (tooltipKey == null) {
                String nl = "\r\n";
                link.setToolTipText(tooltip + nl + href.toExternalForm());
            } else {
                link.setToolTipText(tooltipKey);
            }
        } else {
            // Without an href the link is grayed and disabled, and its original tooltip is
            // restored.
            link.setEnabled(false);
            link.setForeground(YIMUI.getDisabledLinkFgColor());
            link.setToolTipText(tooltip);
        }
    }

    /**
     * Provides a minimal provider to the view site so other parts can follow what this view shows.
     */
    private void initSelectionProvider() {
        this.selectionProvider = new ISelectionProvider() {

            // A HashSet drops duplicate listeners and gives no notification order.
            private final Set listeners = new HashSet();
            private ISelection selection;

            public ISelection getSelection() {
                return selection;
            }

            public void setSelection(final ISelection selection) {
                // Compares by identity, so setting the same selection object again sends no event,
                // while an equal but distinct object does.
                if (this.selection != selection) {
                    this.selection = selection;
                    this.notifyListeners();
                }
            }

            public void addSelectionChangedListener(final ISelectionChangedListener listener) {
                listeners.add(listener);
            }

            public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
                listeners.remove(listener);
            }

            // Each listener gets a fresh event whose source is this provider, carrying the
            // selection just stored.
            private void notifyListeners() {
                final Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    final ISelectionChangedListener li = (ISelectionChangedListener) it.next();
                    li.selectionChanged(new SelectionChangedEvent(this, this.selection));
                }
            }

        };
    }
}
