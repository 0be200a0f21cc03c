package com.lorrotor.yim.ui.base.savebuttons;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.FileSaveUserInteraction;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.FileSaveUserMessage;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.LocalProfileSaver;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.ProfileLinkReplacer;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.ProfileLinkSaver;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * Reponsibility: save (a modified version of) a ILocalProfile.
 * Simplifies the saving of profiles.
 */
public class ProfileSaver {
	
	/**
	 * Created on the first get() call and reused afterwards.
	 */
	static ProfileSaver INSTANCE = null;
	
	public static ProfileSaver get() {
		if (INSTANCE == null) INSTANCE = new ProfileSaver();
		return INSTANCE;
	}
	
	/**
	 * Saves the lorrotor-XML file, using a file dialog if no file path is given.
	 * The suggested filename is retrieved from the profile using "data.getName()".
	 * 
	 * @param data
	 * @return the status telling whether and where the file was saved
	 */
	public FileSavedStatus saveLocal(ILorrotorProfile data, boolean encrypted, Shell parent, String filePath) {
		// A null filePath opens a save dialog; cancel yields a status whose wasSaved() is false.
		return new LocalProfileSaver(data, encrypted, new FileSaveUserInteraction(parent), filePath).save();
	}
	
	/**
	 * Saves a link to the shared profile of the given data into a file chosen by the user.
	 * @return the status telling whether and where the file was saved
	 */
	public FileSavedStatus saveLink(ILorrotorProfile data, boolean encrypted, Shell parent)	{
		// The link points at the team and id of data; the name of data only supplies the suggested
		// filename.
		return new ProfileLinkSaver(data.getTeam(), data.getId(), data, encrypted, new FileSaveUserInteraction(parent)).save();		
	}
	
	/**
	 * Replaces a local profile on the disk with the given new data.
	 * @param target
	 * @return the status telling whether and where the file was saved
	 */
	public FileSavedStatus replaceLocal(File target, ILorrotorProfile newData, boolean encrypted, Shell parent, String filePath) {		
		// target is used only when filePath is null; a non-null filePath wins, and no dialog is
		// shown either way.
		return new LocalProfileSaver(newData, encrypted, new FileSaveUserMessage(target, parent), filePath).save();
	}
	
	/**
	 * Replace the LorrotorProfile in the shared profile store.
	 * @param origin 
	 * @param newData
	 * @param parent
	 */	
	public void replaceShared(ILocalProfile origin, ILorrotorProfile newData, Shell parent) {
		// Returns nothing; failures are reported through an error dialog on parent.
		new ProfileLinkReplacer(origin, newData, parent).save();
	}
}
