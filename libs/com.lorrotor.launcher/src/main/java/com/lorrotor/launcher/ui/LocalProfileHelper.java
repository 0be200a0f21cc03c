package com.lorrotor.launcher.ui;

import com.lorrotor.client.common.util.BundlePoolLocation;
import com.lorrotor.client.common.util.ResourceChangeChecker;
import com.lorrotor.launcher.IExecutorWithProgress;
import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.metadata.RepoLocations;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.util.ClusterLocationsExtractor;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.wizard.IWizardPage;
import org.osgi.framework.Version;

/**
 * Installs a profile with p2 and starts the installation. Each profile has its own installation
 * (a p2 profile of the launcher's agent, in <code>installations/&lt;profile id&gt;</code> of the
 * bundle pool) whose bundles live in the shared bundle pool. Before a launch it works out what
 * changed since the last one: components the profile added (always installed), newer versions of
 * the installed ones (installed only if the user agrees) and components the profile dropped.
 */
public abstract class LocalProfileHelper {

	/** Profile property: the slice an installation was last installed from. */
	public static final String PROP_SLICE = "com.lorrotor.slice"; //$NON-NLS-1$

	/** The component every installation starts from. */
	public static final String PLATFORM_ID = "org.eclipse.platform.ide"; //$NON-NLS-1$

	private final IProvisioningAgent agent;
	private final ILocalProfile localProfile;
	private final IMonsoon monsoon;
	private final List<String> vmArguments;
	private final ISlice slice;

	private boolean performUpdate = true;
	private RepoLocations repositories;
	private final List<IInstallableUnit> additions = new ArrayList<IInstallableUnit>();
	private final List<IInstallableUnit> nonCriticalUpdates = new ArrayList<IInstallableUnit>();
	private final List<IInstallableUnit> removedIUs = new ArrayList<IInstallableUnit>();
	private Version proposedVersion;
	private boolean majorUpdate;

	public LocalProfileHelper(IProvisioningAgent agent, ILocalProfile localProfile, IMonsoon monsoon, List<String> vmArguments, ISlice slice) {
		this.agent = agent;
		this.localProfile = localProfile;
		this.monsoon = monsoon;
		this.vmArguments = vmArguments;
		this.slice = slice;
	}

	public abstract boolean canLaunch();

	public abstract IWizardPage[] createPages();

	/**
	 * Starts the launch: the caller's UI runs {@link #getLaunchRunnable(ILicenseHandler, File)}.
	 */
	public abstract void launch();

	/**
	 * @return true if the profile was never installed, so everything is installed without asking
	 */
	public boolean isInstallEverything() {
		return getProfile() == null;
	}

	/**
	 * @return the p2 profile of the profile's installation, or null if it was never installed
	 */
	public IProfile getProfile() {
		return getProfile(agent, localProfile);
	}

	/**
	 * @return the p2 profile of the profile's installation in the agent, or null if it was never
	 *         installed
	 */
	public static IProfile getProfile(IProvisioningAgent agent, ILocalProfile localProfile) {
		return getRegistry(agent).getProfile(getProfileId(localProfile));
	}

	public void setPerformUpdate(boolean performUpdate) {
		this.performUpdate = performUpdate;
	}

	public boolean getPerformUpdate() {
		return performUpdate;
	}

	/**
	 * Compares the installation with the latest units of the profile's components in the slice's
	 * repositories.
	 * 
	 * @param update whether newer versions of installed components are to be installed
	 */
	public void calculateUpdates(boolean update, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SubMonitor progress = SubMonitor.convert(monitor, "Collecting updates", 10); //$NON-NLS-1$
		additions.clear();
		nonCriticalUpdates.clear();
		removedIUs.clear();
		ILorrotorProfile profile = localProfile.getLorrotorProfile();
		Set<String> wanted = new LinkedHashSet<String>();
		wanted.add(PLATFORM_ID);
		wanted.addAll(profile.getComponentIDs());
		repositories = new RepoLocations(ClusterLocationsExtractor.extractClusterLocations(profile, monsoon.resolveSliceItems(slice, profile.getComponentIDs()), slice, monsoon), PlatformUtil.getInstance());
		IQueryable<IInstallableUnit> available = loadRepositories(progress.split(8));
		IProfile installed = getProfile();
		Map<String, IInstallableUnit> roots = new HashMap<String, IInstallableUnit>();
		if (installed != null) {
			for (IInstallableUnit root : installed.query(new UserVisibleRootQuery(), null)) {
				roots.put(root.getId(), root);
			}
		}
		for (String id : wanted) {
			Collection<IInstallableUnit> latest = available.query(QueryUtil.createLatestQuery(QueryUtil.createIUQuery(id)), progress.split(1)).toUnmodifiableSet();
			if (latest.isEmpty()) {
				throw new InvocationTargetException(new CoreException(new org.eclipse.core.runtime.Status(IStatus.ERROR, LorrotorLauncher.PLUGIN_ID,
						"The component " + id + " is not in the repositories of " + slice.getSliceID()))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IInstallableUnit unit = latest.iterator().next();
			IInstallableUnit current = roots.remove(id);
			if (current == null) {
				additions.add(unit);
			} else if (update && unit.getVersion().compareTo(current.getVersion()) > 0) {
				nonCriticalUpdates.add(unit);
			}
		}
		removedIUs.addAll(roots.values());
		proposedVersion = toVersion(slice.getSliceID().getID());
		Version installedVersion = installed == null ? null : toVersion(installed.getProperty(PROP_SLICE));
		majorUpdate = installedVersion != null && (installedVersion.getMajor() != proposedVersion.getMajor() || installedVersion.getMinor() != proposedVersion.getMinor());
		progress.done();
	}

	private static Version toVersion(String sliceId) {
		try {
			return Version.parseVersion(sliceId);
		} catch (IllegalArgumentException e) {
			return Version.emptyVersion;
		}
	}

	private IQueryable<IInstallableUnit> loadRepositories(IProgressMonitor monitor) throws InvocationTargetException {
		IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		URI[] locations = repositories.computeMetadataRepos(slice);
		SubMonitor progress = SubMonitor.convert(monitor, locations.length);
		List<IQueryable<IInstallableUnit>> loaded = new ArrayList<IQueryable<IInstallableUnit>>();
		for (URI each : locations) {
			try {
				loaded.add(manager.loadRepository(each, progress.split(1)));
			} catch (ProvisionException e) {
				throw new InvocationTargetException(e);
			}
		}
		return QueryUtil.compoundQueryable(loaded);
	}

	/**
	 * @return whether the installation is to change beyond the components the profile added
	 */
	public boolean updatesPending() {
		return !nonCriticalUpdates.isEmpty() || !removedIUs.isEmpty();
	}

	/**
	 * @return whether the slice moves the installation to another major or minor platform version
	 */
	public boolean isMajorUpdate() {
		return majorUpdate;
	}

	public Version getProposedVersion() {
		return proposedVersion;
	}

	/**
	 * @return the newer versions of installed components found by the last calculation
	 */
	public Collection<IInstallableUnit> getNonCriticalUpdates() {
		return nonCriticalUpdates;
	}

	/**
	 * @return the installed components the profile no longer has
	 */
	public Collection<IInstallableUnit> getRemovedIUs() {
		return removedIUs;
	}

	/**
	 * @return the work that installs the calculated changes, after the user accepted their
	 *         licences, and starts the installation on the workspace (null for the default)
	 */
	public IExecutorWithProgress getLaunchRunnable(final ILicenseHandler licenseHandler, final File workspace) {
		return new IExecutorWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				SubMonitor progress = SubMonitor.convert(monitor, "Installing " + localProfile.getLorrotorProfile().getName(), 100); //$NON-NLS-1$
				try {
					if (repositories == null) {
						calculateUpdates(performUpdate, progress.split(10));
					}
					IProfile profile = getOrCreateProfile();
					IPlanner planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
					IProfileChangeRequest request = planner.createChangeRequest(profile);
					List<IInstallableUnit> toAdd = new ArrayList<IInstallableUnit>(additions);
					toAdd.addAll(nonCriticalUpdates);
					for (IInstallableUnit each : toAdd) {
						request.add(each);
						request.setInstallableUnitProfileProperty(each, IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
					}
					request.removeAll(removedIUs);
					for (IInstallableUnit each : nonCriticalUpdates) {
						request.removeAll(profile.query(QueryUtil.createIUQuery(each.getId()), null).toUnmodifiableSet());
					}
					request.setProfileProperty(PROP_SLICE, slice.getSliceID().getID());
					ProvisioningContext context = new ProvisioningContext(agent);
					context.setMetadataRepositories(repositories.computeMetadataRepos(slice));
					context.setArtifactRepositories(repositories.computeArtifactRepos(slice));
					IProvisioningPlan plan = planner.getProvisioningPlan(request, context, progress.split(20));
					check(plan.getStatus());
					Collection<IInstallableUnit> licensed = new ArrayList<IInstallableUnit>();
					for (IInstallableUnit each : plan.getAdditions().query(QueryUtil.createIUAnyQuery(), null)) {
						if (!each.getLicenses().isEmpty()) {
							licensed.add(each);
						}
					}
					if (!licensed.isEmpty() && !licenseHandler.acceptLicenses(licensed, plan)) {
						throw new InterruptedException("The licences were not accepted."); //$NON-NLS-1$
					}
					IEngine engine = (IEngine) agent.getService(IEngine.SERVICE_NAME);
					check(engine.perform(plan, progress.split(60)));
					recordContentHash();
					progress.subTask("Starting " + localProfile.getLorrotorProfile().getName()); //$NON-NLS-1$
					start(agent, localProfile, vmArguments, workspace);
				} catch (InterruptedException | CoreException | IOException e) {
					throw new InvocationTargetException(e);
				} finally {
					progress.done();
				}
			}
		};
	}

	/**
	 * Records the hash of the profile as installed (its team document, or its file) under
	 * <code>content_hash</code> in the installation's <code>cache.xml</code>, where the
	 * installation's check for a changed profile compares it.
	 */
	private void recordContentHash() throws IOException {
		if (!localProfile.getShared() && localProfile.getFile() == null) {
			return;
		}
		try (InputStream content = localProfile.getShared() ? monsoon.getTeamDB(localProfile.getTeamID()).readDocument(localProfile.getLorrotorProfile().getId(), true)
				: new FileInputStream(localProfile.getFile())) {
			ResourceChangeChecker.getInstance(new File(getInstallFolder(localProfile), "cache.xml")).checkHashChanged("content_hash", content, true); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static void check(IStatus status) throws CoreException {
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			throw new CoreException(status);
		}
	}

	private IProfile getOrCreateProfile() throws ProvisionException {
		IProfile result = getProfile();
		if (result == null) {
			Map<String, String> properties = new HashMap<String, String>();
			properties.put(IProfile.PROP_INSTALL_FOLDER, getInstallFolder(localProfile).getAbsolutePath());
			properties.put(IProfile.PROP_CACHE, BundlePoolLocation.getBundlePool().getAbsolutePath());
			properties.put(IProfile.PROP_ENVIRONMENTS, "osgi.os=" + Platform.getOS() + ",osgi.ws=" + Platform.getWS() + ",osgi.arch=" + Platform.getOSArch()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			properties.put(IProfile.PROP_INSTALL_FEATURES, Boolean.TRUE.toString());
			result = getRegistry(agent).addProfile(getProfileId(localProfile), properties);
		}
		return result;
	}

	private static IProfileRegistry getRegistry(IProvisioningAgent agent) {
		return (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
	}

	/**
	 * @return the id of the p2 profile of the profile's installation
	 */
	public static String getProfileId(ILocalProfile localProfile) {
		return "lorrotor-" + localProfile.getLorrotorProfile().getId(); //$NON-NLS-1$
	}

	public static File getInstallFolder(ILocalProfile localProfile) {
		return new File(new File(BundlePoolLocation.getBundlePool(), "installations"), localProfile.getLorrotorProfile().getId()); //$NON-NLS-1$
	}

	/**
	 * Starts the profile's installation in a process of its own: the Equinox launcher of the
	 * installation on the installation's configuration, told which profile file it runs, which
	 * launcher restarts it, and the launcher's server, home and bundle pool.
	 * 
	 * @return the process of the installation
	 */
	public static Process start(IProvisioningAgent agent, ILocalProfile localProfile, List<String> vmArguments, File workspace) throws IOException {
		IProfile profile = getProfile(agent, localProfile);
		File launcher = profile == null ? null : pooled(profile, "org.eclipse.equinox.launcher"); //$NON-NLS-1$
		if (launcher == null) {
			throw new IOException("No installation of " + localProfile.getLorrotorProfile().getName()); //$NON-NLS-1$
		}
		File installFolder = getInstallFolder(localProfile);
		File launcherJar = new File(launcher.getPath() + ".jar"); //$NON-NLS-1$
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		command.addAll(vmArguments);
		if (localProfile.getFile() != null) {
			command.add("-Dlorrotor.profile.file=" + localProfile.getFile().getAbsolutePath()); //$NON-NLS-1$
		}
		if (System.getProperty("eclipse.launcher") != null) { //$NON-NLS-1$
			command.add("-Dlorrotor.launcher=" + System.getProperty("eclipse.launcher")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String each : new String[] { "LORROTOR_MONSOON_SERVER", "user.home", BundlePoolLocation.PROPERTY }) { //$NON-NLS-1$ //$NON-NLS-2$
			if (System.getProperty(each) != null) {
				command.add("-D" + each + "=" + System.getProperty(each)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		command.add("-jar"); //$NON-NLS-1$
		command.add(launcherJar.getAbsolutePath());
		// the launcher's native library shows the splash screen of the product's branding bundle
		File library = pooled(profile, "org.eclipse.equinox.launcher." + Platform.getWS() + '.' + Platform.getOS() + '.' + Platform.getOSArch()); //$NON-NLS-1$
		String brandingBundle = splashBundle(installFolder);
		File branding = brandingBundle == null ? null : pooled(profile, brandingBundle);
		File splash = branding == null ? null : new File(branding, "splash.png"); //$NON-NLS-1$
		if (library != null && splash != null && splash.isFile()) {
			command.add("--launcher.library"); //$NON-NLS-1$
			command.add(library.getAbsolutePath());
			command.add("-showsplash"); //$NON-NLS-1$
			command.add(splash.getAbsolutePath());
		}
		command.add("-install"); //$NON-NLS-1$
		command.add(installFolder.getAbsolutePath());
		command.add("-configuration"); //$NON-NLS-1$
		command.add(new File(installFolder, "configuration").getAbsolutePath()); //$NON-NLS-1$
		if (workspace != null) {
			command.add("-data"); //$NON-NLS-1$
			command.add(workspace.getAbsolutePath());
		}
		LorrotorLauncher.log("Starting " + command); //$NON-NLS-1$
		return new ProcessBuilder(command).directory(installFolder).inheritIO().start();
	}

	/**
	 * @return where the installed bundle lies in the bundle pool (a folder, or with
	 *         <code>.jar</code> a jar), or null if the installation does not hold it
	 */
	private static File pooled(IProfile profile, String id) {
		Iterator<IInstallableUnit> units = profile.query(QueryUtil.createIUQuery(id), null).iterator();
		return units.hasNext() ? new File(new File(profile.getProperty(IProfile.PROP_CACHE), "plugins"), id + '_' + units.next().getVersion()) : null; //$NON-NLS-1$
	}

	/**
	 * @return the bundle of the installation's splash screen (<code>osgi.splashPath</code>), or
	 *         null
	 */
	private static String splashBundle(File installFolder) throws IOException {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(new File(installFolder, "configuration/config.ini"))) { //$NON-NLS-1$
			config.load(in);
		}
		String path = config.getProperty("osgi.splashPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return path.startsWith("platform:/base/plugins/") ? path.substring("platform:/base/plugins/".length()) : null; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
