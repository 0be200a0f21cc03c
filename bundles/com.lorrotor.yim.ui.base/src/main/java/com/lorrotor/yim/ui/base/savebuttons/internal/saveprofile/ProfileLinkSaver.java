/*
 * Writes a file holding a link to a shared profile, identified by group and profile id, rather
 * than the profile's own data. save resolves the target path (given, or asked for through the
 * directions with a name suggested from data), then serializes the link built by createLink and
 * writes it as UTF-8 text or encrypted bytes. The profile object itself is left unchanged.
 */
package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import com.lorrotor.lib.Crypt;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ProfileLinkSaver {
	
	private final ILorrotorProfile data;
	private final boolean encrypted;
	private final IFileSaveDirections directions;
	private final String profileID;
	private final String group;
	/**
	 * Not final: save stores the chosen path here, so a later save on the same instance writes
	 * there again without asking.
	 */
	private String fileName;
	

	public ProfileLinkSaver(String group, String profileID, ILorrotorProfile data, boolean encrypted, IFileSaveDirections directions) {
		this.group = group;
		this.profileID = profileID;
		this.data = data;
		this.encrypted = encrypted;
		this.directions = directions;
		this.fileName = null;
	}
	
	public ProfileLinkSaver(String group, String profileID, ILorrotorProfile data, boolean encrypted, IFileSaveDirections directions, String fileName) {
		this.group = group;
		this.profileID = profileID;
		this.data = data;
		this.encrypted = encrypted;
		this.directions = directions;
		this.fileName = fileName;
	}
	
	public FileSavedStatus save() {
		if (fileName == null) fileName = FileName.suggestFileName(directions, data);
		if (fileName == null) return new FileSavedStatus(); // null -> pressed cancel
		if (!saveToFile(fileName)) return new FileSavedStatus(); // error already shown to the user
		return new FileSavedStatus(new File(fileName));
	}
	
	private boolean saveToFile(String fileName) {
		try {
			String content = Monsoon.serialize(createLink());
			
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				if (!encrypted) {
					out.write(content.getBytes("UTF-8"));
				} else {
					byte[] encXml = Crypt.cencrypt(new String[] { content });
					out.write(encXml);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			// Failures in building the link, serializing or writing are shown to the user and
			// reported as false.
			directions.showErrorToUser(fileName, e);
			return false;
		}
	}
	
	/**
	 * Protected so a subclass can supply the link; builds it from the stored group and id with the
	 * operation manager's Monsoon and a progress monitor that reports nowhere.
	 */
	protected ILocalProfile createLink() throws Exception {
        IOperationManager oma = YimPlugin.getOperationManager();
        return LocalProfileFactory.createLink(
            group, profileID, oma.getMonsoon(), new NullProgressMonitor());
	}
}
