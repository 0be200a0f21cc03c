package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.OperationType;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.components.MediumSelectorInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Internally used to store data (model) that is used in the user interface to 
 * display information and/or allow the user to change the information.
 * <p>
 * It is used to create the preferences that are required for 
 * a given installation scheme.
 * <p>
 * Default install settings are as follows: 
 * <li>+ the install mode is {@link #PLATFORM_INSTALL}.</li>
 * <li>+ the {@link #getInstallPath()} method returns the value of the 
 * TARGET_SITE preference.</li>
 * <p>
 */
public final class InstallWizardInfo {

	/**
	 * Possible value for {@link #installMode}, indicating that the user has 
	 * requested a platform installation from an existing medium.
	 */
	final static int PLATFORM_INSTALL = 1;
	
	/**
	 * Possible value for {@link #installMode}, indicating that the user has 
	 * requested a profile extension installation from an existing medium.
	 */
	final static int EXTEND_INSTALL = 2;
	
	/**
	 * The following validator performs initial and install time checks on this 
	 * info object.
	 */
	private final IInstallWizardValidator validator;
	
	/**
	 * The installation mode.
	 */
	private int installMode = PLATFORM_INSTALL;

	/**
	 * A flag indicating, whether the platform is supposed to be supplied by the 
	 * installation.
	 */
	private boolean updatePlatform;
	
	/**
	 * The target site.
	 */
	private String installPath = getPref("TARGET_SITE");

	/**
	 * The collection of selected scenarios.
	 * <p>
	 * It is possible for this collection to be empty, even if 
	 * {@link #installMode} is set to {@link #EXTEND_INSTALL}. It is not checked. 
	 */
	private final Set scenarios = new HashSet();
	
	/**
	 * Creates a new info which initializes its path from the plugin preferences.
	 * <p> 
	 * @param validator
	 */
	public InstallWizardInfo(final IInstallWizardValidator validator) {
		// The validator is not checked for null, and every status and canInstallPlatform call
		// delegates to it.
		this.validator = validator;
	}

	/**
	 * Indicates, whether it is possible to install the platform according to 
	 * the current state.
	 * <p>
	 * @return <code>true</code> if the platform may be installed.  
	 */
	public boolean canInstallPlatform() {
		return validator.canInstallPlatform(this);
	}
	
	/**
	 * Indicates, whether the prerequisites of the current install mode are met.
	 * <p>
	 * @return the validation status.
	 */
	public IStatus hasInstallPrerequisites() {
		return validator.hasInstallPrerequisites(this);
	}
	
	/**
	 * Indicates, whether a usable medium is available at 
	 * {@link MediumSelectorInfo#getMedium()}.
	 * <p>
	 * @return the validation status of the medium.
	 */
	public IStatus hasGoodMedium() {
		return validator.hasGoodMedium(this);
	}
	
	/**
	 * @return Returns the MediumSelectorInfo.
	 */
	public MediumSelectorInfo getMediumSelectorInfo() {
		// A new MediumSelectorInfo is returned on every call; this object holds no medium state of
		// its own.
		return new MediumSelectorInfo();
	}
	
	/**
	 * Adds a scenario to this info. If two scenarios {@link Object#equals(Object)} 
	 * equal, only the first, i.e. the one that <b>was</b> contained, is stored.
	 * <p>
	 * @param scenario the scenario.
	 */
	public void addScenario(final IScenario scenario)  {
		// Null is rejected. An equal scenario already in the HashSet is kept and the new one
		// dropped.
		if (scenario == null)
			throw new IllegalArgumentException();
		
		scenarios.add(scenario);
	}
	
	/**
	 * Removes the given scenario.
	 * <p>
	 * @param scenario the scenario
	 */
	public void removeScenario(final IScenario scenario) {
		// Removing a scenario that is not present does nothing.
		scenarios.remove(scenario);
	}
	
	/**
	 * Returns the scenario array.
	 * <p>
	 * @return Returns a non <code>null</code> array of scenarios.
	 */
	public IScenario[] getScenarios() {
		// Order follows HashSet iteration and is unspecified. An empty set gives an empty array.
		final IScenario[] array = new IScenario[scenarios.size()];
		return (IScenario[]) scenarios.toArray(array);
	}

	/**
	 * Indicates, whether the current target site is 'good'. Good means, that 
	 * it may be used for installation in the current install mode.
	 * <p>
	 * @return the validation status of {@link #getInstallPath()}.
	 */
	public IStatus hasGoodPath() {
		return validator.hasGoodPath(this);
	}
	
	/**
	 * Returns the installation mode.
	 * <p>
	 * @return {@link #PLATFORM_INSTALL} or {@link #EXTEND_INSTALL}.
	 */
	public int getInstallMode() {
		return installMode;
	}

	/**
	 * Indicates, whether the installation mode is the given mode.
	 * <p>
	 * @return <code>true</code> if the {@link #getInstallMode()} is the given mode.
	 */
	public boolean isInstallMode(int mode) {
		if (installMode == mode)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the installation path.
	 * <p>
	 * @return the installation path. This may be any value, i.e. it does not 
	 * have to be a valid path (see also {@link #hasGoodPath()} - 
	 * may be an empty string.
	 */
	public String getInstallPath() {
		return installPath;
	}

	/**
	 * Returns a flag indicating, whether the platform is supposed to be supplied by the 
	 * installation.
	 * <p>
	 * @return <code>true</code> if platform will be supplied.
	 */
	public boolean updatePlatform() {
		return updatePlatform;
	}

	/**
	 * Sets the {@link InstallWizardInfo#installMode} property to the given 
	 * mode.
	 * <p>
	 * @param mode either {@link #PLATFORM_INSTALL} or {@link #EXTEND_INSTALL}.
	 */
	public void setInstallMode(final int mode) {
		// The range check runs before assignment, so an invalid mode leaves the current mode
		// unchanged.
		checkInstallMode(mode);
		
		this.installMode = mode;
	}
	
	/**
	 * Sets the {@link #installPath} property to the given path.
	 * <p>
	 * @param path the path to use. This may be any value, i.e. it does not 
	 * have to be a valid path (see also {@link #hasGoodPath()}).
	 */
	public void setInstallPath(final String path) {
		this.installPath = path;
	}
	
	/**
	 * Sets the updatePlatform property to the given properties value.
	 * <p>
	 * @param updatePlatform <code>true</code> for platform update.
	 */
	public void setUpdatePlatform(final boolean updatePlatform) {
		this.updatePlatform = updatePlatform;
	}
	
	/**
	 * Writes the install info to the appropriate preference keys.
	 * <p>
	 * @param parentShell the shell to use to open dialog features
	 */
	void writePrefs(final Shell parentShell) {
		// Two work units: operation type writes, then the target site. In EXTEND_INSTALL only the
		// target site is written.
		final IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				monitor.beginTask(UITexts.installWizardInfo_readingInformation, 2);
				final OperationManager oma = OperationManager.getInstance();

				// Install operation: update medium op.
				if (isInstallMode(PLATFORM_INSTALL))
					OperationType.write(OperationType.PLATFORM);
				monitor.worked(1);

				oma.setTargetSite(getInstallPath());

				// Add operation.
				if (isInstallMode(PLATFORM_INSTALL))
					OperationType.write(OperationType.ADD_MORE); 
				monitor.worked(1);
				monitor.done();
			}
		};

		try {
			// busyCursorWhile blocks until the runnable ends. Any exception, including
			// InvocationTargetException and InterruptedException, ends up in the catch.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(op);
		} catch (final Exception ex) {

			String nullMessage;
			// The wrapped cause's message is preferred for InvocationTargetException.
			// String.valueOf turns a null message into the text "null".
			if (ex instanceof InvocationTargetException && ex.getCause() != null) {
				nullMessage = ex.getCause().getMessage();
			} else {
				nullMessage = ex.getMessage();
			}
			MessageDialog.openError(parentShell, UITexts.installWizardInfo_problemOccured, String.valueOf(nullMessage));
			YIMUI.log("Problem persisting install wizard info.", ex);
		}

	}
	
	/**
	 * Throws an {@link IllegalArgumentException} according to the following 
	 * list: <br>
	 * <li>+ mode is not within range <code>[1, {@link #EXTEND_INSTALL}]</code></li>
	 * <p>
	 * @param mode
	 */
	private void checkInstallMode(int mode) {
		// Accepts only 1 to 2; for example, mode 3 fails with the message "mode= 3".
		if ((mode < PLATFORM_INSTALL) || (mode > EXTEND_INSTALL)) {
			final String msg = new StringBuffer("mode= ").append(mode).toString();
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Convenience method to easily retrieve a preference value from the Lorrotor plugin 
	 * preferences.
	 */
	private String getPref(String key) {
		return YimPlugin.getDefault().getPluginPreferences().getString(key);
	}
	
}
