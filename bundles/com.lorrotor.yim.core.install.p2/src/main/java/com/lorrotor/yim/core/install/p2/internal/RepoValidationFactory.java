/*
 * Checks whether a URI points to a loadable p2 metadata repository and reports the result as an
 * IStatus. Each getImplementation call returns a new anonymous validator, which picks a
 * provisioning agent, asks its metadata repository manager to load the location, and maps the
 * outcome: OK on success, CANCEL on cancellation, ERROR carrying the exception on provisioning or
 * argument failures.
 */
package com.lorrotor.yim.core.install.p2.internal;

import com.lorrotor.yim.core.install.p2.Activator;
import com.lorrotor.yim.core.install.p2.P2AgentFactory;
import com.lorrotor.yim.core.services.IRepositoryValidation;
import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class RepoValidationFactory implements IServiceFactory {

	public Object getImplementation() {
		return new IRepositoryValidation() {

			public IStatus isValidRepository(URI location) {

				try {
					IProvisioningAgent agent;
					// Under the Lorrotor launcher the check must use the launcher's own p2 data area
					// rather than the running installation's agent.
					if (PlatformUtil.getInstance().isLorrotorLauncher()) {
						agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(Activator.getDefault().getLorrotorLauncherp2DataArea());
					} else {
						agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(P2AgentFactory.LOCATION_SELF);
					}

					final IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
					// The load is the whole test: the returned repository is discarded, and any
					// failure surfaces as an exception caught below.
					manager.loadRepository(location, new NullProgressMonitor());

					return Status.OK_STATUS;

				} catch (ProvisionException e) {
					return toStatus(e);
				} catch (OperationCanceledException e) {
					// Cancellation maps to CANCEL rather than ERROR and carries no exception.
					return new Status(IStatus.CANCEL, "com.lorrotor.yim.core.install.p2", "Operation cancelled");
				} catch (IllegalArgumentException e) {
					return toStatus(e);
				}

			}

			// A null exception message becomes an empty string, and the exception is kept as the
			// status cause.
			private IStatus toStatus(Exception e) {
				String msg = e.getMessage();
				if (msg == null) {
					msg = "";
				}

				return new Status(IStatus.ERROR, "com.lorrotor.yim.core.install.p2", msg, e);
			}

		};
	};
}
