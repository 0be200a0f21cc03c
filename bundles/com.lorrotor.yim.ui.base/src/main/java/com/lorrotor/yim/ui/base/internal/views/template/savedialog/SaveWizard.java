/*
 * JFace wizard with one page, SelectSaveDestinationPage, that collects where and how a profile is
 * saved. addPages must run before the other methods, because canFinish, isShare and getShareInfo
 * all read the page field it sets. performFinish copies the local-save flag and path into fields,
 * which isSaveLocal and getLocalPath return. getShareInfo builds a new ProfileMetadataInfo from
 * the page's values on every call.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;

import org.eclipse.jface.wizard.Wizard;

public class SaveWizard extends Wizard {
	
	private SelectSaveDestinationPage selectSaveDestinationPage;

	private final String profileName;
	private boolean saveLocal;
	private String localPath;
	private final IMonsoon monsoon;

	public SaveWizard(String profileName, IMonsoon monsoon) {
		this.profileName = profileName;
		this.monsoon = monsoon;
		this.setWindowTitle("Save Profile");
	}

	@Override
	public void addPages() {
		selectSaveDestinationPage = new SelectSaveDestinationPage(profileName, monsoon);
		addPage(selectSaveDestinationPage);
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled exactly when the page says it can finish.
		if (selectSaveDestinationPage.canFinish()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean performFinish() {
		setSaveLocal(selectSaveDestinationPage.isSaveLocally());
		setLocalPath(selectSaveDestinationPage.getLocalFilePath());

		// Always returns true, so the wizard closes; nothing is saved here, and the copied values
		// stay available through the getters.
		return true;
	}

	public boolean isSaveLocal() {
		return saveLocal;
	}

	public void setSaveLocal(boolean saveLocal) {
		this.saveLocal = saveLocal;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isShare() {
		return this.selectSaveDestinationPage.isShare();
	}

	public ProfileMetadataInfo getShareInfo() {
		ProfileMetadataInfo info = new ProfileMetadataInfo();

		info.setFolder(this.selectSaveDestinationPage.getProfileFolder());
		info.setName(this.selectSaveDestinationPage.getProfileName());
		info.setDescription(this.selectSaveDestinationPage.getProfileDescription());

		// A replacement is kept only if its team equals the selected team's ID; a profile from
		// another team is dropped and null is stored. getTeam must be non-null whenever a
		// replacement exists, since its ID is read.
		if (this.selectSaveDestinationPage.getReplacementProfile() != null
				&& this.selectSaveDestinationPage.getReplacementProfile().getTeam()
						.equals(this.selectSaveDestinationPage.getTeam().getTeamID())) {
			info.setReplacementProfile(this.selectSaveDestinationPage.getReplacementProfile());
		} else {
			info.setReplacementProfile(null);
		}

		info.setTeam(this.selectSaveDestinationPage.getTeam());
		
		info.setStart(this.selectSaveDestinationPage.isLaunch());
		
		info.setSaveConnectedFile(this.selectSaveDestinationPage.getSaveConnectedFile());
		// This reuses the page's local file path, the same value performFinish copies into
		// localPath.
		info.setConnectedFilePath(this.selectSaveDestinationPage.getLocalFilePath());
		
		// always open
		info.setType(LorrotorProfile.Type.OPEN);
		return info;
	}
}
