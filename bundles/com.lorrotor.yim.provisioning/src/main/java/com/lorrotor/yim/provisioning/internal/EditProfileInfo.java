/*
 * Mutable holder for the profile being created or edited: name, description, owner, folder, type,
 * required feature ids, customization data and flags. Description and folder start from UITexts
 * defaults and the type starts as PRIVATE. Whether this is an edit of an existing profile follows
 * from saveNew and profileToUpdate together. Validation and input changes are forwarded to the
 * customizer container, which setInput needs to have been set first.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.yim.provisioning.IProfileCustomizerContainer;
import com.lorrotor.yim.ui.base.UITexts;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents all the information necessary to display all the details of a
 * profile in the InstallEditor together with customizations.
 */
public class EditProfileInfo {

	private CustomizeInfo customizeInfo;
	private String description = UITexts.profileDialog_defaultDescription;
	private String owner = "";
	private String folder = UITexts.profileDialog_defaultGroup;
	private ILorrotorProfile profileToUpdate;
	private String name = "";
	private boolean saveNew;
	/**
	 * A HashSet, so adding the same feature twice keeps one entry and getFeatures has no fixed
	 * order.
	 */
	private final Set<String> featureIds = new HashSet<String>();
	private boolean fromSchedule;
	/**
	 * The profile given at construction; it stays fixed, while profileToUpdate can be set
	 * separately.
	 */
	private final ILorrotorProfile profileData;
	private LorrotorProfile.Type type = LorrotorProfile.Type.PRIVATE;
	/**
	 * Set by setCustomizerContainer; validate tolerates it being null, setInput does not.
	 */
	private IProfileCustomizerContainer customizerContainer;
	private boolean p2UIEnabled = false;

	public EditProfileInfo(ILorrotorProfile data) {
		this.profileData = data;
	}

	boolean saveNew() {
		return saveNew;
	}

	ILorrotorProfile getProfileToUpdate() {
		return profileToUpdate;
	}

	void setCustomizerContainer(IProfileCustomizerContainer customizerContainer) {
		this.customizerContainer = customizerContainer;
	}

	String getName() {
		return name;
	}

	String getDescription() {
		return description;
	}

	String getOwner() {
		return owner;
	}

	String getFolder() {
		return folder;
	}

	/**
	 * Answers the array of the identifiers of the required features to be
	 * installed or already installed for this profile.
	 * 
	 * @return an array with identifiers of features, never <code>null</code>
	 *         .
	 */
	public String[] getFeatures() {
		// Returns a new array on each call, empty when no features are held.
		return featureIds.toArray(new String[featureIds.size()]);
	}

	public void setSaveNew(boolean saveNew) {
		this.saveNew = saveNew;
	}

	void setProfileToUpdate(ILorrotorProfile profileToUpdate) {
		this.profileToUpdate = profileToUpdate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setP2UIEnabled(boolean value) {
		this.p2UIEnabled = value;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	void setType(LorrotorProfile.Type type) {
		this.type = type;
	}

	boolean isEditing() {
		// Only both conditions together mean editing: saveNew true with a profile to update still
		// gives false, as does saveNew false with no profile.
		if (!saveNew && profileToUpdate != null) {
			return true;
		}
		return false;
	}

	void removeFeatures(Collection<String> features) {
		// Removes every listed id that is present; ids not in the set are ignored.
		featureIds.removeAll(features);
	}

	public void addFeatures(Collection<String> features) {
		this.featureIds.addAll(features);
		// Removed after adding, so this id never stays in the set through addFeatures even when
		// the caller includes it.
		this.featureIds.remove("com.lorrotor.yim");
	}

	public void setCustomizeInfo(CustomizeInfo customizeInfo) {
		this.customizeInfo = customizeInfo;
	}

	CustomizeInfo getCustomizeInfo() {
		return customizeInfo;
	}

	void validate() {
		// Without a container this does nothing.
		if (customizerContainer != null) {
			customizerContainer.updateButtons();
		}
	}

	public void setFromSchedule(boolean fromSchedule) {
		this.fromSchedule = fromSchedule;
	}

	public boolean isFromSchedule() {
		return fromSchedule;
	}

	void setInput(ILorrotorProfile profile) {
		// Requires setCustomizerContainer to have been called with a container; otherwise this
		// throws NullPointerException.
		customizerContainer.setInput(profile);
	}

	public ILorrotorProfile getProfileData() {
		return profileData;
	}

	public LorrotorProfile.Type getType() {
		return type;
	}

	public boolean getP2UIEnabled() {
		return p2UIEnabled;
	}
}
