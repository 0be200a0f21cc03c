package com.lorrotor.yim.core.services;

import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.install.IInstallManager;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.util.IPlatformEnvironment;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The central instance of the Lorrotor Installation Manager.
 */
public interface IOperationManager {
	/**
	 * Only its identity matters: a fresh Object equals nothing else, so it is a unique marker
	 * shared by every implementation.
	 */
	public static final Object JOB_OPMAN_INIT = new Object();
	
	/**
	 * Let the operation manager select additional items for installation
	 * 
	 * @param dependent all selected items other than explicitly selectedItems
	 * @param explicitSelections only those items that were explicitly 
	 * checked by the user
	 */
	public void addAllToSchedule(IMonsoonComponent[] dependent,
			IMonsoonComponent[] explicitSelections);

	/**
	 * @param listener to be notified when workbench mediums become available 
	 * or non-available
	 */
	public void addMediumListener(IMediumListener listener);

	/**
	 * Adds listener for notifications about changes in the user's schedule 
	 * (i.e. when the current workbench is configured to match 
	 * the requirements of the selected LorrotorProfile
	 * 
	 * @param listener 
	 */
	public void addScheduleListener(IScheduleListener listener);

	/**
	 * Removes all items that are selected in the current schedule
	 */
	public void clearSchedule();

	/**
	 * when explicitSelection is set, it means that the selected items were 
	 * selected explicitly and thus need to be installed later on in the
	 * process. Additionally, all explicitly selected items remain selected
	 * after installation for processing.
	 * @return an set of all items that were explicitly selected by the user
	 */
	public IMonsoonComponent[] getExplicitlySelectedObjects();

	/**
	 * @return the current place that the workbench is working against
	 */
	public PlaceID getPlace();

	/**
	 * @return the current slice that the workbench is working against (maybe UNDEFINED)
	 */
	public ISlice getSlice();

	/**
	 * Sets the current slice for the workbench to work against
	 */
	public void setSlice(ISlice slice, IProgressMonitor monitor);
	
	/**
	 * @return the package overlay that the workbench is working against
	 */
	public String getTargetSite();

	/**
	 * Sets the target site to be used for the workbench
	 */
	public IStatus setTargetSite(String targetSite);
	
	/**
	 * @return the platform environments supported by this installation
	 */
	public IPlatformEnvironment[] getAvailablePlatformEnvironments();
	
	/**
	 * @param candidate item to be queried
	 * @return whether the workbench has been explicitly requested to install the given item
	 */
	public boolean isExplicitelySelected(ILorrotorInstallable candidate);

	/**
	 * notifies listeners about a change in the medium settings (i.e. either 
	 * repositories or profile has changed).
	 */
	public void notifyMediumListeners();

	/**
	 * removes the given medium listener
	 */
	public void removeMediumListener(IMediumListener mediumListener);

	/**
	 * removes the given schedule listener
	 */
	public void removeScheduleListener(IScheduleListener scheduleListener);

	/**
	 * @return the profiles that are installed in the workbench
	 */
	public ILorrotorProfile[] getScheduledProfiles();

	/**
	 * @return the install manager of the current workbench
	 */
	public IInstallManager getInstallManager();
	
	/**
	 * Counterpart of getCurrentPlatforms(); the array given here is what that getter is expected
	 * to report.
	 */
	public void setCurrentPlatforms(IPlatformEnvironment[] platforms);

	/**
	 * @return the platforms for which this workbench is compiled 
	 */
	public IPlatformEnvironment[] getCurrentPlatforms();
	
	/**
	 * Access to plan handling for the current workbench, alongside getInstallManager().
	 */
	public IPlanManager getPlanManager();

	/**
	 * sets the cluster locations for repositories
	 */
	public void setClusterLocations(ClusterLocations locations, IProgressMonitor monitor);
	
	/**
	 * Connects/disconnects the OpMan from the LORROTOR Back End
	 */
	public void setConnected(boolean connected, IProgressMonitor monitor);

	/**
	 * @return the access point to the model of the content that this OperationManager is working on
	 */
	public IMonsoon getMonsoon();

	/**
	 * Reports the state switched by setConnected(boolean, IProgressMonitor).
	 */
	public boolean isConnected();

	/**
	 * Holds the profile the workbench works against; getCurrentProfile() returns what was set
	 * here.
	 */
	public void setCurrentProfile(ILocalProfile profile);
	public ILocalProfile getCurrentProfile();

	/**
	 * Lets callers check whether initialization has finished before using the manager.
	 */
	public boolean isInitialized();
}
