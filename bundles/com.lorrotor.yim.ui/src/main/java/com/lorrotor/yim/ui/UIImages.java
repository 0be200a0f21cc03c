package com.lorrotor.yim.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Static image registry plus a parallel descriptor map with the same keys. Both are filled
 * together by initializeImageRegistry.
 */
public class UIImages implements IUIImageNames {

	
	// image resources paths
	private static final String LOCAL = "$nl$/icons/elcl16/"; //$NON-NLS-1$

	/**
	 * Icons for the disabled state.
	 */
	private static final String LOCAL_D = "$nl$/icons/dlcl16/"; //$NON-NLS-1$

	private static final String OBJECT = "$nl$/icons/obj16/"; //$NON-NLS-1$

	private static final String VIEW = "$nl$/icons/eview16/"; //$NON-NLS-1$

	private static final String WIZBAN = "$nl$/icons/wizban/"; //$NON-NLS-1$
	
	private static final String EXTRAS = "$nl$/icons/extras/"; //$NON-NLS-1$
	
	private static final String TOOLS = "$nl$/icons/etool16/"; //$NON-NLS-1$
	
	private static final String OVERLAY = "$nl$/icons/ovr16/"; //$NON-NLS-1$
	
	/**
	 * String key to ImageDescriptor, mirroring imageRegistry.
	 */
	private static Map imageDescriptors;
	
	private static ImageRegistry imageRegistry;

	
	/**
	 * Returns the image associated with the given key in the image registry.
	 * 
	 * @param key the key for the image
	 * @return the image registered under the given key.
	 */
	public static Image getImage(final String key) {
		// Returns null for an undeclared key. The registry owns the image, so callers must not
		// dispose it.
		return getImageRegistry().get(key);
	}
	
	/**
	 * Get the image appropriate for the status
	 * 
	 * @param status the status to get the image for
	 * @return the image
	 */
	public static Image getStatusImage(IStatus status) {

		// INFO and OK get the info icon, WARNING the warning icon, anything else the error icon.
		String key = ISharedImages.IMG_OBJS_ERROR_TSK;

		if (status.matches(IStatus.INFO) || status.isOK()) {
			key = ISharedImages.IMG_OBJS_INFO_TSK;
		} else if (status.matches(IStatus.WARNING)) {
			key = ISharedImages.IMG_OBJS_WARN_TSK;
		}
		// Shared workbench image; the workbench owns it, so it must not be disposed.
		return PlatformUI.getWorkbench().getSharedImages().getImage(key);
	}
	
	/**
	 * Returns the image associated with the given key in the eclipse workbench shared
	 * image registry.
	 * 
	 * @param key the key for the image
	 * @return the image registered under the given key.
	 */
	public static Image getPlatformImage(final String key) {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		return sharedImages.getImage(key);
	}
	
	/**
	 * returns an image descriptor for the given image name.
	 * 
	 * @param key the key for the image
	 * @return the image descriptor for the given key
	 */
	public static ImageDescriptor getImageDescriptor(final String key) {
		// Tests only the map; both fields are set by the same call.
		if (imageDescriptors == null) {
			initializeImageRegistry();
		}
		return (ImageDescriptor) imageDescriptors.get(key);	
	}
	
	/**
	 * Initializes the image registry.
	 * 
	 * @return the initialized image registry
	 */
	public static ImageRegistry initializeImageRegistry() {
		// Each call drops the previous registry and map without disposing them. The registry
		// disposes its images when this display is disposed.
		imageRegistry = new ImageRegistry(getStandardDisplay());
		// 55 keys are declared, more than the initial capacity of 30, so the map grows during
		// declareImages.
		imageDescriptors = new HashMap(30);
		// Must run after both assignments, since declare writes into both fields.
		declareImages();
		return imageRegistry;
	}
	
	/**
	 * Declares all images within the registry.
	 */
	private static void declareImages() {

		// views
		declare(VIEW_MEDIUM, VIEW + "lorrotor16.gif"); //$NON-NLS-1$
		// Same file as VIEW_MEDIUM. OWN_INSTALLATION uses a file of this name from the extras
		// folder instead.
		declare(VIEW_TARGET, VIEW + "lorrotor16.gif"); //$NON-NLS-1$
		
		// wizard actions
		declare(INSTALL_WIZARD, LOCAL + "install_wizard.gif"); //$NON-NLS-1$
		
		// medium scenarios
		declare(SCENARIO_BUILT_IN, LOCAL + "scenario_builtin.png"); //$NON-NLS-1$
		declare(SCENARIO_USER_DEF, LOCAL + "scenario_userdef.png"); //$NON-NLS-1$

		// schedule actions
		declare(SCHEDULE_DEPENDENCIES, LOCAL + "schedule_dependencies.gif"); //$NON-NLS-1$
		declare(SCHEDULE_DISTRIBUTION, LOCAL + "schedule_distribution.gif"); //$NON-NLS-1$

		// internal medium actions
		declare(EXPAND_ALL, LOCAL + "expandall.gif"); //$NON-NLS-1$
		declare(COLLAPSE_ALL, LOCAL + "collapseall.gif"); //$NON-NLS-1$
		declare(UPDATES_ONLY, LOCAL + "updatesonly.gif"); //$NON-NLS-1$
		declare(ENABLED_ONLY, LOCAL + "updatesonly.gif"); //$NON-NLS-1$

		// medium actions
		declare(LORROTOR_MEDIUM, LOCAL + "lorrotor_medium.gif"); //$NON-NLS-1$
		declare(LORROTOR_TARGET, LOCAL + "lorrotor_target.gif"); //$NON-NLS-1$

		// medium scenario actions
		declare(LORROTOR_CLONE, LOCAL + "lorrotor_clone.gif"); //$NON-NLS-1$

		// medium actions
		declare(HIDE_INSTALLED, LOCAL + "medium_hideinstalled.gif"); //$NON-NLS-1$
		declare(HIDE_SECONDARY, LOCAL + "medium_hidesecondary.gif"); //$NON-NLS-1$
		declare(REFRESH, LOCAL + "refresh.gif"); //$NON-NLS-1$

		// scenario actions
		declare(SCENARIO_ADD, LOCAL + "scenario_add.gif"); //$NON-NLS-1$
		declare(SCENARIO_LOAD, LOCAL + "scenario_load.gif"); //$NON-NLS-1$
		declare(SCENARIO_SAVE_AS, LOCAL + "scenario_saveas.gif"); //$NON-NLS-1$
		declare(SCENARIO_SAVE_AS_DISABLED, LOCAL_D + "scenario_saveas.gif"); //$NON-NLS-1$
		declare(SCENARIO_EXPORT, LOCAL + "scenario_export.gif"); //$NON-NLS-1$
		declare(SCENARIO_IMPORT, LOCAL + "scenario_import.gif"); //$NON-NLS-1$
		declare(SCENARIO_REMOVE, LOCAL + "scenario_remove.gif"); //$NON-NLS-1$
		declare(SCENARIO_REMOVE_ALL, LOCAL + "scenario_removeall.gif"); //$NON-NLS-1$
		declare(SCENARIO_SORT, LOCAL + "alphab_sort_co.gif"); //$NON-NLS-1$

		// schedule actions
		declare(SCHEDULE_ADD, LOCAL + "schedule_add.gif"); //$NON-NLS-1$
		declare(SCHEDULE_ADD_ALL, LOCAL + "schedule_addall.gif"); //$NON-NLS-1$
		declare(SCHEDULE_REMOVE, LOCAL + "schedule_remove.gif"); //$NON-NLS-1$
		declare(SCHEDULE_REMOVE_ALL, LOCAL + "schedule_removeall.gif"); //$NON-NLS-1$

		// progress management
		declare(PROGRESS_PLATFORM, LOCAL + "progress_platform.gif"); //$NON-NLS-1$
		declare(PROGRESS_ADD_MORE, LOCAL + "progress_addmore.gif"); //$NON-NLS-1$

		// context images
		declare(REMOVE, LOCAL + "context_remove.gif"); //$NON-NLS-1$
		declare(SHOW_IN_MEDIUM, LOCAL + "context_showinmedium.gif"); //$NON-NLS-1$

		// objects
		declare(OBJ_FEATURE_REF, OBJECT + "obj_featureref.gif"); //$NON-NLS-1$
		declare(OBJ_UNCONTAINED_FEATURE_REF, OBJECT + "obj_uncontainedfeatureref.gif"); //$NON-NLS-1$

		declare(OBJ_INSTALLED_FEATURE, OBJECT + "obj_installedfeature.gif"); //$NON-NLS-1$
		declare(OBJ_SECONDARY_FEATURE, OBJECT + "obj_secondaryfeature.gif"); //$NON-NLS-1$
		declare(OBJ_SECONDARY_DISABLED_FEATURE, OBJECT + "obj_secondaryfeature_dis.gif"); //$NON-NLS-1$
		declare(OBJ_UNKNOWN_FEATURE, OBJECT + "obj_unknownfeature.gif"); //$NON-NLS-1$
		declare(OBJ_UNKNOWN_DISABLED_FEATURE, OBJECT + "obj_unknownfeature_dis.gif"); //$NON-NLS-1$
		declare(OBJ_UPDATABLE_FEATURE, OBJECT + "obj_updates.gif"); //$NON-NLS-1$

		declare(OBJ_CHEATSHEET, OBJECT + "obj_cheatsheet.gif"); //$NON-NLS-1$

		declare(OBJ_LORROTOR_FEATURE, OBJECT + "obj_lorrotor_feat.gif"); //$NON-NLS-1$
		declare(OBJ_LORROTOR_DISABLED_FEATURE, OBJECT + "obj_lorrotor_dis_feat.gif"); //$NON-NLS-1$

		// wizard images
		declare(WIZ_LICENSE, WIZBAN + "license.png"); //$NON-NLS-1$
		declare(WIZ_INSTALL, WIZBAN + "install.png"); //$NON-NLS-1$
		declare(WIZ_MEDIUM, WIZBAN + "medium.png"); //$NON-NLS-1$
		declare(WIZ_EXPORT_PREF, WIZBAN + "exportpref.png"); //$NON-NLS-1$
		
		// tools, dialogs and other
		declare(OWN_INSTALLATION, EXTRAS + "lorrotor16.gif"); //$NON-NLS-1$
		declare(EXT_INSTALLATION, EXTRAS + "eclipse16.png"); //$NON-NLS-1$
		declare(PREF_LOGO, EXTRAS + "lorrotor_pref.png"); //$NON-NLS-1$
		declare(EXTRAS_NEW, EXTRAS + "new.gif"); //$NON-NLS-1$
		
		declare(HELP_TOOL, TOOLS + "help.gif"); //$NON-NLS-1$
		
		// overlays
		declare(DECO_COMMERCIAL, OVERLAY + "deco_commercial.gif"); //$NON-NLS-1$
	}
	
	/**
	 * Declare the described image in the registry and provide a descriptor for it.
	 * 
	 * @param key the key for the image
	 * @param path the path to the image
	 */
	private static void declare(final String key, final String path) {
		String pluginId = YIMUI.getPluginId();
		// Null when the image cannot be located. The missing-image descriptor keeps lookups
		// non-null, so a bad path shows a placeholder instead of null.
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
		if (desc == null) {
			desc = ImageDescriptor.getMissingImageDescriptor();
		}

		// place image & descriptor into the registries
		imageRegistry.put(key, desc);
		imageDescriptors.put(key, desc);
	}
	
	/**
	 * Lazily initialize the registry.
	 */
	private static ImageRegistry getImageRegistry() {
		// Tests only the registry; getImageDescriptor tests only the map.
		if (imageRegistry == null) {
			initializeImageRegistry();
		}
		return imageRegistry;
	}

	/**
	 * returns the standard display to be used. The method first checks, if the thread calling this method has an
	 * associated disaply. If so, this display is returned. Otherwise the method returns the default display.
	 * 
	 * @return Display
	 */
	private static Display getStandardDisplay() {
		// Null when not on a UI thread. getDefault then returns the default display, creating it
		// if needed.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

}
