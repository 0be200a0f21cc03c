/*
 * Builds a p2 provisioning plan for a profile change request, letting the agent's planner see only
 * the given repositories. A plan whose status is not OK becomes an InstallManagerException
 * carrying that status. Whatever the outcome, the services held by serviceProvider are released
 * afterwards, and any failure during that release is printed, not thrown, so it cannot replace the
 * plan or the planning exception.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.install.InstallManagerException;

import java.net.URI;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.director.ProfileChangeRequest;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.planner.IPlanner;

public class DefaultInstallManagerExtension implements IInstallManagerExtension {
	/**
	 * Replaceable through setServiceProvider; doPlan itself takes its services from the agent.
	 */
	protected IServiceProvider serviceProvider = new DefaultServiceProvider();

	/* (non-Javadoc)
	 * @see com.lorrotor.yim.core.install.p2.IInstallManagerExtension#doPlan(org.eclipse.equinox.p2.core.IProvisioningAgent, org.eclipse.equinox.internal.p2.director.ProfileChangeRequest, java.net.URI[])
	 */
	public IProvisioningPlan doPlan(IProvisioningAgent agent, ProfileChangeRequest request, URI[] repositoryURIs) throws InstallManagerException {
		try {
			IPlanner planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
			IEngine engine = (IEngine) agent.getService(IEngine.SERVICE_NAME);
			
	        ProvisioningContext context = new ProvisioningContext(agent);
	        // The same URIs serve as both metadata and artifact sources, so planning is limited to
	        // these repositories.
	        context.setMetadataRepositories(repositoryURIs);
	        context.setArtifactRepositories(repositoryURIs);
	        
			IProvisioningPlan plan = planner.getProvisioningPlan(request, context, new NullProgressMonitor());
			
			if (plan.getStatus().isOK())
				return plan;
			
			// Passing the plan's status keeps the planner's reason available to the caller.
			throw new InstallManagerException(plan.getStatus().getMessage(), plan.getStatus());
		}
		finally {
			try {
				releaseServices();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void releaseServices() {
		serviceProvider.releaseAllServices();
	}

	public void setServiceProvider(IServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
	
}
