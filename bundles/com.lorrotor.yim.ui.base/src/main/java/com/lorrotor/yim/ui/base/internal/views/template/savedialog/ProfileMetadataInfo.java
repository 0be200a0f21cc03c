/*
 * Mutable holder for the settings used to save a profile: name, folder, description, team, type,
 * an optional profile to replace, whether to start it, and a connected file path.
 * SaveWizard.getShareInfo fills a fresh instance from the destination page's current values. The
 * class has no logic beyond its getters and setters.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;

public class ProfileMetadataInfo {

	/**
	 * Name, folder and description start as empty strings rather than null, so reading them before
	 * any setter runs yields "".
	 */
	private String name = "";
	private String folder = "";
	private String desc = "";
	/**
	 * Null means no profile is replaced; getShareInfo stores null unless the chosen profile
	 * belongs to the selected team.
	 */
	private ILorrotorProfile replacement;
	/**
	 * Defaults to true, and getShareInfo never calls setSaveNew, so every instance it builds
	 * reports true.
	 */
	private boolean saveNew = true;
	private LorrotorProfile.Type type;
	private ITeam team;
	private boolean saveConnectedFile;
	private String connectedFilePath;
	private boolean start;

	public void setReplacementProfile(ILorrotorProfile element) {
		this.replacement = element;
	}

	public void setTeam(ITeam value) {
		this.team = value;
	}
	
	public ITeam getTeam() {
		return this.team;
	}

	public ILorrotorProfile getReplacementProfile() {
		return replacement;
	}

	public void setFolder(String group) {
		folder = group;
	}

	public String getFolder() {
		return folder;
	}

	public void setDescription(String desc) {
		this.desc = desc;
	}

	public String getDescription() {
		return desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSaveNew(boolean value) {
		this.saveNew = value;
	}

	public boolean saveNew() {
		return this.saveNew;
	}

	public LorrotorProfile.Type getType() {
		return type;
	}

	public void setType(LorrotorProfile.Type type) {
		this.type = type;
	}
	
	public void setSaveConnectedFile(boolean saveConnectedFile) {
		this.saveConnectedFile = saveConnectedFile;
	}
	
	public boolean isSaveConnectedFile() {
		return this.saveConnectedFile;
	}
	
	public void setConnectedFilePath(String connectedFilePath) {
		this.connectedFilePath = connectedFilePath;
	}
	
	public String getConnectedFilePath() {
		return this.connectedFilePath;
	}
	
	public boolean isStart() {
		return this.start;
	}
	
	public void setStart(boolean start) {
		this.start = start;
	}
}
