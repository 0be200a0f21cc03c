package com.lorrotor.yim.ui.rcp.internal.services;

import com.lorrotor.client.common.util.BundlePoolLocation;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.Slice;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.persistence.proxy.ProxyWatcher;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IPlatformEnvironmentProvider;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.OperationManagerUtil;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.core.util.IPlatformEnvironment;
import com.lorrotor.yim.core.util.PlatformEnvironmentUtil;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UITexts;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Provides a singleton of the operation manager to other plug-ins.
 * 
 */
public class OperationManagerFactoryImpl implements IServiceFactory {
	/**
	 * The instance of the operation manager.
	 */
	private static IOperationManager _instance;

	/**
	 * A flag set to <code>true</code> if an initialization job is currently in
	 * operation.
	 */
	private static boolean isInitializing = false;

	/**
	 * A monitor for synchronization.
	 */
	private static Object lock = new Object();

	/**
	 * Only the first construction creates the shared instance and registers the proxy listener.
	 * Later factories reuse the static instance and leave the static state untouched.
	 */
	public OperationManagerFactoryImpl() {
		if (_instance == null) {
			// On a proxy change, the existing instance is re-initialised in place rather than
			// replaced, so anyone holding the instance keeps a current reference.
			new ProxyWatcher().addNotifiable(new Runnable() {
				public void run() {
					reinitOperationManager();
				}
			});

			// The same monsoon object goes to the manager and to fetchVersion, so the version
			// check talks to the server the manager uses.
			IMonsoon monsoon = createMonsoonInstance();

			_instance = new OperationManager(getTargetSite(), new IPlatformEnvironment[] { getPlatformEnvironment() },
					getOfflineSlice(), monsoon, createEnvProvider());

			// as soon as the operation manager instance is created, login to
			// Lorrotor with the user's credentials stored on disk (if any)
			YimPlugin.getDefault().loginWithPersistedCredentials();

			// kick off fetching the version as early as possible to give the
			// operation manager the valid slice as early as possible
			fetchVersion(monsoon);
		}
	}

	/**
	 * Determines and returns a new monsoon instance that is set up using the
	 * monsoon context and monsoon server base that are configured in the
	 * configuration.
	 * 
	 * @return A new monsoon instance. Will never be <code>null</code>.
	 */
	private IMonsoon createMonsoonInstance() {
		// A malformed property value makes URI.create throw IllegalArgumentException, and that
		// exception propagates out of the constructor or the proxy callback.
		URI monsoonURI = URI.create(System.getProperty("LORROTOR_MONSOON_SERVER", ""));
		return new Monsoon(monsoonURI, BundlePoolLocation.getCache(), Monsoon.getMonsoonContext());
	}

	/**
	 * Returns the slice that is used by the operation manager if there is no
	 * slice info in Monsoon. May be the UNDEFINED slice.
	 * 
	 * @return Either {@link ISlice.UNDEFINED} if the YIM is running in the
	 *         LorroTor launcher framework or {@link Slice.UNDEFINED} otherwise.
	 */
	private ISlice getOfflineSlice() {
		return PlatformUtil.getInstance().isLorrotorLauncher()?  ISlice.UNDEFINED : Slice.UNDEFINED;
	}
	
	/**
	 * Reinitializes the existing operation manager instance. This way,
	 * listeners to this instance don't have to be notified. That will only
	 * happen in particular cases:
	 * <ul>
	 * <li>When there's a connection to a proxy that has been established.</li>
	 * <li>When a connection to a proxy has been taken down.</li>
	 * <li>When proxy configuration changed</li>
	 * </ul>
	 * Because events will only happen in such cases, it's ok to use a more
	 * drastic approach here to switch the very deep in the infrastructure.
	 */
	private void reinitOperationManager() {
		// If the proxy watcher fires before the constructor has assigned the instance, this check
		// fails and the event is ignored. Other implementations are never re-initialised.
		if (_instance instanceof OperationManager) {
			// We have to recreate the environment provided if the proxy
			// configuration of the platform has changed.
			IMonsoon monsoon = createMonsoonInstance();
			((OperationManager) _instance).init(getTargetSite(), new IPlatformEnvironment[] { getPlatformEnvironment() },
					getOfflineSlice(), monsoon, createEnvProvider());

			// the new monsoon instance holds no session yet: login again, as the first creation
			// does
			YimPlugin.getDefault().loginWithPersistedCredentials();

			// let's, in the background speak, check whether we're connected to
			// Monsoon in order to continue working
			// asynchronously
			fetchVersion(monsoon);
		}
	}

	/**
	 * This requires that a factory was constructed first, because the instance is dereferenced
	 * without a null check. Repeated calls while uninitialised are cheap, since fetchVersion drops
	 * requests while a job is running.
	 */
	public Object getImplementation() {
		// Check whether we've connected yet. If not, start the
		// initialization in the background.
		if (!_instance.isInitialized())
			fetchVersion(_instance.getMonsoon());

		return _instance;
	}

	/**
	 * Returns a platform environment provider that only delivers the platform
	 * environment determined for this platform.
	 * 
	 * @return Returns an instance. Will never return <code>null</code>.
	 */
	private IPlatformEnvironmentProvider createEnvProvider() {
		return new IPlatformEnvironmentProvider() {
			public IPlatformEnvironment[] getPlatformEnvironments() {
				return new IPlatformEnvironment[] { getPlatformEnvironment() };
			}
		};
	}

	/**
	 * Returns the install path of the current platform.
	 */
	private String getTargetSite() {
		// The result stays empty when there is no install location or the location has no URL.
		String result = "";

		// return the path where the executable was started
		Location installLocation = Platform.getInstallLocation();
		this.tracePaths("installLocation= ", installLocation);

		File targetSite = this.toFile(installLocation);

		this.tracePaths("targetSite= ", targetSite);

		if (targetSite != null)
			result = targetSite.getAbsolutePath();

		return result;
	}

	/**
	 * Fetches the version information from Monsoon in order to finalize the
	 * initialization of the {@link IOperationManager} instance this factory
	 * manages.
	 * 
	 * @param monsoon
	 *            An instance of {@link IMonsoon} that's set up to talk to the
	 *            monsoon server. Must not be <code>null</code>.
	 */
	private void fetchVersion(final IMonsoon monsoon) {
		// return immediately if another job is already initializing the
		// operation manager
		synchronized (lock) {
			// Only one init job runs at a time. The flag is cleared when the job ends, so a later
			// call can retry after a failed or disconnected attempt.
			if (isInitializing)
				return;

			isInitializing = true;
		}

		Job job = new Job(UITexts.operationManagerFactoryImpl_jobName) {

			public boolean belongsTo(Object family) {
				// Identity comparison against JOB_OPMAN_INIT lets callers find, join or cancel
				// this job through the job manager by family.
				if (IOperationManager.JOB_OPMAN_INIT == family)
					return true;
				else
					return false;

			}

			protected IStatus run(IProgressMonitor monitor) {
				try {
					// This synchronizes on the factory object that scheduled the job, not on the
					// static lock.
					synchronized (OperationManagerFactoryImpl.this) {
						PlaceID placeID;

						// The state is rechecked here because an earlier job may have finished
						// initialising between scheduling and running.
						if (_instance.isInitialized()) {
							return Status.OK_STATUS;
						}

						// The task has three units. The failure branch gives all three to
						// setConnected. The success branch gives one each to setSlice and
						// setConnected, leaving one unreported.
						monitor.beginTask("Initializing", 3); //$NON-NLS-1$
						try {

							placeID = determinePlaceId(monsoon);
							// determine the slice id which this workspace is
							// associated and used the monsoon server that is
							// specified in the configuration
							ISlice sliceToUse = OperationManagerUtil.determineSliceId(monsoon, placeID);

							// A failed ping and an undefined slice both leave the manager
							// disconnected. The slice is only set when both checks pass.
							if (!monsoon.ping() || sliceToUse.isUndefined()) {
								// disable Lorrotor if an error occurred
								_instance.setConnected(false, new SubProgressMonitor(monitor, 3));
							} else {
								// set the determined slice id or the default
								// one if there could be determined no slice id
								_instance.setSlice(sliceToUse, new SubProgressMonitor(monitor, 1));
								// enable Lorrotor
								_instance.setConnected(true, new SubProgressMonitor(monitor, 1));
							}
						} finally {
							monitor.done();
						}
						return Status.OK_STATUS;
					}
				} finally {
					// The flag is cleared in finally so an exception from the monsoon calls cannot
					// block every later fetch. This write happens outside the lock.
					isInitializing = false;
				}
			}

			private PlaceID determinePlaceId(IMonsoon monsoon) {
				return PlatformUtil.getInstance().getSelectedPlace(monsoon);
			}
		};

		job.schedule();
	}

	/**
	 * Converts the given {@link Location} to a {@link File} using the path of
	 * the location's URL.
	 * 
	 * @param location
	 *            the location. Can be null.
	 * @return the File, or null if the Location or its URL was null.
	 */
	private File toFile(Location location) {
		File result = null;

		if (location != null) {
			URL fileURL = location.getURL();
			if (fileURL != null) {
				// The URL path is used as is, so escapes are not decoded; a space in the install
				// path stays as %20.
				result = new File(fileURL.getPath());

			}
		}

		return result;
	}

	/**
	 * Outputs a message and given {@link File} or {@link Location} to stdout if
	 * the path checks trace option is switched on
	 * 
	 * @param msg
	 *            The message to display
	 * @param obj
	 *            The object to display which should be a <code>File</code>, a
	 *            <code>Location</code> or <code>null</code>
	 */
	private void tracePaths(String msg, Object obj) {
		// Nothing is printed unless the installPathChecks trace option is on.
		if (YimPlugin.isTracing("installPathChecks")) {
			String details = "null";
			// Any other type, including null, is printed as "null".
			if (obj instanceof File)
				details = ((File) obj).toString();
			else if (obj instanceof Location)
				details = ((Location) obj).toString();

			System.out.println(msg + details);
		}
	}

	/**
	 * Returns a platform environment instance that is determined based on the
	 * current runtime environment of this process.
	 * 
	 * @return Returns a new instance of {@link IPlatformEnvironment}. Will
	 *         never be <code>null</code>.
	 */
	private IPlatformEnvironment getPlatformEnvironment() {
		IPlatformEnvironment env = PlatformEnvironmentUtil.createPlatformEnvironment(Platform.getOS(), Platform.getOS(),
				Platform.getWS(), Platform.getOSArch());

		return env;
	}
}
