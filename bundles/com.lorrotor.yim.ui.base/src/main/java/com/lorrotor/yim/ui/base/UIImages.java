/*
 * Builds one shared, lazily filled table that maps string keys to the image files in this plugin's
 * icon folders. The first call to getImage or getImageDescriptor triggers initializeImageRegistry,
 * which creates the registry and the descriptor map and then fills both through declareImages and
 * declare. getImage returns an Image from the registry, while getImageDescriptor returns the same
 * descriptor from the plain map. getPlatformImage skips this table and reads the workbench's
 * shared images.
 */
package com.lorrotor.yim.ui.base;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UIImages implements IUIImageNames {
	/**
	 * Holds the same key-to-descriptor pairs as imageRegistry, so callers can get a descriptor
	 * without creating an Image; a null value here means initialization has not run yet.
	 */
	private static Map imageDescriptors;
	/**
	 * Created on the display from getStandardDisplay and filled by declare; getImageRegistry
	 * builds it on first use.
	 */
	private static ImageRegistry imageRegistry;

	/**
	 * Each folder prefix is joined with a file name in declareImages and looked up inside this
	 * plugin's bundle by declare.
	 */
	private static final String LOCAL = "$nl$/icons/elcl16/"; //$NON-NLS-1$
	private static final String OBJECT = "$nl$/icons/obj16/"; //$NON-NLS-1$
	private static final String VIEW = "$nl$/icons/eview16/"; //$NON-NLS-1$
	private static final String WIZBAN = "$nl$/icons/wizban/"; //$NON-NLS-1$
	private static final String EXTRAS = "$nl$/icons/extras/"; //$NON-NLS-1$
	private static final String TOOLS = "$nl$/icons/etool16/"; //$NON-NLS-1$
	private static final String OVERLAY = "$nl$/icons/ovr16/"; //$NON-NLS-1$

	public static Image getImage(String key) {
		// ImageRegistry.get returns null for a key that was never declared.
		return getImageRegistry().get(key);
	}

	public static Image getPlatformImage(String key) {
		// Needs a running workbench, and any key must come from the platform's shared image names,
		// not from declareImages.
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		return sharedImages.getImage(key);
	}
	
	public static ImageDescriptor getImageDescriptor(String key) {
		// Both fields are assigned together in initializeImageRegistry, so checking this map alone
		// is enough to know the registry exists too.
		if(imageDescriptors == null)
			initializeImageRegistry();
		// HashMap.get gives null for an unknown key; a declared key whose file was missing gives
		// the platform's missing-image descriptor instead.
		return (ImageDescriptor) imageDescriptors.get(key);
	}

	public static ImageRegistry initializeImageRegistry() {
		// Each call makes a new registry and a new map and replaces the old ones, then declares
		// every key again.
		imageRegistry = new ImageRegistry(getStandardDisplay());
		imageDescriptors = new HashMap(30);
		
		// Must run after both fields are assigned, because declare writes into both and would
		// throw a NullPointerException otherwise.
		declareImages();

		return imageRegistry;
	}

	private static void declareImages() {
		// Tools
		declare("FILTER_NEWCOMERS", TOOLS + "update_filter_new.gif"); //$NON-NLS-1$
		declare("FILTER_UPDATED", TOOLS + "update_filter_modified.gif"); //$NON-NLS-1$
		declare("FILTER_SECONDARY", TOOLS + "update_filter_secondary.gif"); //$NON-NLS-1$
		declare("FILTER_REMOVED", TOOLS + "update_filter_removed.gif"); //$NON-NLS-1$
		declare("BROWSER_HOME", TOOLS + "home.png"); //$NON-NLS-1$
		declare("INFO", TOOLS + "info.png"); //$NON-NLS-1$
		declare("NETWORK", TOOLS + "network-ethernet.png"); //$NON-NLS-1$
		declare("RETRY", TOOLS + "retry.png"); //$NON-NLS-1$
		declare("PROVISIONING_DIALOG", TOOLS + "configurationdialog.png"); //$NON-NLS-1$

		// Local
		declare("SCHEDULE_DEPENDENCIES", LOCAL + "schedule_dependencies.gif"); //$NON-NLS-1$
		declare("SCHEDULE_DISTRIBUTION", LOCAL + "schedule_distribution.gif"); //$NON-NLS-1$
		declare("EXPAND_ALL", LOCAL + "expandall.gif"); //$NON-NLS-1$
		declare("COLLAPSE_ALL", LOCAL + "collapseall.gif"); //$NON-NLS-1$
		declare("UPDATES_ONLY", LOCAL + "updatesonly.gif"); //$NON-NLS-1$
		// Several keys point to the same file (here UPDATES_ONLY, ENABLED_ONLY and
		// CTX_UPDATE_FEATURES); each key still gets its own entry.
		declare("ENABLED_ONLY", LOCAL + "updatesonly.gif"); //$NON-NLS-1$
		declare("HIDE_SECONDARY", LOCAL + "medium_hidesecondary.gif"); //$NON-NLS-1$
		declare("REFRESH", LOCAL + "refresh.gif"); //$NON-NLS-1$
		declare("LOGOUT", LOCAL + "logout.png"); //$NON-NLS-1$
		declare("PROFILE_CONFIGURATION", LOCAL + "configuration.png"); //$NON-NLS-1$

		declare("SCHEDULE_ADD", LOCAL + "schedule_add.gif"); //$NON-NLS-1$
		declare("SCHEDULE_ADD_ALL", LOCAL + "schedule_addall.gif"); //$NON-NLS-1$
		declare("SCHEDULE_REMOVE", LOCAL + "schedule_remove.gif"); //$NON-NLS-1$
		declare("SCHEDULE_REMOVE_ALL", LOCAL + "schedule_removeall.gif"); //$NON-NLS-1$
		declare("SCHEDULE_INSTALL", LOCAL + "schedule_install.png"); //$NON-NLS-1$
		declare("SCHEDULE_DOWNLOAD", LOCAL + "schedule_download.png"); //$NON-NLS-1$
		declare("SCHEDULE_SAVEASPROFILE", LOCAL + "saveasprofile.png");//$NON-NLS-1$

		declare("SCHEDULE_CONFIRMADD", OBJECT + "schedule_addto.gif"); //$NON-NLS-1$
		declare("SCHEDULE_CONFIRMREMOVE", OBJECT + "schedule_removefrom.gif"); //$NON-NLS-1$		

		declare("SCHEDULE_LAUNCH", TOOLS + "launch.png"); //$NON-NLS-1$

		declare("REMOVE", LOCAL + "context_remove.gif"); //$NON-NLS-1$
		declare("SHOW_IN_MEDIUM", LOCAL + "context_showinmedium.gif"); //$NON-NLS-1$

		declare("CTX_UPDATE_FEATURES", LOCAL + "updatesonly.gif"); //$NON-NLS-1$

		// Objects
		declare("OBJ_FEATURE_REF", OBJECT + "obj_featureref.gif"); //$NON-NLS-1$
		declare("OBJ_UNCONTAINED_FEATURE_REF", OBJECT + "obj_uncontainedfeatureref.gif"); //$NON-NLS-1$

		declare("OBJ_INSTALLED_FEATURE", OBJECT + "obj_installedfeature.gif"); //$NON-NLS-1$
		declare("OBJ_SECONDARY_FEATURE", OBJECT + "obj_secondaryfeature.gif"); //$NON-NLS-1$

		declare("OBJ_UNKNOWN_FEATURE", OBJECT + "obj_unknownfeature.gif"); //$NON-NLS-1$
		declare("OBJ_UNKNOWN_DISABLED_FEATURE", OBJECT + "obj_unknownfeature_dis.gif"); //$NON-NLS-1$
		declare("OBJ_UPDATABLE_FEATURE", OBJECT + "obj_updates.gif"); //$NON-NLS-1$
		declare("OBJ_OUTDATED_FEATURE", OBJECT + "obj_outdated.gif"); //$NON-NLS-1$
		declare("OBJ_LORROTOR_FEATURE", OBJECT + "obj_lorrotor_feat.gif"); //$NON-NLS-1$
		declare("OBJ_LORROTOR_DISABLED_FEATURE", OBJECT + "obj_lorrotor_dis_feat.gif"); //$NON-NLS-1$

		declare("OBJ_INFO", OBJECT + "obj_info.gif"); //$NON-NLS-1$
		declare("OBJ_PROFILE", OBJECT + "obj_profile.png"); //$NON-NLS-1$
		declare("OBJ_EDIT", OBJECT + "edit.png"); //$NON-NLS-1$

		declare("OBJ_PROFILE_SHARED", OBJECT + "obj_profile_shared.png"); //$NON-NLS-1$
		declare("OBJ_PROFILE_CUSTOMIZED", OBJECT + "obj_profile_customized.png"); //$NON-NLS-1$
		declare("OBJ_PROFILE_CUSTOMIZED_SH", OBJECT + "obj_profile_customized_shared.png"); //$NON-NLS-1$

		declare("OBJ_PUBLIC_PROFILES", OBJECT + "obj_publicprofiles.png"); //$NON-NLS-1$
		declare("OBJ_MANAGED_PROFILES", OBJECT + "obj_publicprofiles.png"); //$NON-NLS-1$
		declare("OBJ_FROM_WORKSPACE", OBJECT + "from_ws.png"); //$NON-NLS-1$
		declare("OBJ_MY_PROFILES", OBJECT + "obj_myprofiles.png"); //$NON-NLS-1$
		declare("OBJ_DEPENDENCIES", OBJECT + "obj_dependencies.png"); //$NON-NLS-1$
		declare("FEATURE_NOT_IN_DISTRIBUTION", OBJECT + "feature_not_in_distribution.gif"); //$NON-NLS-1$
		
		// Slices
		declare("OBJ_FLASK_THIN", OBJECT + "flask2.png"); //$NON-NLS-1$
		declare("OBJ_FLASK", OBJECT + "flask.png"); //$NON-NLS-1$
		declare("OBJ_SLICE", OBJECT + "slice.png"); //$NON-NLS-1$
		declare("OBJ_SLICEFOLDER", OBJECT + "slicefolder.png"); //$NON-NLS-1$

		declare("workbench_save", LOCAL + "save_edit.gif"); //$NON-NLS-1$
		declare("workbench_save_as", LOCAL + "saveas_edit.gif"); //$NON-NLS-1$

		// Server Icon
		declare("SERVER", OBJECT + "server.gif"); //$NON-NLS-1$

		// Wizards
		declare("WIZ_INSTALL", WIZBAN + "install.png"); //$NON-NLS-1$
		declare("WIZ_MEDIUM", WIZBAN + "medium.png"); //$NON-NLS-1$
		declare("WIZ_EXPORT_FEAT", WIZBAN + "banner-export.gif"); //$NON-NLS-1$
		declare("WIZ_EXPORT_PREF", WIZBAN + "exportpref.png"); //$NON-NLS-1$
		declare("WIZ_PROFILE", WIZBAN + "profile.png"); //$NON-NLS-1$
		declare("WIZ_PROVISIONING", WIZBAN + "provisioning_wiz.png"); //$NON-NLS-1$
		declare("WIZ_UPDATE", WIZBAN + "install.png"); //$NON-NLS-1$
		declare("WIZ_LOGIN", WIZBAN + "login.png");

		// Extras
		declare("PREF_LOGO", EXTRAS + "new_logo.png"); //$NON-NLS-1$
		declare("BIG_LORROTOR_BALL", EXTRAS + "lorrotor_ball.png"); //$NON-NLS-1$
		declare("EXTRAS_NEW", EXTRAS + "new.gif"); //$NON-NLS-1$
		declare("EXTRAS_UP_TO_DATE", EXTRAS + "up_to_date.gif"); //$NON-NLS-1$

		// Help
		declare("HELP_TOOL", TOOLS + "help.gif"); //$NON-NLS-1$

		// Overlays
		declare("DECO_COMMERCIAL", OVERLAY + "deco_commercial.gif"); //$NON-NLS-1$
		declare("DECO_INSTALLED", OVERLAY + "deco_installed.gif"); //$NON-NLS-1$
		declare("DECO_UPDATES", OVERLAY + "deco_updates.gif"); //$NON-NLS-1$

		declare("MISSING_PLUGIN", TOOLS + "plugin_missing.gif"); //$NON-NLS-1$
		declare("MSG_ERROR", EXTRAS + "message_error.gif"); //$NON-NLS-1$
		declare("SEARCH", LOCAL + "search.gif"); //$NON-NLS-1$
		
		declare("BACK", TOOLS + "backward_nav.png"); //$NON-NLS-1$
		declare("FORWARD", TOOLS + "forward_nav.png"); //$NON-NLS-1$

		declare("cloud_64", EXTRAS + "network-cloud_64.png"); //$NON-NLS-1$
		declare("disk_64", EXTRAS + "disk-black_64.png"); //$NON-NLS-1$
		declare("COMPONENTS", EXTRAS + "components.png"); //$NON-NLS-1$
		declare("UPDATE_STRATEGY", EXTRAS + "updatestrategy.gif"); //$NON-NLS-1$
		
		declare("OBJ_LOGINREQUIRED", OBJECT + "loginrequired.png"); //$NON-NLS-1$

		declare("LORROTOR_LOGO", EXTRAS + "lorrotor5_logo.png");
		declare("LAUNCHER_LOGO", EXTRAS + "yoxoslauncher_logo.png");
		
		declare("PLACES", TOOLS + "place.png");
		declare("MYPLACE", TOOLS + "place-label-big.png");
		declare("PLACE_ARROW", TOOLS + "place--arrow.png");
		declare("PLACE_ADD", TOOLS + "place--plus.png");
	
		declare("FEEDBACK", VIEW + "feedback.png");
		// Popularity
		for(int i = 0; i < 11; i++) {
			declare("popularity" + i, OBJECT + "popularity_" + i + ".png");
		}

	}

	private static void declare(String key, String path) {
		// The lookup runs against this plugin's own bundle, so every declared path is relative to
		// that bundle's root.
		String id = UIPlugin.getPluginId();
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(id, path);
		// A null descriptor means the file could not be found at that path. The key is still
		// registered with the platform's missing-image descriptor, so lookups return a placeholder
		// image instead of null, and the log names both the key and the path.
		if (desc == null) {
			String msg = "Missing Image " + key + ": " + path; //$NON-NLS-1$//$NON-NLS-2$
			UIPlugin.log(msg, null);
			desc = ImageDescriptor.getMissingImageDescriptor();
		}
		// The registry and the map get the same descriptor object under the same key, which keeps
		// getImage and getImageDescriptor in step.
		imageRegistry.put(key, desc);
		imageDescriptors.put(key, desc);
	}

	private static ImageRegistry getImageRegistry() {
		// Lazy entry point used by getImage; after the first call it returns the existing registry
		// without declaring anything again.
		if (imageRegistry == null)
			initializeImageRegistry();
		return imageRegistry;
	}

	private static Display getStandardDisplay() {
		// Uses the display of the calling thread if that thread has one; otherwise it falls back
		// to the default display.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}
}
