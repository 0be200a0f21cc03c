/*
 * Holds the result of one planner run: start and end times, status, repository URIs, and the IDs
 * of installable units added and removed. Fields are final, but the getters return the stored
 * arrays themselves, so callers share them with whoever built the event.
 */
package com.lorrotor.yim.core.internal.listeners;

import com.lorrotor.yim.core.install.IPlannerEvent;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;

public final class PlannerEvent implements IPlannerEvent {

	private final long startTime;
	private final long endTime;
	private final String[] toAdd;
	private final String[] toRemove;
	private final IStatus status;
	private final URI[] repositoryURI;

	/**
	 * Argument order matters: status and repository URIs come before the added and removed ID
	 * arrays.
	 */
	public PlannerEvent(long startTime, long endTime, IStatus status, URI[] repositoryURI, String[] toAdd,
			String[] toRemove) {

		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
		this.repositoryURI = repositoryURI;
		this.toAdd = toAdd;
		this.toRemove = toRemove;
	}

	public String[] getAddedInstallableUnitIds() {
		return this.toAdd;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public String[] getRemovedInstallableUnitIds() {
		return this.toRemove;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public IStatus getStatus() {
		return this.status;
	}

	public URI[] getRepositoryURIs() {
		return this.repositoryURI;
	}
	
}
