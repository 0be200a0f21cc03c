package com.lorrotor.yim.core.operation;

import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.lib.io.IOUtil;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.install.IInstallManager;
import com.lorrotor.yim.core.install.InstallManagerUtil;
import com.lorrotor.yim.core.internal.plan.PlanManager;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.IPlatformEnvironment;
import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.TracingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;

/**
 * Serves as a central store for the information neccessary to carry out an operation:
 * the install medium, the target site and the schedule of selected objects.
 * For the new generation it is the {@link IOperationManager}: the slice of the server's place
 * worked against, the plan of selected components and the install manager for the slice.
 * 
 */
public class OperationManager implements IPreferenceNames, IOperationManager {
	
	private static OperationManager _instance;
	
	/**
	 * Lazy creation is synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized OperationManager getInstance() {
		if (_instance == null) {
			_instance = new OperationManager();
		}
		return _instance;
	}
	
	/**
	 * Listener sets are plain HashSets with fail-fast iterators. A listener must not add or remove
	 * listeners of the same kind from inside its callback.
	 */
	private Set mediumListeners = new HashSet();
	private Set scheduleListeners = new HashSet();
	private Set targetListeners = new HashSet();
	/**
	 * The schedule sets are synchronized wrappers, unlike the listener sets, so single add, remove
	 * and contains calls are atomic.
	 */
	private Set scheduledObjects = Collections.synchronizedSet(new HashSet());
	private Set explicitelySelectedObjects = Collections.synchronizedSet(new HashSet());
	
	/**
	 * Hidden constructor.
	 */
	private OperationManager() {
	}

	private String targetSite;
	private IPlatformEnvironment[] currentPlatforms;
	private IPlatformEnvironmentProvider environmentProvider;
	private ISlice slice;
	private IMonsoon monsoon;
	private boolean connected;
	private boolean initialized;
	private IInstallManager installManager;
	private ILocalProfile currentProfile;
	private final IPlanManager planManager = new PlanManager(this);

	/**
	 * Creates the operation manager of the new generation: it works offline against the given
	 * slice until it is connected.
	 */
	public OperationManager(String targetSite, IPlatformEnvironment[] platforms, ISlice offlineSlice, IMonsoon monsoon, IPlatformEnvironmentProvider environmentProvider) {
		init(targetSite, platforms, offlineSlice, monsoon, environmentProvider);
		planManager.addPlanListener(new IPlanListener() {
			public void planChanged() {
				notifyScheduleListeners();
			}

			public void resolutionChanged(IResolution resolution) {
			}
		});
	}

	/**
	 * Starts over with the given settings, disconnected, as a new operation manager would.
	 */
	public void init(String targetSite, IPlatformEnvironment[] platforms, ISlice offlineSlice, IMonsoon monsoon, IPlatformEnvironmentProvider environmentProvider) {
		this.targetSite = targetSite;
		this.currentPlatforms = platforms;
		this.environmentProvider = environmentProvider;
		this.slice = offlineSlice;
		this.monsoon = monsoon;
		this.connected = false;
		this.initialized = false;
		this.installManager = InstallManagerUtil.createUninitialedInstallManager();
	}

	/**
	 * @return true if both are the same component, whatever their versions
	 */
	public static boolean areSame(ILorrotorInstallable installable, IMonsoonComponent component) {
		return installable.getId().equals(component.getId());
	}

	/**
	 * @return true if both are the same profile of the same team
	 */
	public static boolean areSame(ILorrotorProfile a, ILorrotorProfile b) {
		return a.getId() != null && a.getId().equals(b.getId()) && (a.getTeam() == null ? b.getTeam() == null : a.getTeam().equals(b.getTeam()));
	}

	public void addAllToSchedule(IMonsoonComponent[] dependent, IMonsoonComponent[] explicitSelections) {
		try {
			planManager.add(explicitSelections);
		} catch (PlanException e) {
			YimPlugin.log("Could not add to the plan", e);
		}
	}

	public IMonsoonComponent[] getExplicitlySelectedObjects() {
		return planManager.getItems();
	}

	public boolean isExplicitelySelected(ILorrotorInstallable candidate) {
		IMonsoonComponent[] items = planManager.getItems();
		for (int i = 0; i < items.length; i++) {
			if (areSame(candidate, items[i])) return true;
		}
		return false;
	}

	public ILorrotorProfile[] getScheduledProfiles() {
		return currentProfile == null ? new ILorrotorProfile[0] : new ILorrotorProfile[] { currentProfile.getLorrotorProfile() };
	}

	public PlaceID getPlace() {
		return slice.isUndefined() ? PlaceID.PLACEHOLDER : slice.getPlaceId();
	}

	public ISlice getSlice() {
		return slice;
	}

	/**
	 * Works against the given slice: its repositories are set once the plan's components are
	 * known (setClusterLocations).
	 */
	public void setSlice(ISlice slice, IProgressMonitor monitor) {
		for (Iterator iter = new ArrayList(mediumListeners).iterator(); iter.hasNext();) {
			((IMediumListener) iter.next()).mediumChangeRequested();
		}
		for (Iterator iter = new ArrayList(mediumListeners).iterator(); iter.hasNext();) {
			((IMediumListener) iter.next()).mediumChanging();
		}
		this.slice = slice;
		this.installManager = connected ? InstallManagerUtil.createUninitialedInstallManager() : InstallManagerUtil.createOfflineInstallManager();
		notifyMediumListeners();
	}

	public String getTargetSite() {
		return targetSite;
	}

	public IPlatformEnvironment[] getAvailablePlatformEnvironments() {
		return environmentProvider == null ? currentPlatforms : environmentProvider.getPlatformEnvironments();
	}

	public IInstallManager getInstallManager() {
		return installManager;
	}

	public void setCurrentPlatforms(IPlatformEnvironment[] platforms) {
		this.currentPlatforms = platforms;
	}

	public IPlatformEnvironment[] getCurrentPlatforms() {
		return currentPlatforms;
	}

	public IPlanManager getPlanManager() {
		return planManager;
	}

	/**
	 * Installs from the given repositories of the current slice from now on.
	 */
	public void setClusterLocations(ClusterLocations locations, IProgressMonitor monitor) {
		if (connected) {
			installManager = InstallManagerUtil.createInstallManagerForSlice(slice, locations, new File(targetSite));
		}
	}

	/**
	 * Connects to the server, or works offline; either way the manager is initialized afterwards.
	 * Connected, p2 works on the running installation; the repositories follow once the plan's
	 * components are known (setClusterLocations).
	 */
	public void setConnected(boolean connected, IProgressMonitor monitor) {
		this.connected = connected;
		this.initialized = true;
		installManager = connected ? InstallManagerUtil.createInstallManager(new URI[0], new URI[0], new File(targetSite)) : InstallManagerUtil.createOfflineInstallManager();
		notifyMediumListeners();
	}

	public IMonsoon getMonsoon() {
		return monsoon;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setCurrentProfile(ILocalProfile profile) {
		this.currentProfile = profile;
	}

	public ILocalProfile getCurrentProfile() {
		return currentProfile;
	}

	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Get all objects currently in the schedule (marked for installation or uninstallation)
	 * @return An array of Objects, never null.
	 */
	public Object[] getScheduledObjects() {
		// toArray runs under the wrapper's lock and returns a snapshot. Later schedule changes do
		// not affect the array.
		return scheduledObjects.toArray();
	}
	
	/**
	 * Adds the given array of objects to the current schedule (if any). 
	 * Also, explicitelySelectedElements are marked as explicitly 
	 * selected. Schedule listeners are notified afterwards. 
	 * @param toSchedule The objects to schedule, e.g. features, sets, feature groups.
	 * @param explicitelySelectedElements The objects to mark as explicitely selected.
	 */
	public void addAllToSchedule(Object[] toSchedule, Object[] explicitelySelectedElements) {
		// Always mark as explicitely selected, even if they are added
		// to the schedule before in the end because of dependencies
		markAllExplicitelySelected(explicitelySelectedElements);
		
		for (int i = 0; i < toSchedule.length; i++) {
			scheduledObjects.add(toSchedule[i]);
		}
		// Listeners are notified even when every object was already scheduled.
		notifyScheduleListeners();
	}
	
	/**
	 * Returns, whether or not the given object is explicitely selected, i.e.
	 * part of the given explicitelySelectedElement array in a previous add to
	 * schedule operation.
	 * @param element The element to test for explicitely selection.
	 * @return true, if the element is part of the explicitely selected element, 
	 * and otherwise false. 
	 */
	public boolean isExplicitelySelected(Object element) {
		boolean result = false;
		// A null element always yields false, even if null was added to the set.
		if (element != null) {
			result = explicitelySelectedObjects.contains(element);
		}
		return result;
	}
	
	/**
	 * Removes the given element from the schedule.
	 * @param toRemove The element to remove.
	 */
	public void removeFromSchedule(Object toRemove) {
		scheduledObjects.remove(toRemove);
		// Removal also drops the explicit-selection mark, so rescheduling the element later starts
		// unmarked.
		explicitelySelectedObjects.remove(toRemove);
		// Listeners are notified even if the element was not scheduled.
		notifyScheduleListeners();
	}
	
	/**
	 * Removes all given elements from the schedule.
	 * @param toRemove An array of Objects to remove.
	 */
	public void removeAllFromSchedule(Object[] toRemove) {
		// toRemove must be non-null. Listeners are notified once after the whole loop, not per
		// element.
		for (int i = 0; i < toRemove.length; i++) {
			scheduledObjects.remove(toRemove[i]);
			explicitelySelectedObjects.remove(toRemove[i]);
		}
		notifyScheduleListeners();
	}
	
	/**
	 * Removes all elements from the current schedule 
	 */
	public void clearSchedule() {
		scheduledObjects.clear();
		explicitelySelectedObjects.clear();
		planManager.clear();
		notifyScheduleListeners();
	}
	
	/**
	 * Sets the distribution medium currently in use. The distribution medium in use here can either
	 * be a cached (e.g. downloaded, checked out and zipped) distribution medium (operation online), 
	 * or a local distribution medium, including an included distribution medium (operation start 
	 * from local medium).
	 * 
	 * Note: Setting the medium invalidates any previous selection, i.e. clears the schedule.
	 * 
	 * @param installMedium The medium to set (path to either directory 'distribution' 
		| path to 'distribution' or 'org.eclipse.core.runtime' directory (==include folder) 
		| path to zip containting org.eclipse.core.runtime)
	 * @return A status instance with information about whether this operation was OK. If the
	 * status is not OK, the medium is not set, but stays as it was before this call.
	 */
	public IStatus setInstallMedium(String installMedium) {
		// Validation uses the saved USE_INCLUDED_DIST flag. The flag must be set before the medium
		// if the two change together.
		IStatus result = Validator.validateInstallMedium(installMedium, isUseYFES());
		if (result.isOK()) {		
			save("INSTALL_MEDIUM", installMedium);		
			// The medium must be saved first, since the id is derived from this path. Because the
			// id is skipped for the included distribution, its saved id can be left over from an
			// earlier external medium.
			saveMediumId(installMedium);
			notifyMediumListeners();
			// Medium listeners run before the schedule is cleared, so they still see the old
			// schedule. Schedule listeners are notified afterwards by clearSchedule.
			clearSchedule();
		}
		
		return result;
	}
	
	/**
	 * This method detects, from a given medium (typically coming from a user entry), the YFES medium id.
	 * The id is traced and saved in the preferences.
	 * 
	 * @param installMedium The path of the medium.
	 */
	private void saveMediumId(String installMedium) {
		// The id is derived only for a medium other than the included distribution. The included
		// one keeps whatever id was stored before.
		if (!isUseYFES()) { // only for a medium other than the included distribution
			
			String fileName = "distribution.xml";
			IPath distrPath = new Path(installMedium).append(fileName);
			File distrFile = distrPath.toFile();
			
			// Now we cut the platform and version numbers from the content
			String mediumId = ""; 
			InputStream is = null;
			try {
				is = new FileInputStream(distrFile);
				ResourceBundle nullBundle = null;
				IDistribution distr = MediumReader.readXmlFile(is, nullBundle);
				// Builds the id as "platform;version". For example, platform "win32" and version
				// "1.0" give "win32;1.0", traced as "external_yfes_id=win32;1.0".
				mediumId = new StringBuffer(String.valueOf(distr.getPlatform())).append(";").append(distr.getVersion()).toString();
			} catch (FileNotFoundException fnf) {
				YimPlugin.log("Problem determining the medium id", fnf);
			} finally {
				IOUtil.tryClose(is);
			}
						
			String platformVersion = "external_yfes_id=" + mediumId;
			TracingUtil.traceMediumIds(platformVersion);
			
			save("INSTALL_MEDIUM_ID", mediumId);
		}
	}
	/**
	 * Sets whether to use 'distribution' included with the currently running YIM
	 * as local distribution medium, or not.
	 * @param useYFES If true, then the distribution included will be used, 
	 *      otherwise any other entered or accessed YFES will be used.
	 */
	public void setUseIncludedDist(boolean useYFES) {
		setUseIncludedDist(useYFES, true);
	}
	
	
	/**
	 * Sets whether to use 'distribution' included with the currently running YIM
	 * as local distribution medium, or not.
	 * @param useYFES If true, then the distribution included will be used, 
	 *      otherwise any other entered or accessed YFES will be used.
	 * @param notifyListeners If true, then all registered MediumListeners will
     *      be informed (synchronously) about this change.
	 */
	public void setUseIncludedDist(boolean useYFES, boolean notifyListeners) {
		// Writing, saving and notifying happen only on an actual change. Unlike setInstallMedium,
		// the schedule is left untouched.
		if (useYFES != isUseYFES()) {
			// Indeed a change
			getPrefs().setValue("USE_INCLUDED_DIST", useYFES);
			// The preference store is saved right away so the flag survives a restart.
			YimPlugin.getDefault().savePluginPreferences();
			
			if (notifyListeners) {
			    notifyMediumListeners();
			}
		}
	}
	
	/**
	 * Return whether 'distribution' included with the currently running YIM
	 * is used.
	 * @return true, if the included distribution is used, and false if another
	 *      location is used.
	 */
	public boolean isUseYFES() {
		return getPrefs().getBoolean("USE_INCLUDED_DIST");
	}
	
	/**
	 * Sets the target root directory to install into. This is either the eclipse download 
	 * folder or the folder into which to add LORROTOR configuration information for 
	 * an existing LORROTOR installation.
	 * 
	 * @param targetSite The path to set.
	 * @return A status instance with information about whether this operation was OK. If there was a 
	 * severe error, the target is not set, but stays as it was before this call.
	 */
	public IStatus setTargetSite(String targetSite) {
		IStatus result = Validator.validateTargetSite(targetSite);
		// Only ERROR severity blocks saving. INFO and WARNING results are saved and notified, such
		// as the info for a not yet existing platform folder.
		if (!result.matches(IStatus.ERROR)) { 
			save("TARGET_SITE", targetSite);
			notifyTargetListeners();
		}
		
		return result;
	}
	
	/**
	 * Validates whether the paths currently saved are valid. 
	 * @param mayUseCachedYfes If true, then a validation passes, if the path set by the user is not 
	 * valid, but the included distribution does exist (validation of the cache). If false, the user 
	 * entered path is validated, regardless of whether the included distribution is present or not.
	 * 
	 * @return The most severe status of the validation results. You can query the
	 * status instance for errors, warnings etc.
	 */
	public IStatus validateAllPaths(boolean mayUseCachedYfes) {
		List list = new ArrayList();
		
		String installMedium = getPrefs().getString("INSTALL_MEDIUM");
		// The medium passes as the included one if USE_INCLUDED_DIST is set, or if
		// mayUseCachedYfes is true and a cached YFES exists.
		list.add(Validator.validateInstallMedium(installMedium, haveYfes(mayUseCachedYfes)));
		
		String targetSite = getPrefs().getString("TARGET_SITE");
		list.add(Validator.validateTargetSite(targetSite));
	
		IStatus[] status = new IStatus[list.size()];
		list.toArray(status);
		return DefaultStatus.getMostSevere(status);
	}
	
	/**
	 * Validates whether the paths currently saved are valid for platform install. 
	 * @return The most severe status of the validation results. You can query the
	 * status instance for errors, warnings etc.
	 */
	public IStatus validateAllForPlatformInstall() {
		List list = new ArrayList();
		
		String installMedium = getPrefs().getString("INSTALL_MEDIUM");
		// Unlike validateAllPaths, a cached YFES is never accepted here; only the saved flag
		// counts.
		list.add(Validator.validateInstallMedium(installMedium, isUseYFES()));
		
		String targetSite = getPrefs().getString("TARGET_SITE");
		list.add(Validator.validateForPlatformInstall(targetSite));
	
		IStatus[] status = new IStatus[list.size()];
		list.toArray(status);
		return DefaultStatus.getMostSevere(status);
	}
	
	/**
	 * Adds the sepcified listener to the list of listeners notified on
	 * a change of the medium, i.e. the single source of truth for installable
	 * elements. If several listeners are added, then the calling order is
	 * _not_ the order in which they are added!
	 */
	public void addMediumListener(IMediumListener listener) {
		if (listener != null) {
			mediumListeners.add(listener);
		}
	}
	
	/**
	 * Removes the listener specified from the list of medium change listeners.
	 */
	public void removeMediumListener(IMediumListener listener) {
		mediumListeners.remove(listener);
	}
	
	/**
	 * Adds the sepcified listener to the list of listeners notified on
	 * a change to the schedule, i.e. whether anything is/was selected for installation.
	 * If several listeners are added, then the calling order is
	 * _not_ the order in which they are added!
	 */
	public void addScheduleListener(IScheduleListener listener) {
		if (listener != null) {
			scheduleListeners.add(listener);
		}
	}
	
	/**
	 * Removes the listener specified from the list of schedule change listeners.
	 */
	public void removeScheduleListener(IScheduleListener listener) {
		scheduleListeners.remove(listener);
	}
	
	/**
	 * Adds the specified listener to the list of listeners notified of
	 * a change to the install target. If several listeners are added, then the 
	 * calling order is _not_ the order in which they are added!
	 * 
	 * @param targetListener The listener to add. Null is ignored.
	 */
	public void addTargetListener(ITargetListener targetListener) {
		if (targetListener != null) {
			targetListeners.add(targetListener);
		}
	}
	
	/**
	 * Removes the specified listener from the list of listeners notified  
	 * of a change to the install target.
	 * @param targetListener The listener to remove.
	 */
	public void removeTargetListener(ITargetListener targetListener) {
		targetListeners.remove(targetListener);
	}
    
	/**
	 * Get the central preferences instance, in which all data related to the
	 * context (platform, user, etc.) in which the YOXOSification takes place
	 * is stored.
	 * @return The preferences instance holding all information about any operation.
	 */
	private Preferences getPrefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	private boolean haveYfes(boolean mayUseCachedYfes) {
		boolean haveCachedYfes = false;
		if (mayUseCachedYfes) {
			haveCachedYfes = KnowThyselfUtil.hasCachedYfes(); 
		}
		
		// Result is true when the included distribution is used, or when a cached YFES was found
		// and its use is allowed.
		boolean result = true;
		if (isUseYFES() || haveCachedYfes) {
			// ok
		}
		else {
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Saves all given data in the preferences of the YIM plugin.
	 * @param key The key to associate data with.
	 * @param value the value to save.
	 */
	private void save(String key, String value) {		
		// Every save writes the whole plugin preference store to disk.
		getPrefs().setValue(key, value);
		YimPlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * Notify listeners about a change to the medium, and about the slice now worked against.
	 */
	public void notifyMediumListeners() {
		Iterator iter = new ArrayList(mediumListeners).iterator();
		while (iter.hasNext()) {
			IMediumListener listener = (IMediumListener) iter.next();
			listener.mediumChanged();
			if (slice != null) {
				listener.mediumChanged(slice);
			}
		}
	}
	
	/**
	 * Notify listeners about some change to the target site.
	 */
	private void notifyTargetListeners() {
		Iterator iter = targetListeners.iterator();
		while (iter.hasNext()) {
			ITargetListener listener = (ITargetListener) iter.next();
			listener.targetChanged();
		}
	}
	
	private void notifyScheduleListeners() {
		Iterator iter = new ArrayList(scheduleListeners).iterator();
		while (iter.hasNext()) {
			IScheduleListener listener = (IScheduleListener) iter.next();
			listener.scheduleChanged();
		}
	}
	
	private void markAllExplicitelySelected(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			explicitelySelectedObjects.add(elements[i]);
		}
	}
}
