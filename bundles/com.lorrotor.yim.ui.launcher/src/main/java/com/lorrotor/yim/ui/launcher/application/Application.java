/*
 * Supplies the YIM-specific steps for the generic launcher application: choosing a server, logging
 * in, licensing, finding a workspace, running the provisioning dialog, starting the workbench and
 * asking whether to self-update the launcher. It also keeps a "managed" directory under the bundle
 * pool that holds one ".lorrotor" file per managed profile plus a "profiles" file with the id of
 * the last started one. Managed profiles are read from the server when it answers a ping and from
 * that directory otherwise, and offline launches look up their local profile there by id. The
 * constructor publishes each new instance through a static field so other code can reach it via
 * getApplication.
 */
package com.lorrotor.yim.ui.launcher.application;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.client.common.util.BundlePoolLocation;
import com.lorrotor.client.common.util.IResourceChangeChecker;
import com.lorrotor.client.common.util.ResourceChangeChecker;
import com.lorrotor.launcher.LauncherApplication;
import com.lorrotor.launcher.LauncherException;
import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.launcher.ui.IErrorReporter;
import com.lorrotor.launcher.ui.ILicenseHandler;
import com.lorrotor.launcher.ui.LocalProfileHelper;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.MonsoonResult;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.services.ILoginStatus;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.AuthenticatingAction;
import com.lorrotor.yim.ui.base.savebuttons.ProfileSaver;
import com.lorrotor.yim.ui.launcher.internal.LauncherDialog;
import com.lorrotor.yim.ui.launcher.internal.LauncherUpdateDialog;
import com.lorrotor.yim.ui.launcher.internal.LocalProfileWizardHelper;
import com.lorrotor.yim.ui.launcher.internal.YimLicenseHandler;
import com.lorrotor.yim.ui.rcp.dialogs.ExpireDialog;
import com.lorrotor.yim.ui.rcp.dialogs.IUpdateDialogInfo;
import com.lorrotor.yim.ui.rcp.dialogs.LauncherUpdateDialogController;
import com.lorrotor.yim.ui.rcp.dialogs.LauncherUpdateDialogInfo;
import com.lorrotor.yim.ui.rcp.internal.application.ApplicationWorkbenchAdvisor;
import com.lorrotor.yim.ui.rcp.internal.application.NeedsLogin;
import com.lorrotor.yim.ui.rcp.internal.application.OpenProfileWorkbenchAction;
import com.lorrotor.yim.ui.rcp.util.WorkspaceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Application extends LauncherApplication {
	
	/**
	 * Last constructed instance, set in the constructor and null until one exists.
	 */
	private static Application instance;
	
	public Application() {
		Application.instance = this;
	}
	
	public static Application getApplication() {
		return instance;
	}
	
	// methods overridden for YIMs default behaviour
	
	protected String selectMonsoonServer() {
		Shell shell = getShell(Display.getDefault());
			
		MonsoonSelectionDialog dialog = new MonsoonSelectionDialog(shell, "Select your Lorrotor server", shell.getImage(), 
				"Select the Lorrotor server you would like to use.", MessageDialog.WARNING, new String[] {"Ok", "Cancel"}, 0);
		int open = dialog.open(); 
		// Any other dialog result, such as Cancel or closing the window, gives null, so callers
		// must handle the case where no server was chosen.
		if (open == Window.OK) {				
			return dialog.getMonsoonServer();
		} else {
			return null;
		}
	}

	
	protected boolean handleCheckUserLogin(ILorrotorConfiguration config, ILocalProfile localProfile) {
		// Runs first so that stored credentials can authenticate the session before the check
		// below; if they fail, they are deleted after an error dialog.
		loginWithPersistedCredentials();
		
		boolean isAuthenticated = LorrotorLauncher.getDefault().getMonsoon().isAuthenticated();
		// A login prompt appears only when login is required for this configuration and profile
		// and the session is still unauthenticated; in every other case the method returns true.
		if (NeedsLogin.needsLogin(config, localProfile) && !isAuthenticated) {
			Shell shell = createShell();
			try {
				LoginAction loginAction = new LoginAction(shell);
				loginAction.run();
				// The flag is set only when the base action calls runWithLoggedInUser, so a
				// cancelled or failed login returns false.
				return loginAction.isLoggedIn();
			} finally {
				// The temporary shell is disposed even when the login action throws.
				disposeShell(shell);
			}
		}

		return true;	
	}
	
	protected com.lorrotor.launcher.ui.ILicenseHandler handleGetLicenseHandler() {
		return new YimLicenseHandler();
	}
	
	protected com.lorrotor.launcher.ui.LocalProfileHelper handleGetWizardHelper(IProvisioningAgent agent, ILocalProfile localProfile, IMonsoon monsoon, List<String> vmArguments, ISlice enabledSlice) {
		return new LocalProfileWizardHelper(agent, localProfile, monsoon, vmArguments, enabledSlice);
	}
	
	protected File handleGetWorkspace(ILocalProfile localProfile) {
		return WorkspaceUtil.getPotentialWorkspace(localProfile);
	}
	
	// Returns the managed profiles from the server, or the locally stored ones when offline.
	public ILorrotorProfile[] getManagedProfiles( IMonsoon monsoon ) throws OfflineException {
		Collection<ILorrotorProfile> profiles = new ArrayList<ILorrotorProfile>();
		
		try {
			// A failed ping throws OfflineException inside this same try, which sends control to
			// the catch below and the locally stored profiles.
			if (!monsoon.ping()) {			
				throw new OfflineException();
			}
			
			ILorrotorConfiguration configuration = monsoon.getConfiguration();
			List<String> managedProfileIds = configuration.getManagedProfileIds();
			for (String managedProfileID : managedProfileIds) {
				try {
					// Each id is looked up in the user data database; ids that are not found are
					// skipped without logging, and MonsoonException is logged per id so one bad
					// profile does not stop the others.
					MonsoonResult<ILorrotorProfile> document = monsoon.findDocument( ILorrotorProfile.class, managedProfileID, Monsoon.StandardDB.USERDATA.getMonsoonDatabase() );
					if( document.found() ) {
						profiles.add(document.getResult());
					}
				} catch (MonsoonException e) {
					LorrotorLauncher.log( e.getMessage(), e);
				}
			}
			
		} catch (OfflineException e) {
			
			//Offline mode. Load locally stored managed profiles.
			profiles.addAll(getLocallyManagedProfiles(monsoon));
		}
		
		// Online, the array keeps the order of the configured managed ids; offline, it keeps the
		// order in which the directory listing returned the files.
		return profiles.toArray( new ILorrotorProfile[profiles.size()]);
	}
	
	private Collection<ILorrotorProfile> getLocallyManagedProfiles( IMonsoon monsoon ) {		
		Collection<ILorrotorProfile> result = new ArrayList<ILorrotorProfile>();
		
		File bundlePool = BundlePoolLocation.getBundlePool();
		File managedProfiles = new File(bundlePool, "managed"); //$NON-NLS-1$
		
		if (managedProfiles.exists()) {
			File[] list = managedProfiles.listFiles();
			for (File file: list) {
				// The ".lorrotor" suffix filter leaves out the "profiles" file that lives in the
				// same directory.
				if (file.exists() && file.isFile() && file.getName().endsWith(".lorrotor")) { //$NON-NLS-1$
					try {
						ILocalProfile profile = LocalProfileFactory.read(file, monsoon);							
						// Only the server-side profile inside each local file is returned, not the
						// local wrapper.
						result.add(profile.getLorrotorProfile());
					} catch (UnreadableProfileException uProfEx) {
						// unreadable profiles are skipped
					}
				}
			}
		}
		return result;
	}
	
	public boolean launchOffLine(ILorrotorProfile lorrotorProfile, IMonsoon monsoon) {

		// Matching is by profile id, so this fails when no readable local copy of the profile
		// exists.
		ILocalProfile localProfile = findManagedProfile( lorrotorProfile, monsoon); 
		
		if( localProfile == null) {
			return false;
		}
		
		// Splash version and install presence are both derived from the found local profile before
		// launching from the existing installation.
		String splashVersion = getSplashVersion(localProfile);
		boolean installExists = installExists(localProfile);
		launchExistingInstallationOffline(localProfile, installExists, false, splashVersion);
		return true;
	}	
	public IErrorReporter getErrorReporter() {
		// Returns the error reporter held statically by the base launcher class.
		return LauncherApplication.errorReporter;
	}
	
	/**
	 * The first readable ".lorrotor" file whose profile id matches wins; null when the directory is
	 * missing or nothing matches.
	 */
	private ILocalProfile findManagedProfile( ILorrotorProfile lorrotorProfile, IMonsoon monsoon ) {
		File bundlePool = BundlePoolLocation.getBundlePool();
		File managedProfiles = new File(bundlePool, "managed"); //$NON-NLS-1$
		
		if (managedProfiles.exists()) {
			File[] list = managedProfiles.listFiles();
			for (File file: list) {
				if (file.exists() && file.isFile() && file.getName().endsWith(".lorrotor")) { //$NON-NLS-1$
					// check if this profile exists  
					try {
						ILocalProfile profile = LocalProfileFactory.read(file, monsoon);
						// Comparison is by id, not by file name, even though file names are
						// derived from profile names.
						if( profile.getLorrotorProfile().getId().equals(lorrotorProfile.getId())) {
							return profile;
						}
					} catch (UnreadableProfileException uProfEx) {
						// unreadable profiles are skipped
					}
				}
			}
		}
		return null;
	}
	
	public String getLastStartedManagedProfile() {
		// Reads the first line of managed/profiles; e.g. a file holding "abc123" gives "abc123". A
		// missing directory, a missing file or a read error gives "", and an empty file gives
		// null, because readLine returns null at end of stream.
		File bundlePool = BundlePoolLocation.getBundlePool();
		File managedProfiles = new File(bundlePool, "managed"); //$NON-NLS-1$
		
		if (managedProfiles.exists()) {
			File dummyFile = new File(managedProfiles, "profiles");  //$NON-NLS-1$					
				
			if(dummyFile.exists() ) {	
				FileReader reader = null;
				try {
					reader = new FileReader(dummyFile);
					BufferedReader bReader = new BufferedReader(reader);
					String lastProfileId = bReader.readLine();
					return lastProfileId;
				} catch (FileNotFoundException exc) {
					return ""; //$NON-NLS-1$
				} catch (IOException iExc) {
					return ""; //$NON-NLS-1$
				} finally {
					// Closing the FileReader in finally also releases the BufferedReader wrapped
					// around it; errors during close are ignored.
					if( reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				return ""; //$NON-NLS-1$
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	public void setLastStartedManagedProfile(String profileID) {
		File bundlePool = BundlePoolLocation.getBundlePool();
		File managedProfiles = new File(bundlePool, "managed"); //$NON-NLS-1$
		
		// Writes only when the directory and the "profiles" file already exist;
		// getLocalProfileStore is what creates them.
		if (managedProfiles.exists()) {
			File dummyFile = new File(managedProfiles, "profiles");  //$NON-NLS-1$					
				
			if(dummyFile.exists() ) {	
				FileWriter writer = null;
				try {
					// FileWriter truncates the file, so it holds just the latest id with no
					// newline, which the reader above returns as the whole first line.
					writer = new FileWriter(dummyFile);
					writer.write(profileID);
				} catch (IOException iExc) {
					// do nothing
				} finally {
					if( writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
	
	private String createFileName(String profileName) {
		// Spaces and slashes become hyphens, e.g. "Team Java/Web" becomes "Team-Java-Web". Names
		// that differ only in those characters therefore map to the same file.
		profileName = profileName.replace(' ', '-');
		profileName = profileName.replace('/', '-');		
		return profileName;
	}
	// Returns the local profile store directory, creating it and its "profiles" file if missing.
	public File getLocalProfileStore() throws IOException{
		// mkdir creates only the last directory level and its result is not checked; createNewFile
		// may throw IOException, which goes to the caller.
		File bundlePool = BundlePoolLocation.getBundlePool();
		File managedProfiles = new File(bundlePool, "managed"); //$NON-NLS-1$
		if (!managedProfiles.exists()){
			managedProfiles.mkdir();
		}
		
		File dummyFile = new File(managedProfiles, "profiles");  //$NON-NLS-1$
		if(!dummyFile.exists() ) {		
			dummyFile.createNewFile();
		}		
		
		return managedProfiles;		
	}

	// Reuses an existing local profile file unless overwrite is set; otherwise a new local profile is written.
	public ILocalProfile createLocalCopy( ILorrotorProfile lorrotorProfile, IMonsoon monsoon, Shell parent, boolean overwrite ) throws IOException {
		// E.g. profile name "My Profile" gives "My-Profile.lorrotor" in the managed store.
		String fileName = createFileName(lorrotorProfile.getName())+".lorrotor";
		
		File localProfileStore = getLocalProfileStore();
		
		File file = new File(localProfileStore, fileName);
		ILocalProfile profile = null;
		
		if(file.exists()) {
			if( overwrite) {
				// With overwrite, the old file is deleted and profile stays null, so a fresh copy
				// is written below.
				file.delete();
			} else {
				try {
					// Without overwrite, an existing readable file is reused as is and nothing is
					// written.
					profile =  LocalProfileFactory.read(file, monsoon);
				} catch (UnreadableProfileException uProfEx) {
					// an unreadable file is replaced below
				}
			}
		}
		if( profile == null) {
			profile = new LocalProfile(lorrotorProfile);
			// The local copy is written through ProfileSaver; if it reports the file as not saved,
			// the caller gets an IOException instead of a profile without a file on disk.
			if (!ProfileSaver.get().replaceLocal(file, lorrotorProfile, false, parent, file.getAbsolutePath()).wasSaved()) {
				throw new IOException("Could not write " + file.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		// Both branches end with the profile bound to the file in the managed store.
		profile.setFile(file);
		return profile;
	}
	
	public ILocalProfile getLocalProfile( ILorrotorProfile lorrotorProfile, IMonsoon monsoon) throws UnreadableProfileException {
		// Builds a linked local profile from the profile's team and id; the NullProgressMonitor
		// means no progress is shown.
		ILocalProfile profile = LocalProfileFactory.createLink(lorrotorProfile.getTeam(), 
				 lorrotorProfile.getId(), monsoon, new NullProgressMonitor());
		return profile;	
	}
	
	// protected helper methods
	
	protected Integer handleLaunchYim(Display display) {
		ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor(LorrotorLauncher.getShellImages(display));
		// The display can already be disposed by this point; in that case the workbench is not
		// started and a normal exit is reported.
		if (display.isDisposed()) {
			return IApplication.EXIT_OK;
		}
		
		int returnCode = PlatformUI.createAndRunWorkbench(display, advisor);
		// Only a workbench restart request maps to EXIT_RESTART; every other return code becomes
		// EXIT_OK.
		if (returnCode == PlatformUI.RETURN_RESTART) {
			return IApplication.EXIT_RESTART;
		}
		return IApplication.EXIT_OK;
	}

	protected void handleOpenProfilePostLaunch(File file) {
		try {
			// If the workbench is not running, the request is dropped without logging;
			// getWorkbench can still throw IllegalStateException, which is logged below.
			if (PlatformUI.isWorkbenchRunning()) {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					OpenProfileWorkbenchAction action = new OpenProfileWorkbenchAction(window);
					action.openFileInEclipseInstallationView(file);
				} else {
					LorrotorLauncher.log("Could not open file '" + file.getAbsolutePath() +"'. Workbench window not (yet) available");
				}
			}
			
		} catch (IllegalStateException caught) {
			LorrotorLauncher.log("Could not open file '" + file.getAbsolutePath() +"'. Workbench not (yet) available", caught);
			
		}
	}
	
	/**
	 * Shared with the anonymous exception handler below, which writes it while the dialog runs.
	 */
	private int returnStatus= EXIT_OK;
	protected Integer handleProvisionAndLaunch(LocalProfileHelper helper, Shell shell, File workspace) {
		// The cast requires the helper to be a LocalProfileWizardHelper, which is what
		// handleGetWizardHelper creates.
		final LauncherDialog dialog= new LauncherDialog(shell, (LocalProfileWizardHelper) helper, workspace);
		// Reset on each call because the field keeps the previous run's status.
		returnStatus = EXIT_OK;
		// The handler is set statically on LauncherDialog, so it replaces any earlier one. A
		// LauncherException maps to INSTALLATION_FAILED and any other throwable to
		// UNKNOWN_EXCEPTION; the dialog is then closed.
		LauncherDialog.setExceptionHandler(new Window.IExceptionHandler() {
			@Override
			public void handleException(Throwable t) {
				if (t instanceof LauncherException) {
					returnStatus = INSTALLATION_FAILED;
				} else {
					returnStatus = UNKNOWN_EXCEPTION;
				}
				dialog.close();
			}
		});
		dialog.open();
		// Stays EXIT_OK unless the exception handler ran.
		return returnStatus;
	}
	
	protected boolean handleHasSelfUpdatePending( IResourceChangeChecker changeChecker )
	{
		return LauncherUpdateDialogController.hasSelfUpdatePending(changeChecker);
	}
	
	protected boolean handleRequestPermissionToUpdate(URI launcherRepo, IProvisioningAgent agent, IProfile profile, File cacheFile ) {
		// The pipe query first selects units with the launcher product id and then keeps only the
		// latest, so the first result is the installed version.
		IQueryResult<IInstallableUnit> iusQuery = profile.query(
				QueryUtil.createPipeQuery(  
						QueryUtil.createIUQuery("com.lorrotor.launcher.product" ), //$NON-NLS-1$
						QueryUtil.createLatestIUQuery()
						), 
				new NullProgressMonitor() );
		
		if (iusQuery.isEmpty()) {
			//No installationdetails found in profile
			return false;		
		}
		
		IInstallableUnit entry = iusQuery.iterator().next();
		Version current = entry.getVersion();
		
		
		IMetadataRepository launcherMetadataRepository = null;
		try {
			// The update site is loaded through the agent's metadata repository manager; load
			// failures or cancellation end the check without an update.
			launcherMetadataRepository = ((IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME)).loadRepository(launcherRepo, new NullProgressMonitor());
		} catch (ProvisionException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			//We cannot load the update site, give up
			return false;
		} catch (OperationCanceledException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			//We cannot load the update site, give up
			return false;						
		}
		
		
		iusQuery = launcherMetadataRepository.query(
				QueryUtil.createPipeQuery(  
						QueryUtil.createIUQuery("com.lorrotor.launcher.product" ), //$NON-NLS-1$
						QueryUtil.createLatestIUQuery()
						), 
				new NullProgressMonitor() );
		
		if (iusQuery.isEmpty()) {
			//No launcher product found on the update site, give up
			return false;		
		}
		
		entry = iusQuery.iterator().next();
		Version latest = entry.getVersion();
		// Only a strictly newer version continues; e.g. installed 2.1.0 and site 2.1.0 gives
		// compareTo 0 and returns false.
		if (latest.compareTo(current) <= 0) {
			return false;
		}
		
		// The description comes from the launcher feature group and stays "" if that group is not
		// on the site.
		iusQuery = launcherMetadataRepository.query(
				QueryUtil.createPipeQuery(  
						QueryUtil.createIUQuery("com.lorrotor.launcher.feature.feature.group" ), //$NON-NLS-1$
						QueryUtil.createLatestIUQuery()
						), 
				new NullProgressMonitor() );
		
		String updateDescription = ""; //$NON-NLS-1$
		if (!iusQuery.isEmpty()) {
			entry = iusQuery.iterator().next();
			updateDescription = entry.getProperty("org.eclipse.equinox.p2.description", null);
		}
		
		// If the cache file cannot be accessed, changeChecker stays null and is still passed to
		// the skip check and the controller.
		IResourceChangeChecker changeChecker = null;
		try {
			changeChecker = ResourceChangeChecker.getInstance( cacheFile );			
		} catch (IOException e) {
			LorrotorLauncher.log("Could not access the Launcher cache file", e);
		}
		
		// Skipping is keyed on the latest version string, so a newer release is offered again even
		// after an earlier one was skipped.
		if(LauncherUpdateDialogController.skipSelfUpdate(changeChecker, latest.toString())) {
			LorrotorLauncher.log("This self update was previously requested to be skipped");
			return false;
		}
		
		IUpdateDialogInfo dialogInfo = new LauncherUpdateDialogInfo(current.toString(),
				latest.toString(), updateDescription);
		
		LauncherUpdateDialog dlg = new LauncherUpdateDialog(getShell(Display.getDefault()),
				 dialogInfo);
		
		// The dialog's return code goes to the controller, which decides whether the update is
		// aborted.
		int retCode = dlg.open();
		LauncherUpdateDialogController selfUpdateControl = new LauncherUpdateDialogController(
				changeChecker, retCode, dialogInfo );
		
		if( selfUpdateControl.abortUpdate() ) {
			//The update is aborted. Save the launcher cache and abort now...
			saveLauncherCache();
			return false;
		} else {
			return true;
		}
	}

	private Shell createShell() {
		Display display = Display.getDefault();
		// The modal, titled shell is never opened here; it serves only as a parent for the login
		// and message dialogs and must be released with disposeShell.
		Shell shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.DIALOG_TRIM | SWT.MIN | SWT.RESIZE | SWT.APPLICATION_MODAL);
		return shell;
	}

	private void disposeShell(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	private void loginWithPersistedCredentials() {
		LorrotorCredentialsPersistence persistence = new LorrotorCredentialsPersistence();
		// Without persisted credentials nothing is tried, and the later check decides whether a
		// login prompt is needed.
		if (persistence.exists()) {
			checkPersistedCredentialsAreValid(persistence);
		}
	}
	
	private void checkPersistedCredentialsAreValid(LorrotorCredentialsPersistence persistence) {
		// On failure the user sees the reason, and the stored credentials are deleted so later
		// starts do not try them again.
		ILoginStatus loginStatus = YimPlugin.getLoginManager().login(persistence.getCredentials(), new NullProgressMonitor());
		if (!loginStatus.loginSucceeded()) {
			Shell shell = createShell();
			try {
				MessageDialog.openError(shell, "Lorrotor 5 Launcher", "Could not log in with the stored credentials.\nReason: " + loginStatus.getMessage());
				persistence.delete();
			} finally {
				disposeShell(shell);
			}
		}		
	}
	
	/**
	 * Shows the expiry dialog with the current user, remaining days and configuration on a
	 * temporary shell.
	 */
	private void showExpireDialog(IMonsoon monsoon, int remainingDays) {
		try {
			Shell shell = createShell();
			try {
				ExpireDialog dialog = new ExpireDialog(shell, monsoon.getUser(), remainingDays, monsoon.getConfiguration());
				dialog.open();
			} finally {
				disposeShell(shell);
			}
		} catch (OfflineException caught) {
			// this code cannot be reached
			throw new IllegalStateException("Code cannot be reached", caught);
		}
	}
	
	/**
	 * Authenticating action whose only job is to record whether the base action reached a
	 * logged-in user.
	 */
	private final class LoginAction extends AuthenticatingAction {
		
		private boolean loggedIn = false;
	
		private LoginAction(Shell shell) {
			super(YimPlugin.getLoginManager(), shell);
		}
		
		@Override
		protected void runWithLoggedInUser(User user) {
			// Called by the base action only after a successful login, so loggedIn stays false
			// after a cancel or failure.
			this.loggedIn = true;
		}
		
		public boolean isLoggedIn() {
			return loggedIn;
		}
	}
	
}
