/*
 * Provides an install manager that does no installation work. It returns the installable
 * collection given to its constructor as the distribution, reports an empty installation, empty
 * repository URI arrays and an empty plan, and ignores every mutating or listener call. Only
 * getInstallSite fails, by throwing UnsupportedOperationException.
 */
package com.lorrotor.yim.core.install;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class NOOPInstallManager implements IInstallManager {
	
	/**
	 * Stored as given, not copied, so readDistribution hands callers this same collection and
	 * later changes to it by the caller show through.
	 */
	private Collection<ILorrotorInstallable> installables;
	
	public NOOPInstallManager(Collection<ILorrotorInstallable> site) {
		this.installables = site; 
	}
	public void clearCache() {
	}
	public boolean displaysOwnRestartDialog() {
		return false;
	}
	public URI[] getArtifactsRepositoryURIs() {
		return new URI[0];
	}
	public File getInstallSite() {
		// No default site exists here, so code that needs a real file location cannot use this
		// manager.
		throw new UnsupportedOperationException("not available on NOOP");
	}
	public URI[] getMetadataRepositoryURIs() {
		return new URI[0];
	}
	public void modify(IMonsoonComponent[] toAdd, IMonsoonComponent[] toRemove,
			IProgressMonitor monitor) throws InstallManagerException {
	}
	public PlanResults planModification(IMonsoonComponent[] toAdd, IMonsoon monsoon, ISlice slice,
			IProgressMonitor progressMonitor) throws InstallManagerException {
		// Ignores every argument and builds the plan from two empty arrays, whatever was asked to
		// be added.
		return new PlanResults(new IMonsoonComponent[0], new IMonsoonComponent[0]);
	}
	
	public Collection<ILorrotorInstallable> readDistribution(IProgressMonitor progressMonitor) throws InstallManagerException {
		return this.installables;
	}
	
	public Collection<ILorrotorInstallable> readInstallation(
			IProgressMonitor progressMonitor) throws InstallManagerException {
		// A new empty set on each call, so a caller may fill it without affecting later calls.
		return new HashSet<ILorrotorInstallable>();
	}
	public void scrub(EclipseIniScrubber eclipseIniScrubber) throws InstallManagerException {
	}
	public void setInstallSite(File installSite) {
	}
	public void setRepositoryURIs(URI[] metadataURIs,
			URI[] artifactsURIs) {
	}
	public void addPlannerListener(IPlannerListener listener) {
	}
	public void removePlannerListener(IPlannerListener listener) {
	}
	@Override
	public String toString() {
		return "NOOP";
	}
	@Override
	public void performCheckForUpdates(ILorrotorProfile profile,
			IMonsoon monsoon, boolean forceCacheClear) {
	}
	@Override
	public void lockDownP2(IMonsoon monsoon) {
	}

}
