package com.lorrotor.yim.core.install;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;

import java.io.File;
import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to an object that can install componens from Lorrotor or external
 * locations.<br>
 * All install managers should be based on the {@link BaseInstallManager}.
 *
 */
public interface IInstallManager extends IPlannerObservable {


    /** The extension point for this class. */
    final String EXT_POINT = "com.lorrotor.yim.core.install";
    /** The attribute that denotes the class name */
    final String EXT_ATTR_CLASS = "class";
    /** The attribute that denotes the implementation */
    final String EXT_ATTR_IMPLEMENTATION = "implementation";
    /** The value of EXT_ATTR_IMPLEMENTATION for P2 */
    final String EXT_VAL_IMPLEMENTATION_P2 = "p2";
    /** The value of EXT_ATTR_IMPLEMENTATION for Update Manager */
    final String EXT_VAL_IMPLEMENTATION_UM = "updatemanager";


    /**
     * Sets the location of the repositories for the components.
     * @param metadataURI the URI for the metadata; if a trailing slash is present, it will be removed
     * @param artifactsURI the URI for the artifacts
     */
    void setRepositoryURIs(final URI[] metadataURI, final URI[] artifactsURI);

    
    /**
     * Return the URI of the repository that provides JARs
     * 
     * @return a uri or <code>null</code>
     */
    URI[] getArtifactsRepositoryURIs();

    /**
     * Return the URI of the repository that provides metadata
     * 
     * @return a uri or <code>null</code>
     */
    URI[] getMetadataRepositoryURIs();
    
    /**
     * Set the difectory where the platform resides. 
     * @param installSite the installSite cannot be null.
     */
    void setInstallSite(File installSite);

    /**
     * Get the directory where the platform resides.
     * @return the installSite cannot be null.
     */
    File getInstallSite();

    /**
     * 
     * Dependency outcomes of a plan.
     * 
     *
     */
    class PlanResults {

        /** Artifacts that came from the manifest */
        private   IMonsoonComponent[] explicitySelected;
        
        /** Artifacts that are dependencies of other artifacts */
        private IMonsoonComponent[] dependencies;

        /**
         *         
         * @param explicitySelected
         * @param dependencies
         */
        public PlanResults(IMonsoonComponent[] explicitySelected, IMonsoonComponent[] dependencies) {
            // Both arrays are stored as passed, without a copy, and may be null.
            this.explicitySelected = explicitySelected;
            this.dependencies = dependencies;
        }


        /**
         * The features explicitely selected by the user.
         * @return explicitly selected features
         */
        public  IMonsoonComponent[] getExplicityAdded() {
            // Returns the stored array itself, so changes by a caller show in this result.
            return explicitySelected;
        }

        /**
         * The features selected as dependencies of others. 
         * @return dependency features
         */
        public  IMonsoonComponent[] getDependencies() {
            // The same array reference passed to the constructor; may be null.
            return dependencies;
        }
    }

    
    /**
     * The result of a planning/satisfy operation
     *
     */
    class DependencyChanges {
        
        /** The selected components for the monsoon */
        private IMonsoonComponent[] toAdd;
        
        /** The components to remove from the monsoon */
        private IMonsoonComponent[] toRemove;

        /**
         * DependencyChanges
         * @param toAdd
         * @param toRemove
         */
        public DependencyChanges(IMonsoonComponent[] toAdd, IMonsoonComponent[] toRemove) {
            // Arrays are kept as given; nothing here checks for null or for a component listed in
            // both.
            this.toAdd = toAdd;
            this.toRemove = toRemove;
        }


        /**
         * The components of the IU that should contain the slice.
         * @return the toAdd
         */
        public IMonsoonComponent[] getToAdd() {
            // Returns the stored array itself, not a copy.
            return toAdd;
        }


        /**
         * The components of the IU that should contain the slice.
         * @return the toRemove
         */
        public IMonsoonComponent[] getToRemove() {
            // Returns the stored array itself, not a copy; null if constructed with null.
            return toRemove;
        }
        
    }

    
    /**
     * This method should use the current state of selections that are in the map and compute
     * all the depedencies. Computing the dependencies can be an expensive process.
     * 
     *  The effect should be to compute the dependencies
     * 
     * @param components The selected components.
     * @param monsoon the monsoon being planned
     * @param slice the slice being planned
     * @param monitor a progress monitor, cannot be <code>null</code>.
     * @throws InstallManagerException if the operation completed abnormally.
     */
     PlanResults planModification(final IMonsoonComponent[] components, IMonsoon monsoon, ISlice slice,
             final IProgressMonitor monitor)
             throws InstallManagerException;
    
    /** 
     * This method should scrub the installed platform's eclipse.ini to make sure 
     * it is pointing at the proper version of the launcher jar.
     *
     * @param scrubber
     * @throws InstallManagerException
     */
    void scrub(EclipseIniScrubber scrubber) throws InstallManagerException;

    /**
     * Returns the components on the current platform.
     * 
     * @param monitor a progress monitor, cannot be <code>null</code>.
     * @return a set of components on the current platform. This Will never be
     *         <code>null</code>.
     * @throws InstallManagerException if this can not be done
     */
    Collection<ILorrotorInstallable> readInstallation(final IProgressMonitor monitor)
            throws InstallManagerException;

    /**
     * Returns <code>true</code> if the restarts are internally managed by the installer
     * 
     * @return if <code>true</code>, then the Lorrotor plugins and API should reload the monsoon.
     */
    boolean displaysOwnRestartDialog();
    
    /**
     * Clear any cached information
     *
     */
    void clearCache();

    /**
     * Returns a human readable string describing the capablities of this
     * install manager.
     * 
     * @return a short human readable string describing the capablities of this
     *         install manager. Never <code>null</code>.
     */
    String toString();

    
    /**
     * This is a hook that can be used when a change in a slice should trigger removal of
     * out-of-date profiles for the slice. The default behavior simply does nothing.
     * <p>
     * All of the installations and configuration HAS to start over cleanly when a
     * profile of a different platform gets installed. The behavior of this is hard to
     * predict when planning different platforms. Subclass of this should remove all
     * p2 and updatemanager profiles that are not specified by the slice. If the Monsoon is not an internal monsoon,
     * or if <code>monsoon.getSlice()</code> is <code>null</code>, then this is not needed
     * and this method can return immediately.
     * </p>
     * 
     * @param monsoon the monsoon object being planned
     * 
     * @see #performCheckForUpdates(ILorrotorProfile, IMonsoon, boolean)
     */
    void lockDownP2(IMonsoon monsoon);

    
    /**
     * Performs a full check for updates on the monsoon. 
     * 
     * Subclass of this method should remove all features that are only installed as other
     * features at remove any resources that correspond to the installable that are not part
     * of the current slice. If the monsoon is not the internal monsoon, then this can return immediately.
     * @param profile the subscribed profile, never <code>null</code>
     * @param monsoon the monsoon on which to perform the check, never <code>null</code>
     * @param forceCacheClear if <code>true</code>, the subclass should check right now, forcing a cache clear if needed; otherwise, the
     * subclass can determine an appropriate time to do the check.
     */
    void performCheckForUpdates(ILorrotorProfile profile, IMonsoon monsoon, boolean forceCacheClear);


}
