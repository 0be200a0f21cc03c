/*
 * Service factory that creates one IProfileStarter on first request and reuses it afterwards. The
 * starter acquires a p2 provisioning agent for the launcher's p2 data area when built, hands
 * local-copy creation and store lookup to the running Application, and starts a profile by
 * determining its local profile and matching slice, building a LocalProfileWizardHelper and
 * opening a LauncherDialog on it.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.client.common.services.IProfileStarter;
import com.lorrotor.launcher.LocalProfileDeterminer;
import com.lorrotor.launcher.ui.ErrorReporter;
import com.lorrotor.launcher.ui.IErrorReporter;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.install.p2.Activator;
import com.lorrotor.yim.core.install.p2.P2AgentFactory;
import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.ui.launcher.application.Application;
import com.lorrotor.yim.ui.rcp.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.swt.widgets.Shell;

public class ProfileStarterFactory implements IServiceFactory {

	private IProfileStarter starter;

	@Override
	public Object getImplementation() {
		// The first call builds the starter, which also acquires the provisioning agent; later
		// calls return the same instance.
		if (starter == null) {
			starter = new ProfileStarter();
		}
		return starter;
	}

	private final class ProfileStarter implements IProfileStarter {

		private final IProvisioningAgent agent;

		private ProfileStarter(){
			URI p2DataArea = Activator.getDefault().getLorrotorLauncherp2DataArea();
			// Fetched once per starter and passed to every helper that this starter's start()
			// creates.
			agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(p2DataArea);
		}

		@Override
		public ILocalProfile createLocalCopy(final ILorrotorProfile lorrotorProfile, final IMonsoon monsoon, final Shell parent, final boolean overwrite)
				throws IOException {
			Application application = Application.getApplication();
			return application.createLocalCopy(lorrotorProfile, monsoon, parent, overwrite);
		}

		@Override
		public File getLocalProfileStore() throws IOException {
			Application application = Application.getApplication();
			return application.getLocalProfileStore();
		}

		@Override
		public void start(final Shell parentShell, final IPath lorrotorFile, final IMonsoon monsoon) {
			IErrorReporter errorReporter = new ErrorReporter();
			// Determined outside the try block, so failures here propagate unwrapped;
			// monsoon.ping() is evaluated first and its result passed along.
			ILocalProfile localProfile = new LocalProfileDeterminer(errorReporter).determineLocalProfile(monsoon, monsoon.ping(), lorrotorFile, true);
			// Failures resolving the slice, building the dialog or running it are wrapped in
			// IllegalStateException with the lorrotor file path.
			try {
				ISlice matchingSlice = new LocalProfileDeterminer(errorReporter).resolveSlice(localProfile, monsoon, false);
				// Each helper gets a fresh, empty argument list.
				LocalProfileWizardHelper helper = new LocalProfileWizardHelper(agent, localProfile, monsoon, new ArrayList<String>(), matchingSlice);
				File workspace = WorkspaceUtil.getPotentialWorkspace(localProfile);
				LauncherDialog dialog = new LauncherDialog(parentShell, helper, workspace);
				// With the dialog's default blocking, open() returns only after it closes; its
				// return code is dropped, so the caller cannot tell a finished launch from a
				// cancelled one.
				dialog.open();
			} catch (Exception caught) {
				throw new IllegalStateException("can not launch the profile in the given state " + lorrotorFile.toOSString(), caught);
			}
		}

	}

}
