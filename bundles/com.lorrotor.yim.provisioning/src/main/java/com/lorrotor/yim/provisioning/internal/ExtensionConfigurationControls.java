/*
 * Builds one tab per customizer extension in a ListFolder, then moves each page's customization
 * between the profile's edit info and a profile. createItemsFromExtensions must run first: it
 * loads the extension list that every other public method walks, gives each page its stored
 * customization, and adds tabs for extensions that need no workspace before those that do. On the
 * launcher, extensions that need a workspace share one tooling page instead of getting separate
 * tabs. fillRequiredFeatures and fillInto later read the pages back and add required feature ids
 * only for non-empty customizations.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.provisioning.internal.toolingpage.IncludeToolingPage;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.internal.views.template.ListFolder;
import com.lorrotor.yim.ui.base.internal.views.template.ListItem;
import com.lorrotor.yim.ui.base.templates.IEditInstallState;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class ExtensionConfigurationControls {

    /**
     * Edit state that holds the profile's feature list and CustomizeInfo; fillRequiredFeatures
     * both reads and changes it.
     */
    private final EditProfileInfo info;
	/**
	 * Null until createItemsFromExtensions fills it with a fixed-size list, so every other public
	 * method that walks it needs that call first.
	 */
	private List<Extension> extensions;
	/**
	 * Given to each page in createTabWithPage before the page builds its control.
	 */
	private final IEditInstallState environment;

    /**
     * create a new <code>ExtensionConfigurationControls</code> for the given profile info
     *
     * @param info
     *          the value object holding all configuration informations of the current profile
     * @param environment
     *          the installation environment handed to every customizer page
     */
    public ExtensionConfigurationControls(EditProfileInfo info, IEditInstallState environment) {
        this.info = info;
        this.environment = environment;

    }

	public void createItemsFromExtensions(ListFolder folder) {
		extensions = Arrays.asList(CustomizeInfo.createExtensions());

        CustomizeInfo customizeInfo = info.getCustomizeInfo();

		// Every page gets its customization here, including pages later grouped into the tooling
		// page, before any page control is created.
		setCustomization(customizeInfo);

		// Extensions that need no workspace are added first, so their tabs come before the
		// workspace tabs in folder order.
		createPages(folder, filterByRequiresWorkspace(extensions, false));

        // On the launcher, all workspace-requiring extensions go into a single "Workspace
        // Provisioning" tab built by IncludeToolingPage; otherwise each one gets its own tab like
        // the others.
        if (PlatformUtil.getInstance().isLorrotorLauncher()) {
        	createIncludeToolingPage(folder, filterByRequiresWorkspace(extensions, true));
        } else {
    		createPages(folder, filterByRequiresWorkspace(extensions, true));
        }

	}

	/**
	 * Any exception while building the tooling tab is printed and not rethrown, so
	 * createItemsFromExtensions still returns normally.
	 */
	private void createIncludeToolingPage(ListFolder folder, List<Extension> wptoolings) {
		try {
			ListItem tabItem = createTabWithPage(folder, new IncludeToolingPage(wptoolings));
			tabItem.setText("Workspace Provisioning");
			tabItem.setImage(UIImages.getImage("PROFILE_CONFIGURATION"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createPages(ListFolder folder, List<Extension> extensions) {
		for(Extension extension : extensions) {
			IProfileCustomizerPage page = extension.getCustomizerPage();
		    ListItem tabItem = createTabWithPage(folder, page);

		    tabItem.setText(extension.getName());

		    String icon = extension.getIcon();
		    String pluginId = extension.getPluginId();
		    Bundle bundle = Platform.getBundle(pluginId);

		    URL url = FileLocator.find(bundle, new Path(icon), null);

		    // Each icon is a new Image owned by this code, so it is disposed when the folder's
		    // client area is disposed, not when the tab item is.
		    final Image img = ImageDescriptor.createFromURL(url).createImage();
		    tabItem.setImage(img);
		    folder.getClientArea().addDisposeListener(new DisposeListener() {
		        public void widgetDisposed(DisposeEvent e) {
		            img.dispose();
		        }
		    });

		    // The tab data lets callers map a tab back to its Extension.
		    tabItem.setData(extension);
		}
	}

	private ListItem createTabWithPage(ListFolder folder, IProfileCustomizerPage page) {
		// The environment is set before createControl is called, so it is already in place while
		// the page builds its widgets.
		page.setInstallationEnvironment(environment);

		ListItem tabItem = new ListItem(folder);

        // The page control sits in a zero-margin, one-column wrapper and fills it both ways; the
        // wrapper, not the page control, becomes the tab's control.
        Composite parent = new Composite(folder.getClientArea(), SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);

        Control pageControl = page.createControl(parent);

        GridData pageGD= new GridData(GridData.FILL_BOTH);
        pageControl.setLayoutData(pageGD);

		tabItem.setControl(parent);
		return tabItem;
	}

    /**
     * Looks up each extension's stored configuration by extension id and passes it to that
     * extension's page unchanged.
     */
    private void setCustomization(CustomizeInfo customizeInfo) {
		for(Extension each : extensions) {
	        ILorrotorProfileConfiguration customization = customizeInfo.getCustomizationForId(each.getId());
	        IProfileCustomizerPage customizerPage = each.getCustomizerPage();

    		customizerPage.setCustomization(customization);
		}
	}

    /**
     * True if at least one page has both a non-empty customization and one or more required
     * feature ids. Example: page A is empty with 2 ids and page B is non-empty with 0 ids, which
     * gives false. Once the result is true, the short-circuit skips the checks for later pages.
     */
    public boolean haveProvisioning() {
        boolean result = false;

		for(Extension each : extensions) {
	        IProfileCustomizerPage page = each.getCustomizerPage();

	        result = result || (!page.getCustomization().isEmpty() && page.getRequiredFeatureIds().length > 0);

		}
        return result;
    }

    public void fillRequiredFeatures() {
        // Provisioning features from an earlier run are removed first; without this, the features
        // of a page whose customization has since become empty would stay in the list.
        removeExistingProvisioningFeatures();

		for(Extension each : extensions) {
			IProfileCustomizerPage page = each.getCustomizerPage();

        	CustomizeInfo customizeInfo = info.getCustomizeInfo();
            ILorrotorProfileConfiguration customizationContent = page.getCustomization();

            // Every page's configuration is written back, empty or not; only the feature ids
            // depend on emptiness.
            customizeInfo.setCustomization(customizationContent);

            // only add requirements when the config is not empty
            if (!customizationContent.isEmpty()) {
                info.addFeatures(Arrays.asList(page.getRequiredFeatureIds()));
            }
		}
    }

    private void removeExistingProvisioningFeatures() {
        String[] features = info.getFeatures();
        List<String> provisioningFeatures = selectProvisioningFeatures(features);
        info.removeFeatures(provisioningFeatures);
    }

    /**
     * Keeps the features whose id starts with the prefix literal below, in their original order.
     * Example: of three ids where only the first starts with the prefix, the list holds just that
     * one. An empty array gives an empty list.
     */
    private List<String> selectProvisioningFeatures(String[] features) {
        List<String> provisioningFeatures = new ArrayList<String>();
        for (int i = 0; i < features.length; i++) {
            if (features[i].startsWith("com.lorrotor.provisioning")) {
                provisioningFeatures.add(features[i]);
            }
        }
        return provisioningFeatures;
    }
    /**
     * Put the customizations inclusive their requirements into a profile reference
     *
     * @param collector
     *          the profile
     */
    public void fillInto(ILorrotorProfile collector) {

        // Only non-empty customizations are collected, so the list passed to setConfigurations has
        // no entry for empty pages.
        List<ILorrotorProfileConfiguration> customizations = new ArrayList<ILorrotorProfileConfiguration>();

		for(Extension each : extensions) {
	        IProfileCustomizerPage page = each.getCustomizerPage();

    		ILorrotorProfileConfiguration customization = page.getCustomization();
			if (!customization.isEmpty()) {
	            customizations.add(customization);
	            addRequiredFeatures(collector, each);
	        }

		}

        collector.setConfigurations(customizations);

    }

	/**
	 * Merges the customizations of the given info into the customizer page of every extension.
	 */
	public void merge(CustomizeInfo customizeInfo, boolean sendDirtyNotifications) {
		for(Extension each : extensions) {
	        ILorrotorProfileConfiguration customization = customizeInfo.getCustomizationForId(each.getId());
	        IProfileCustomizerPage customizerPage = each.getCustomizerPage();

	        // The dirty-notification flag is passed to each page unchanged.
	        customizerPage.mergeCustomization(customization, sendDirtyNotifications);
		}
	}

	/**
	 * Clears the pages only; info and its feature list are left as they are.
	 */
	public void clear() {
		for(Extension each : extensions) {
	        IProfileCustomizerPage customizerPage = each.getCustomizerPage();
	
	        customizerPage.clear();
		}
	}


    /**
     * Adds each required id as an installable with Version.emptyVersion, unless an equal one is
     * already among the components fetched once before the loop; the check relies on
     * LorrotorInstallable equality.
     */
    private void addRequiredFeatures(ILorrotorProfile collector, Extension eachExtension) {
        String[] requiredFeatures = eachExtension.getCustomizerPage().getRequiredFeatureIds();
        List<ILorrotorInstallable> existingFeatures= collector.getComponents();
        for (String eachFeature: requiredFeatures) {
            LorrotorInstallable candidate = new LorrotorInstallable(eachFeature, Version.emptyVersion);
			if (!existingFeatures.contains(candidate)) {
				collector.addComponent(candidate);
            }
        }
    }

    /**
     * Returns a new list, in input order, of the extensions whose requiresWorkspace equals
     * expectedValue; the input is not changed, and an empty input gives an empty list.
     */
    public static List<Extension> filterByRequiresWorkspace(List<Extension> all, boolean expectedValue) {
		List<Extension> result = new ArrayList<Extension>();
		for (Extension each : all) {
			if (each.requiresWorkspace() == expectedValue) {
				result.add(each);
			}
		}
		return result;
	}

}
