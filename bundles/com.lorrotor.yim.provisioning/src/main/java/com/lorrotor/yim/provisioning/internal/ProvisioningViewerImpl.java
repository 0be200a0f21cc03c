/*
 * Read-only SWT viewer that shows a profile's customizations in a TabFolder, with one tab per
 * customizer extension, optionally preceded by fixed Overview and Features tabs. The constructor
 * builds every tab once, with its page set read-only. setInput then fills the overview fields and
 * feature tree from the profile and gives each extension page its configuration by finding the
 * tabs whose data is an Extension. The showProfile flag decides whether the name, group,
 * description and feature widgets exist, and setInput touches them only under that same flag.
 * showHelp adds a fixed help column beside each extension page.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.internal.views.ProvisioningViewer;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.osgi.framework.Bundle;

public class ProvisioningViewerImpl extends ProvisioningViewer {

    private final TabFolder folder;

    /**
     * Rebuilt from the given configuration on each setInput call and searched by extension id.
     */
    private CustomizeInfo info;
    private ILorrotorProfile profile;
    private final boolean showHelp;
    private final boolean showProfile;
    /**
     * This field and the next three are created only when showProfile is true and stay null
     * otherwise.
     */
    private Text name;
    private Text profileGroup;
    private Text description;
    private TreeViewer features;

    /**
     * Creates a <code>ProvisioningViewerImpl</code>
     */
    public ProvisioningViewerImpl(Composite parent, boolean showProfile, boolean showHelp) {
        super(parent);

        this.showHelp = showHelp;
        this.showProfile = showProfile;

        // Zero margins let the tab folder fill the viewer edge to edge.
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        setLayout(gl);

        folder = new TabFolder(this, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));

        // the overview- and features tabs are hard coded
        if (showProfile) {
            // Tab items are appended in creation order, so Overview and Features come before every
            // extension tab.
            createOverviewItem();
            createFeaturesItem();
        }

        Extension[] customizers = CustomizeInfo.createExtensions();

        for (int i = 0; i < customizers.length; i++) {
            Extension extension = customizers[i];
            IProfileCustomizerPage page = extension.getCustomizerPage();

            // Pages are made read-only before createTabComposite builds their controls.
            page.setReadOnly(true);

            TabItem tabItem = new TabItem(folder, SWT.NONE);

            Composite composite = createTabComposite(page);
            tabItem.setControl(composite);

            tabItem.setText(extension.getName());

            String icon = extension.getIcon();
            String pluginId = extension.getPluginId();
            Bundle bundle = Platform.getBundle(pluginId);

            URL url = FileLocator.find(bundle, new Path(icon), null);

            // Each icon Image is created here and disposed through a listener on its own tab item.
            final Image img = ImageDescriptor.createFromURL(url).createImage();
            tabItem.setImage(img);
            tabItem.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    img.dispose();
                }
            });

            // Only extension tabs carry data; setInput uses this to tell them apart from the fixed
            // tabs.
            tabItem.setData(extension);
        }

    }

    /**
     * Can be called again; each call replaces info and profile and pushes new configurations into
     * the existing pages.
     */
    public void setInput(ProfileCustomization customization) {
        info = new CustomizeInfo(customization.getConfiguration());
        profile = customization.getProfile();
        // The overview and feature widgets exist only when showProfile is true, hence the same
        // guard as in the constructor.
        if (showProfile) {
            name.setText(profile.getName());
            profileGroup.setText(profile.getFolder());
            description.setText(profile.getDescription());
           features.setInput(profile);
        }

        TabItem[] items = folder.getItems();
        for (int i = 0; i < items.length; i++) {
            Object data = items[i].getData();
            // The Overview and Features tabs never get data, so getData returns null for them;
            // only extension tabs reach the cast.
            if (data != null) {
                Extension ext = (Extension) data;
                String id = ext.getId();
                ILorrotorProfileConfiguration cust = info.getCustomizationForId(id);
                ext.getCustomizerPage().setCustomization(cust);
            }
        }
    }

    /**
     * Builds the Features tab, whose tree takes children and labels from the workbench adapters of
     * the profile set as input and of its elements.
     */
    private void createFeaturesItem() {

        TabItem featuresItem = new TabItem(folder, SWT.NONE);
        featuresItem.setText("Features");
        featuresItem.setImage(UIImages.getImage("OBJ_FEATURE_REF"));

        // The group's parent is the folder because SWT requires a TabItem's control to be a child
        // of its TabFolder.
        Group group = new Group(folder, SWT.NONE);
        group.setLayout(new GridLayout(1, false));

        Label label = new Label(group, SWT.WRAP);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText("Following components are included in your profile.\nDependencies will be added automatically during the installation process.");

        Tree tree = new Tree(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));
        features = new TreeViewer(tree);
        features.setContentProvider(  new BaseWorkbenchContentProvider());
        features.setLabelProvider( new WorkbenchLabelProvider());

        featuresItem.setControl(group);

    }

    private void createOverviewItem() {

        TabItem overviewItem = new TabItem(folder, SWT.NONE);
        overviewItem.setText("Overview");
        overviewItem.setImage(UIImages.getImage("OBJ_PROFILE"));

        Group group = new Group(folder, SWT.NONE);
        group.setLayout(new GridLayout(1, false));

        // Each text field is read-only and uses the list background colour; the description field
        // is the one that fills the remaining space.
        new Label(group, SWT.NONE).setText("Name:");
        name = new Text(group, SWT.BORDER);
        name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        name.setEditable(false);
        name.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        new Label(group, SWT.NONE).setText("Group:");
        profileGroup = new Text(group, SWT.BORDER);
        profileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        profileGroup.setEditable(false);
        profileGroup.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        new Label(group, SWT.NONE).setText("Description:");
        description = new Text(group, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
        description.setLayoutData(new GridData(GridData.FILL_BOTH));
        description.setEditable(false);
        description.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        overviewItem.setControl(group);

    }


    private Composite createTabComposite(IProfileCustomizerPage page) {
        // Parented to the folder so that it can become a tab item's control.
        Composite composite = new Composite(folder, SWT.NONE);
        // Two columns: the page control first, then the help column when showHelp is true; when it
        // is false, only the first column has content.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        addContent(page, composite);
        if (showHelp) {
            addHelpAndEditButton(page, composite);
        }

        return composite;

    }

    /**
     * The help column fills vertically, with the FormText limited by a 230-pixel width hint; the
     * button composite below it is created without children.
     */
    private void addHelpAndEditButton(IProfileCustomizerPage page, Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        FormText formText = new FormText(composite, SWT.WRAP);
        // The two flags tell FormText to parse the markup tags and expand URLs in the text.
        formText.setText(getCommonHelpContent(), true, true);
        GridData formTextGD = new GridData(GridData.FILL_VERTICAL);
        formTextGD.widthHint = 230;
        formText.setLayoutData(formTextGD);

        Composite buttonComposite = new Composite(composite, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(1, false));
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    }

    private String getCommonHelpContent() {
        // The header style is joined straight after "<span", so it must bring its own leading
        // space and attribute syntax for the tag to parse.
        String headerStyle = AbstractProfileCustomizerPage.getHeaderStyle();
        StringBuilder helpText = new StringBuilder();
        helpText.append("<form>"); //$NON-NLS-1$
        helpText.append("<span" + headerStyle + ">Workspace Provisioning</span>");//$NON-NLS-1$
        helpText.append("<p><b>Overview:</b><br/>Each tab contains the provisioning details for a specific configuration associated with this profile.</p>"); //$NON-NLS-1$
        helpText.append("<p><b>Usage:</b><br/>Add the selected profile to your Eclipse Installation View.Your installation will include all the Workspace Provisioning settings in this profile.</p>");
        helpText.append("<p><b>Creation:</b><br/>To create a profile you'll need to register for a Lorrotor key. The key ensures that only you have edit rights to your profiles. By selecting a managed profile, all participants to the system will be able to view and download the Lorrotor profile you created.</p>");//$NON-NLS-1$
        helpText.append("</form>"); //$NON-NLS-1$
        return helpText.toString();
    }

    /**
     * The page control fills its grid cell both ways.
     */
    private void addContent(IProfileCustomizerPage page, Composite parent) {
        Control pageControl = page.createControl(parent);

        GridData pageGD= new GridData(GridData.FILL_BOTH);
        pageControl.setLayoutData(pageGD);
    }

}
