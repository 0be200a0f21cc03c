package com.lorrotor.yim.core.install;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.listeners.PlannerEvent;
import com.lorrotor.yim.core.util.IPlatformEnvironment;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * 
 * A install manager where the installed {@link ILorrotorInstallable}s are cached.
 * 
 */
public abstract class BaseInstallManager implements IInstallManager {

    /**
     * The set of {@link ILorrotorInstallable} installed on the system.
     * 
     * @see #installationSite
     */
    private Collection<ILorrotorInstallable> installationSite = null;

    /** The directory where the platform resides */
    private File installSite;

    /** The locations for the metadata servers. */
    private URI[] metadataRepositoryURI;

    /** The location for the artifact server. */
    private URI[] artifactsRepositoryURI;

    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.install.IInstallManager#clearCache()
     */
    public void clearCache() {
        // The next readInstallation call reads the installation again.
        installationSite = null;
    }

    /**
     * * Obtains the set of {@link ILorrotorInstallable}'s on the system.
     * 
     * @return zero or more {@link ILorrotorInstallable}
     * @throws InstallManagerException if the files can not be read
     */
    protected abstract Collection<ILorrotorInstallable> readInstallationUncached(
            final IProgressMonitor monitor) throws InstallManagerException;

    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.install.IInstallManager#readInstallation(IProgressMonitor)
     */
    public synchronized Collection<ILorrotorInstallable> readInstallation(
            final IProgressMonitor monitor) throws InstallManagerException {

        // Reads once and caches the result; if the read throws, the field stays null and the next
        // call retries.
        if (this.installationSite == null) {
            this.installationSite = readInstallationUncached(monitor);
        }

        // Callers share the cached collection itself.
        return this.installationSite;
    }

    public File getInstallSite() {
        return installSite;
    }

    public void setInstallSite(File installSite) {
        this.installSite = installSite;
    }

    public void setRepositoryURIs(final URI[] metadataURI,
            final URI[] artifactsURI) {
        // Both arrays are normalized in place, so the caller's arrays lose their trailing slashes
        // too.
        this.metadataRepositoryURI = normalizeRepositoryURIs(metadataURI);
        this.artifactsRepositoryURI = normalizeRepositoryURIs(artifactsURI);
    }

    public URI[] getArtifactsRepositoryURIs() {
        return this.artifactsRepositoryURI;
    }

    public URI[] getMetadataRepositoryURIs() {
        return this.metadataRepositoryURI;
    }

    /**
     * Make sure the repositories have been specified, else throw and illegal
     * state exception.
     * 
     * @throws IllegalStateException if metadata or artifact repositories have
     *             not been specified
     */
    protected void checkRepositoryURIs() throws IllegalStateException {
        // Either array unset means setRepositoryURIs has not supplied both; an empty array passes
        // this check.
        if (metadataRepositoryURI == null || artifactsRepositoryURI == null) {
            throw new IllegalStateException(
                    "You are not connected to the Lorrotor Server");
        }
    }

    /**
     * Return a dictionary containing the values for OS etc
     * that will be used to determine if feature plugins are included in a
     * profile.
     * 
     * @param env the platform environment
     * 
     * @return never <code>null</code>
     */
    protected Dictionary getProfileSelectionContext(IPlatformEnvironment env) {
        // The locale is always en_US, whatever the environment reports.
        String nl = "en_US";
        
        // Properties is a Hashtable, so a null value from the environment makes put throw
        // NullPointerException.
        Properties result = new Properties();
        result.put("osgi.os", env.getOS());
        result.put("osgi.ws", env.getWS());
        result.put("osgi.arch", env.getOSArch());
        result.put("osgi.nl", nl);

        return result;

    }

    /**
     * Returns a human readable string to describe this install manager.
     * 
     * @return a short human readable description (never <code>null</code>);
     *         subclasses should override this
     */
    @Override
    public abstract String toString();

    // Listener support
    private final Set<IPlannerListener> plannerListeners = new HashSet<IPlannerListener>();

    public void addPlannerListener(IPlannerListener listener) {
        // Null is ignored, so notification never meets a null listener.
        if (listener != null) {
            this.plannerListeners.add(listener);
        }

    }

    public void removePlannerListener(IPlannerListener listener) {
        this.plannerListeners.remove(listener);
    }

    protected void notifyPlannerEnded(long startTime, long endTime,
            IStatus status, String[] toAdd, String[] toRemove) {
        // The event carries the metadata repository URIs current at notification time.
        final IPlannerEvent event = new PlannerEvent(startTime, endTime,
                status, metadataRepositoryURI, toAdd, toRemove);

        // Listeners are notified in HashSet order, which is unspecified.
        final Iterator<IPlannerListener> iter = new HashSet<IPlannerListener>(
                plannerListeners).iterator();
        while (iter.hasNext()) {

            // An exception from one listener is logged and the remaining listeners are still
            // notified.
            try {

                final IPlannerListener listener = iter.next();
                listener.plannerEnded(event);
            }

            catch (Exception e) {
                YimPlugin.log("Unable to log UDC statistics", e);

            }

        }

    }

    /**
     * Remove any trailing slash from URIs that are passed in.
     * 
     * @param values array of URIs
     * @return the given array with trailing slashes removed in place, or
     *         <code>null</code> if <code>values</code> is <code>null</code>
     */
    private URI[] normalizeRepositoryURIs(URI[] values) {

        // Null passes through and leaves the repository unset for checkRepositoryURIs.
        if (values == null) {
            return null;
        }

        URI[] result = values;

        for (int i = 0; i < result.length; i++) {
            final String uriString = values[i].toString();
            // Only one trailing slash is removed per element: "repo//" becomes "repo/".
            if (uriString.endsWith("/")) {
                try {
                    result[i] = new URI(uriString.substring(0, uriString
                            .length() - 1));
                } catch (URISyntaxException e) {
                    // URISyntaxException is turned into an unchecked exception so
                    // setRepositoryURIs need not declare it.
                    throw new RuntimeException(
                            "Internal error removing trailing slash from repository URI "
                                    + values[i], e);
                }
            }

        }

        return result;

    }

    /**
     * <p>
     * This is a hook that can be used when a change in a slice should trigger
     * removal of out-of-date profiles for the slice. The default behavior
     * simply does nothing.
     * </p>
     * <p>
     * All of the installations and configuration HAS to start over cleanly when
     * a profile of a different platform gets installed. The behavior of this is
     * hard to predict when planning different platforms. Subclass of this
     * should remove all P2 and Update Manager profiles that are not specified
     * by the slice. If the Monsoon is not an internal monsoon, or if
     * <code>monsoon.getSlice()</code> is <code>null</code>, then this is not
     * needed and this method can return immediately.
     * </p>
     * 
     * @param monsoon the monsoon object being planned
     * 
     * @see #performCheckForUpdates(ILorrotorProfile, IMonsoon, boolean)
     */
    public void lockDownP2(IMonsoon monsoon) {
        // do nothing
    }

    /**
     * Performs a full check for updates on the monsoon.
     * 
     * Subclass of this method should remove all features that are only
     * installed as other features at remove any resources that correspond to
     * the installable that are not part of the current slice. If the monsoon is
     * not the internal monsoon, then this can return immediately.
     * 
     * @param profile the subscribed profile, never <code>null</code>
     * @param monsoon the monsoon on which to perform the check, never
     *            <code>null</code>
     * @param forceCacheClear if <code>true</code>, the subclass should check
     *            right now, forcing a cache clear if needed; otherwise, the
     *            subclass can determine an appropriate time to do the check.
     */
    public void performCheckForUpdates(ILorrotorProfile profile, IMonsoon monsoon,
            boolean forceCacheClear) {
        // do nothing

    }

}
