package com.lorrotor.launcher;

import com.lorrotor.client.common.util.BundlePoolLocation;
import com.lorrotor.client.common.util.IResourceChangeChecker;
import com.lorrotor.client.common.util.ResourceChangeChecker;
import com.lorrotor.launcher.ui.ErrorReporter;
import com.lorrotor.launcher.ui.IErrorReporter;
import com.lorrotor.launcher.ui.ILicenseHandler;
import com.lorrotor.launcher.ui.LocalProfileHelper;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.install.p2.Activator;
import com.lorrotor.yim.core.install.p2.P2AgentFactory;
import com.lorrotor.yim.core.model.UnresolvableSliceException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Lorrotor Launcher. It lets the user pick the server when a list is given
 * (<code>-DLORROTOR_MONSOON_SERVER_LIST</code>), offers a newer launcher from the launcher
 * repository (<code>-Dlorrotor.launcher.repository</code>), and then either installs and starts
 * the profile of the <code>.lorrotor</code> file given on the command line or opens its workbench.
 * The hooks let the application supply its dialogs.
 */
public abstract class LauncherApplication implements IApplication {

	/** Exit code: the profile could not be installed. */
	public static final int INSTALLATION_FAILED = 2;

	/** Exit code: the launch failed for another reason. */
	public static final int UNKNOWN_EXCEPTION = 3;

	public static final String SERVER_PROPERTY = "LORROTOR_MONSOON_SERVER"; //$NON-NLS-1$

	public static final String SERVER_LIST_PROPERTY = "LORROTOR_MONSOON_SERVER_LIST"; //$NON-NLS-1$

	public static final String LAUNCHER_REPOSITORY_PROPERTY = "lorrotor.launcher.repository"; //$NON-NLS-1$

	/** The launcher product whose newer versions the launcher repository offers. */
	public static final String LAUNCHER_PRODUCT = "com.lorrotor.launcher.product"; //$NON-NLS-1$

	public static IErrorReporter errorReporter = new ErrorReporter();

	/**
	 * @return the server to use, or null if the user cancelled
	 */
	protected abstract String selectMonsoonServer();

	/**
	 * @return whether the user may launch the profile, logging in where needed
	 */
	protected abstract boolean handleCheckUserLogin(ILorrotorConfiguration config, ILocalProfile localProfile);

	protected abstract ILicenseHandler handleGetLicenseHandler();

	protected abstract LocalProfileHelper handleGetWizardHelper(IProvisioningAgent agent, ILocalProfile localProfile, IMonsoon monsoon, List<String> vmArguments,
			ISlice enabledSlice);

	/**
	 * @return the workspace the installation starts on, or null for its default
	 */
	protected abstract File handleGetWorkspace(ILocalProfile localProfile);

	protected abstract Integer handleLaunchYim(Display display);

	/**
	 * A profile file was opened while the launcher runs.
	 */
	protected abstract void handleOpenProfilePostLaunch(File file);

	protected abstract Integer handleProvisionAndLaunch(LocalProfileHelper helper, Shell shell, File workspace);

	protected abstract boolean handleHasSelfUpdatePending(IResourceChangeChecker cacheChecker);

	/**
	 * @return true if the user wants the newer launcher of the repository installed
	 */
	protected abstract boolean handleRequestPermissionToUpdate(URI launcherRepo, IProvisioningAgent agent, IProfile launcherProfile, File cacheFile);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			if (System.getProperty(SERVER_LIST_PROPERTY) != null) {
				String server = selectMonsoonServer();
				if (server == null) {
					return EXIT_OK;
				}
				System.setProperty(SERVER_PROPERTY, server);
			}
			IMonsoon monsoon = LorrotorLauncher.getDefault().getMonsoon();
			boolean online = monsoon.ping();
			if (online && checkForSelfUpdate()) {
				return EXIT_RESTART;
			}
			File file = getProfileFile((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
			if (file != null) {
				context.applicationRunning();
				ILocalProfile localProfile = new LocalProfileDeterminer(errorReporter).determineLocalProfile(monsoon, online, new Path(file.getAbsolutePath()), true);
				if (localProfile == null) {
					return UNKNOWN_EXCEPTION;
				}
				if (!online) {
					return launchExistingInstallationOffline(localProfile, installExists(localProfile), true, getSplashVersion(localProfile)) ? EXIT_OK : INSTALLATION_FAILED;
				}
				return launchLocalProfile(localProfile);
			}
			display.addListener(SWT.OpenDocument, new Listener() {
				public void handleEvent(Event event) {
					handleOpenProfilePostLaunch(new File(event.text));
				}
			});
			return handleLaunchYim(display);
		} finally {
			if (!display.isDisposed()) {
				display.dispose();
			}
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					if (!display.isDisposed()) {
						PlatformUI.getWorkbench().close();
					}
				}
			});
		}
	}

	private static File getProfileFile(String[] arguments) {
		if (arguments != null) {
			for (String each : arguments) {
				if (each.endsWith(".lorrotor")) { //$NON-NLS-1$
					return new File(each);
				}
			}
		}
		return null;
	}

	/**
	 * Installs and starts the profile: checks the login the profile needs, finds its slice and
	 * lets the wizard of {@link #handleProvisionAndLaunch(LocalProfileHelper, Shell, File)}
	 * install and start it. The splash screen may have closed the workbench's display: the wizard
	 * then gets a new one.
	 * 
	 * @return {@link #EXIT_OK}, {@link #INSTALLATION_FAILED} or {@link #UNKNOWN_EXCEPTION}
	 */
	public Integer launchLocalProfile(ILocalProfile localProfile) {
		Display display = Display.getDefault();
		IMonsoon monsoon = LorrotorLauncher.getDefault().getMonsoon();
		try {
			if (!handleCheckUserLogin(monsoon.getConfiguration(), localProfile)) {
				return EXIT_OK;
			}
			File workspace = handleGetWorkspace(localProfile);
			ISlice slice = new LocalProfileDeterminer(errorReporter).resolveSlice(localProfile, monsoon, false);
			LocalProfileHelper helper = handleGetWizardHelper(getAgent(), localProfile, monsoon, new ArrayList<String>(), slice);
			if (!helper.canLaunch()) {
				return EXIT_OK;
			}
			return handleProvisionAndLaunch(helper, getShell(display), workspace);
		} catch (OfflineException | UnresolvableSliceException | LauncherException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			errorReporter.showError(e.getMessage());
			return INSTALLATION_FAILED;
		} catch (RuntimeException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			return UNKNOWN_EXCEPTION;
		}
	}

	/**
	 * @return the p2 agent of the launcher's installations, in the bundle pool
	 */
	protected IProvisioningAgent getAgent() {
		return P2AgentFactory.getP2AgentFactory().getProvisioningAgent(Activator.getDefault().getLorrotorLauncherp2DataArea());
	}

	/**
	 * @return a shell with the launcher's icons, to parent the launcher's dialogs
	 */
	protected Shell getShell(Display display) {
		Shell shell = new Shell(display);
		shell.setImages(LorrotorLauncher.getShellImages(display));
		return shell;
	}

	/**
	 * @return whether the profile was installed before
	 */
	public boolean installExists(ILocalProfile localProfile) {
		return LocalProfileHelper.getProfile(getAgent(), localProfile) != null && LocalProfileHelper.getInstallFolder(localProfile).isDirectory();
	}

	/**
	 * @return the slice the profile's installation was installed from, empty if there is none
	 */
	public String getSplashVersion(ILocalProfile localProfile) {
		IProfile profile = LocalProfileHelper.getProfile(getAgent(), localProfile);
		String result = profile == null ? null : profile.getProperty(LocalProfileHelper.PROP_SLICE);
		return result == null ? "" : result; //$NON-NLS-1$
	}

	/**
	 * Starts the profile's installation as it is, without asking the server.
	 * 
	 * @param waitFor whether to wait until the installation ends
	 * @param splashVersion the version the installation is shown with
	 * @return whether it was started
	 */
	public boolean launchExistingInstallationOffline(ILocalProfile localProfile, boolean installExists, boolean waitFor, String splashVersion) {
		if (!installExists) {
			errorReporter.showError("The profile " + localProfile.getLorrotorProfile().getName() + " was never installed, and the Lorrotor server can not be reached to install it."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		try {
			LorrotorLauncher.log("Starting " + localProfile.getLorrotorProfile().getName() + " " + splashVersion + " offline"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Process process = LocalProfileHelper.start(getAgent(), localProfile, new ArrayList<String>(), handleGetWorkspace(localProfile));
			if (waitFor) {
				process.waitFor();
			}
			return true;
		} catch (IOException | InterruptedException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			errorReporter.showError(e.getMessage());
			return false;
		}
	}

	/**
	 * @return the file the launcher keeps its choices about its own updates in
	 */
	protected File getLauncherCacheFile() {
		return new File(BundlePoolLocation.getCache(), "launcher.xml"); //$NON-NLS-1$
	}

	protected void saveLauncherCache() {
		try {
			ResourceChangeChecker.getInstance(getLauncherCacheFile()).save();
		} catch (IOException e) {
			LorrotorLauncher.log("Could not save the launcher cache", e); //$NON-NLS-1$
		}
	}

	/**
	 * Offers the newer launcher of the launcher repository, if the running launcher was installed
	 * by p2, and installs it if the user agrees.
	 * 
	 * @return true if the newer launcher was installed and the launcher is to restart
	 */
	private boolean checkForSelfUpdate() {
		String repository = System.getProperty(LAUNCHER_REPOSITORY_PROPERTY);
		IProvisioningAgent agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(P2AgentFactory.LOCATION_SELF);
		IProfile self = agent == null ? null : ((IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME)).getProfile(IProfileRegistry.SELF);
		if (repository == null || self == null) {
			return false;
		}
		try {
			if (handleHasSelfUpdatePending(ResourceChangeChecker.getInstance(getLauncherCacheFile()))) {
				LorrotorLauncher.log("A launcher update was put off; it is offered again"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			LorrotorLauncher.log("Could not read the launcher cache", e); //$NON-NLS-1$
		}
		URI launcherRepo = URI.create(repository);
		if (!handleRequestPermissionToUpdate(launcherRepo, agent, self, getLauncherCacheFile())) {
			return false;
		}
		saveLauncherCache();
		return installLatestLauncher(agent, self, launcherRepo);
	}

	private boolean installLatestLauncher(final IProvisioningAgent agent, final IProfile self, final URI launcherRepo) {
		final IStatus[] result = new IStatus[1];
		try {
			new ProgressMonitorDialog(getShell(Display.getDefault())).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					IPlanner planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
					ProvisioningContext context = new ProvisioningContext(agent);
					context.setMetadataRepositories(launcherRepo);
					context.setArtifactRepositories(launcherRepo);
					IInstallableUnit latest = context.getMetadata(monitor).query(QueryUtil.createLatestQuery(QueryUtil.createIUQuery(LAUNCHER_PRODUCT)), monitor).iterator().next();
					IProfileChangeRequest request = planner.createChangeRequest(self);
					request.removeAll(self.query(QueryUtil.createIUQuery(LAUNCHER_PRODUCT), monitor).toUnmodifiableSet());
					request.add(latest);
					request.setInstallableUnitProfileProperty(latest, IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
					IProvisioningPlan plan = planner.getProvisioningPlan(request, context, monitor);
					result[0] = plan.getStatus().isOK() ? ((IEngine) agent.getService(IEngine.SERVICE_NAME)).perform(plan, monitor) : plan.getStatus();
				}
			});
		} catch (Exception e) {
			LorrotorLauncher.log("Could not update the launcher", e); //$NON-NLS-1$
			return false;
		}
		if (!result[0].isOK()) {
			LorrotorLauncher.log(result[0].getMessage(), null);
			errorReporter.showError("Could not update the launcher: " + result[0].getMessage()); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
