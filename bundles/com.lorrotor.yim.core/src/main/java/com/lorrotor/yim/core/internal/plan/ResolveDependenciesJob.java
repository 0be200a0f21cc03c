/*
 * Runs as an Eclipse background job that resolves dependencies for a snapshot of the selected
 * components and sends the result to plan listeners. It leaves out LightweightComponent entries,
 * derives cluster locations from the rest and stores them on the operation manager, then asks the
 * install manager to plan adding those components. Each returned dependency that is not already
 * selected is reported as an extra dependency. An InstallManagerException ends the run with an
 * ERROR status, and no listener is notified.
 */
package com.lorrotor.yim.core.internal.plan;

import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.LightweightComponent;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.install.IInstallManager;
import com.lorrotor.yim.core.install.InstallManagerException;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.ClusterLocationsExtractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ResolveDependenciesJob extends Job {

	private final Collection<IMonsoonComponent> components;
	private final ISlice slice;
	private final IMonsoon monsoon;
	private final IOperationManager oma;
	private final Collection<IPlanListener> listeners;

	public ResolveDependenciesJob(IOperationManager oma,
			final Collection<IPlanListener> listeners,
			final Collection<IMonsoonComponent> components, ISlice slice,
			IMonsoon monsoon) {
		super("Resolving Dependencies");
		this.oma = oma;
		this.listeners = listeners;
		this.components = components;
		this.slice = slice;
		this.monsoon = monsoon;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			final Collection<IMonsoonComponent> resolved = new ArrayList<IMonsoonComponent>();
			final Collection<IMonsoonComponent> selection;
			// Locks on the synchronized set itself, the same lock its wrapper uses, so the copy is
			// never taken while another thread is changing the selection.
			synchronized (this.components) {
				selection = new ArrayList<IMonsoonComponent>(this.components);
			}
			for (final IMonsoonComponent component : selection) {
				// Lightweight components stay in the reported selection but are not passed to
				// cluster extraction or planning.
				if (!(component instanceof LightweightComponent)) {
					resolved.add(component);
				}
			}

			// Load the cluster locations to do the resolution

			final ClusterLocations clusters = ClusterLocationsExtractor.extractClusterLocations(
					null, ClusterLocationsExtractor.castToInstallables(resolved), this.oma
							.getSlice(), this.oma.getMonsoon());

			// Cluster locations are stored before planning. Extraction uses the operation
			// manager's current slice and monsoon, while planning below uses the ones captured
			// when the job was built.
			this.oma.setClusterLocations(clusters, new SubProgressMonitor(
					monitor, 5));

			// resolve dependencies
			final IInstallManager.PlanResults changes = this.oma.getInstallManager().planModification(resolved
					.toArray(new IMonsoonComponent[resolved.size()]),
					this.monsoon, this.slice, new SubProgressMonitor(new NullProgressMonitor(), 50));
			changes.getExplicityAdded();
			final IMonsoonComponent[] dependencies = changes.getDependencies();
			final List<IMonsoonComponent> extraDependencies = new ArrayList<IMonsoonComponent>();
			for (final IMonsoonComponent dependency : dependencies) {
				// Example: selection {A, B, L} and dependencies {A, C, D} give extra dependencies
				// {C, D}. The check uses equals against the full selection copy, lightweights
				// included.
				if (!selection.contains(dependency)) {
					extraDependencies.add(dependency);
				}
			}

			// no invalid components are reported
			final IResolution resolution = new Resolution(selection,
					Collections.<IMonsoonComponent> emptyList(), extraDependencies);

			// iterate over a copy so listeners may change the list while being notified
			for (final IPlanListener listener : new ArrayList<IPlanListener>(
					this.listeners)) {
				listener.resolutionChanged(resolution);
			}
		}
		catch (final InstallManagerException e) {
			e.printStackTrace();
			return new Status(Status.ERROR, "com.lorrotor.yim.core", e
					.getMessage(), e);
		}

		return Status.OK_STATUS;
	}
}
