package com.lorrotor.yim.ui.base;

import com.lorrotor.yim.ui.base.identity.IIdentityProvider;
import com.lorrotor.yim.ui.base.internal.ObjectContribution;
import com.lorrotor.yim.ui.base.internal.identity.IdentityProviderExtension;

import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator. The static instance is set when the framework constructs it, so getDefault()
 * returns null before that.
 */
public class UIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.lorrotor.yim.ui.base";

	/**
	 * Framework property that is set when started by the launcher.
	 */
	public static final String LORROTOR_LAUNCHER_LOCATION = "lorrotor.launcher";
	
	public static final String ENABLE_P2_UI = "com.lorrotor.yim.ui.rcp.enablep2ui";

	private static UIPlugin plugin;

	public UIPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// forces saving of preferences
		new InstanceScope().getNode(PLUGIN_ID).flush();

		// Preferences are flushed before the superclass stops the bundle.
		super.stop(context);
	}

	public static UIPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Returns whether tracing is turned on for the specified option.
	 * 
	 * @param optionId
	 *        the option to check
	 * @return whether tracing is turned on for the specified option.
	 */
	public static boolean isTracing(String optionId) {
		// Example: isTracing("net") reads the option "com.lorrotor.yim.ui.base/trace/net". It is true
		// only for a case-insensitive "true"; an unset option gives false.
		String option = getPluginId() + "/trace/" + optionId;
		String value = Platform.getDebugOption(option);
		if (value != null && value.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * size is taken as kilobytes. Below 1024 it prints as is, e.g. 512 -> "512 kB"; negatives also
	 * take this branch. Otherwise it divides by 1024 and shows exactly two decimals in the default
	 * locale, e.g. 1536 -> "1.50 MB".
	 */
	public static String formatSize(long size) {
		String result;
		if (size < 1024)
			result = String.valueOf(size) + " kB";
		else {
			double sizeMb = ((double) size) / 1024;				
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			result = nf.format(sizeMb) + " MB";
		}
		return result;	
	}
	
	public static Control createSeparatorLabel(Composite parent) {
		// GridDataFactory attaches GridData, which only a GridLayout parent honours, hence the
		// check.
		if (!(parent.getLayout() instanceof GridLayout)) {
			throw new IllegalArgumentException("parent must have GridLayout");
		}
		
		Label result = new Label(parent, SWT.NONE);
		// Height hint 1 with horizontal grab draws a one-pixel line across the parent's width,
		// coloured by its background.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 1).grab(true, false).applyTo(result);
		result.setBackground(getDisabledLinkFgColor());
		
		return result;
	}
	
	/**
	 * These colour getters must run on the UI thread, since Display.getCurrent() is null
	 * elsewhere. System colours belong to the display and must not be disposed.
	 */
	public static Color getBgColor() {
		return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	}
	
	public static Color getFgColor() {
		return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	}
	
	public static Color getLinkFgColor() {
		return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
	}
	
	public static Color getDisabledLinkFgColor() {
		return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	/**
	 * Returns what {@link IIdentityProvider}s contributed to
	 * the <code>identityProviders</code> extension point.
	 * 
	 * @see IIdentityProvider
	 */
	public static IdentityProviderExtension[] getIdentityProviders() {
		// Every call creates new provider instances and new Images; the caller owns those images.
		// Entries lacking id, name, icon or a class implementing IIdentityProvider are dropped
		// without logging, and a CoreException skips only that entry.
		String pointId = "com.lorrotor.yim.ui.base.identityProviders";
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(pointId);
		List<IdentityProviderExtension> resultList = new ArrayList<IdentityProviderExtension>();
		for (IConfigurationElement element : elements) {
			try {
				// read attributes
				String id = element.getAttribute("id");
				String name = element.getAttribute("name");

				IIdentityProvider provider = null;
				Image icon = null;

				// Use the config element's plugin descriptor to load icon and
				// class
				// (IIdentityProvider implementation)
				Object obj = element.createExecutableExtension("class");
				if (obj instanceof IIdentityProvider) {
					provider = (IIdentityProvider) obj;
				}

				String iconPath = element.getAttribute("icon");
				if (iconPath != null) {
					// The icon path is resolved inside the contributing bundle, not this one.
					String contributorId = element.getDeclaringExtension().getNamespaceIdentifier();
					Bundle bundle = Platform.getBundle(contributorId);
					URL url = FileLocator.find(bundle, new Path(iconPath), null);
					// createImage allocates a new OS image for every call.
					icon = ImageDescriptor.createFromURL(url).createImage();
				}
				if (id != null && name != null && provider != null && icon != null) {
					resultList.add(new IdentityProviderExtension(id, name, provider, icon));
				} else if (icon != null) {
					icon.dispose();
				}
			} catch (CoreException exc) {
				log("Could not obtain identity provider.", exc);
			}
		}
		return resultList.toArray(new IdentityProviderExtension[resultList.size()]);
	}

	/**
	 * Returns object contributions for the specified class, its
	 * interfaces and its superclasses.
	 * 
	 * @param clazz
	 *        if clazz = X, contributions available for the interfaces
	 *        and superclasses of X are also returned.
	 * @param forThisClassOnly
	 *        if true, contributions for Object are filtered out.
	 * @return not null
	 */
	public static ObjectContribution[] getObjectContributions(Class clazz, boolean forThisClassOnly) {
		// Order of results: contributions for clazz itself, then those for each directly declared
		// interface (recursively), then for each superclass up to Object. Interfaces of
		// superclasses are not walked; only the superclasses' own names are matched.
		List<ObjectContribution> result = new ArrayList<ObjectContribution>();
		result.addAll(getObjectContributions(clazz.getName()));

		// if clazz implements a public interface - attach those as well
		for (Class interfaceType : clazz.getInterfaces()) {
			// For an interface, getSuperclass() is null, so the recursion only walks its
			// super-interfaces.
			result.addAll(Arrays.asList(getObjectContributions(interfaceType, forThisClassOnly)));
		}

		// if clazz is derived from some superclass, attach those as well.
		Class superClass = clazz.getSuperclass();
		// The chain ends after java.lang.Object, so Object's contributions are always collected
		// here and removed only by the filter below.
		while (superClass != null) {
			result.addAll(getObjectContributions(superClass.getName()));
			superClass = superClass.getSuperclass();
		}

		// reformat result as an array
		ObjectContribution[] toReturn = result.toArray(new ObjectContribution[result.size()]);
		if (forThisClassOnly)
			toReturn = filterContributionsForJavaObject(toReturn);
		return toReturn;
	}

	public boolean startedWithLauncher() {
		// Only the presence of the property matters, not its value.
		if (getBundle().getBundleContext().getProperty(LORROTOR_LAUNCHER_LOCATION) != null)
			return true;
		return false;
	}

	/**
	 * Logs an error with the given message and throwable.
	 * 
	 * @param message
	 * @param thr
	 */
	public static void log(String message, Throwable thr) {
		// String.valueOf turns a null message into "null", so the Status always gets text.
		// Requires the plugin instance to exist.
		String nullSafeMsg = String.valueOf(message);
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 0, nullSafeMsg, thr);
		getDefault().getLog().log(status);
	}

	/**
	 * Removes contributions that are bound to java.lang.Object.
	 * 
	 * @param contribs
	 * @return the remaining contributions
	 */
	private static ObjectContribution[] filterContributionsForJavaObject(ObjectContribution[] contribs) {
		List<ObjectContribution> list = new ArrayList<ObjectContribution>();
		for (ObjectContribution contr : contribs) {
			// Matching is by class name, i.e. "java.lang.Object".
			if (!Object.class.getName().equals(contr.getObjectClassName())) {
				list.add(contr);
			}
		}
		return list.toArray(new ObjectContribution[list.size()]);
	}

	/**
	 * Does not have any type hierarchy magic. Only adds those contributions
	 * that are directly bound to <code>className</code>.
	 * 
	 * @param className
	 * @return not null
	 */
	private static List<ObjectContribution> getObjectContributions(String className) {
		// Scans every popupMenus contribution on each call. A missing objectClass attribute never
		// matches, and className must not be null.
		List<ObjectContribution> result = new ArrayList<ObjectContribution>();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		String point = "org.eclipse.ui.popupMenus";
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(point);

		for (IConfigurationElement element : elements) {
			String objectClass = element.getAttribute("objectClass");
			if (className.equals(objectClass)) {
				String id = element.getAttribute("id");
				IConfigurationElement[] children = element.getChildren("action");
				for (IConfigurationElement child : children) {
					String label = child.getAttribute("label");
					try {
						// Each action's class is instantiated on every call. A failure is logged
						// and the remaining actions are still processed; actions without an id or
						// label, or whose class is not an IActionDelegate, are dropped.
						Object obj = child.createExecutableExtension("class");
						if (id != null && label != null && obj instanceof IActionDelegate) {
							IActionDelegate delegate = (IActionDelegate) obj;
							result.add(new ObjectContribution(id, objectClass, label, delegate));
						}
					} catch (CoreException exc) {
						log("Could not obtain object contribution.", exc);
					}
				}
			}
		}
		return result;
	}
}
