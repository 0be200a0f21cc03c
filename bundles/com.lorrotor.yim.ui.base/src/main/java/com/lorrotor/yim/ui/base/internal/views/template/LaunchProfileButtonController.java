/*
 * Builds a push button that launches a profile through the IProfileStarter service, tracking
 * whether a launchable file is known and whether the editor has unsaved edits. The editor reports
 * file state through setLastSaved or resetLastSaved and edit state through notifyDirty and
 * notifySaved, and the click handler reads these flags. Without a known file, a click either saves
 * a link file for the current profile or builds a temporary profile, then makes a local copy if
 * still no file exists. createLaunchButton must run before setLastSaved, resetLastSaved or
 * userReallyWantsToStart, which use the stored button.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.services.IProfileStarter;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileFactory;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.FileSaveUserInteraction;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.ProfileLinkSaver;
import com.lorrotor.yim.ui.base.templates.IDirtyStateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a button that launches the current profile.
 * 
 */
public class LaunchProfileButtonController implements IDirtyStateListener {

	/**
	 * True once setLastSaved has received a non-null file; cleared by resetLastSaved and at button
	 * creation.
	 */
	private boolean saved;
	/**
	 * File handed to the start service; set by setLastSaved, or during a click by a saved link
	 * file or a local copy.
	 */
	private File location;
	private Button button;
	/**
	 * Set by notifyDirty, cleared by notifySaved, which setLastSaved and resetLastSaved also call.
	 */
	private boolean dirty;

	public Button createLaunchButton(final EditInstallationView parent,
			final Composite container) {
		Button result = new Button(container, SWT.PUSH);
		Image image = UIImages.getImage("SCHEDULE_LAUNCH"); //$NON-NLS-1$
		result.setImage(image);
		result.setText("Launch..."); //$NON-NLS-1$
		result.setToolTipText("Save the profile to be able to launch it."); //$NON-NLS-1$

		result.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				ILorrotorProfile lorrotorProfile = null;
				boolean tempProfile = false;
				if (!saved) {
					IOperationManager oam = YimPlugin.getOperationManager();
					// With a current profile the link-file route is taken; without one the user
					// chooses between Save As and a temporary profile.
					if (oam.getCurrentProfile() != null) {
						boolean encryptFiles;
						try {
							encryptFiles = oam
									.getMonsoon()
									.getConfiguration()
									.getEncryptFiles();
						} catch (final OfflineException e1) {
							// When offline the encryption setting cannot be read, so the link file
							// is written unencrypted.
							encryptFiles = false;
						}
						if (dirty) {
							// ask whether to go back and save before launching
							MessageDialog offerSave = new MessageDialog(
									container.getShell(),
									"Confirm Launch", //$NON-NLS-1$
									container.getShell().getImage(),
									"The profile has been modified. Would you like to go back and save it before you launch?", //$NON-NLS-1$
									MessageDialog.WARNING,
									new String[] {
											"Yes, take me back so I can save", //$NON-NLS-1$
											"No, launch the old version" }, 0); //$NON-NLS-1$
							int open = offerSave.open();
							// Button 0, the default, means going back to save, so the click ends
							// without launching.
							if (open == 0) {
								return;
							}
						}
						// save current profile as link file in the local profile store
						ILorrotorProfile currentProfile = oam.getCurrentProfile()
								.getLorrotorProfile();
						// Built from the editor's controls with name, description and
						// configurations copied from the current profile; it is launched only
						// through the local copy below, when location is still null.
						lorrotorProfile = parent.getProfileDataAccess()
								.buildProfileData();
						lorrotorProfile.setName(currentProfile.getName());
						lorrotorProfile.setDescription(currentProfile
								.getDescription());
						lorrotorProfile.setConfigurations(currentProfile
								.getConfigurations());

						IProfileStarter service = (IProfileStarter) YimPlugin
								.getService(IProfileStarter.class);

						// Marking the profile temporary makes the later checks skip the saved-file
						// requirement and the dirty prompt.
						tempProfile = true;
						try {
							File localProfileStore = service
									.getLocalProfileStore();
							File localLinkProfile = new File(
									localProfileStore, "" + currentProfile.getId() //$NON-NLS-1$
											+ ".lorrotor"); //$NON-NLS-1$
							FileSavedStatus saveStatus = new ProfileLinkSaver(
									currentProfile.getTeam(),
									currentProfile.getId(), currentProfile,
									encryptFiles, new FileSaveUserInteraction(
											container.getShell()),
									localLinkProfile.getAbsolutePath())
									.save();
							// A declined or failed save leaves location unchanged, so a null
							// location leads to the local copy below.
							if (saveStatus.wasSaved())
								location = saveStatus.getLocation();
						} catch (IOException e1) {
							tempProfile = true;
							e1.printStackTrace();
						}
					} else {
						MessageDialog offerSave = new MessageDialog(
								container.getShell(),
								"Confirm Launch", //$NON-NLS-1$
								container.getShell().getImage(),
								"The profile has not been saved. Would you like to save the profile so it can be launched again?", //$NON-NLS-1$
								MessageDialog.WARNING,
								new String[] { "Yes, save this profile", //$NON-NLS-1$
										"No thanks, just launch the profile" }, //$NON-NLS-1$
								0);
						int open = offerSave.open();
						// Save As leaves tempProfile false, so the check after this block ends the
						// click without launching.
						if (open == 0) {
							parent.saveAs("Save profile"); //$NON-NLS-1$
						} else {
							SliceID sliceID = oam.getSlice().getSliceID();
							PlaceID placeId = oam.getPlace();
							String owner = "none"; //$NON-NLS-1$
							LorrotorProfile.Type type = LorrotorProfile.Type.OPEN;
							boolean p2UIEnabled = true;
							IMonsoonComponent[] items = oam
									.getPlanManager().getItems();
							List<String> features = new ArrayList<String>();
							for (IMonsoonComponent iMonsoonComponent : items) {
								features.add(iMonsoonComponent.getId());
							}
							// Placeholder id and names, open type, current slice and place, and
							// one feature per plan-manager component id.
							lorrotorProfile = LorrotorProfileFactory.createProfile(
									"00000000", "Temp Profile", "Temp Profile", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									"temp", sliceID, placeId, owner, type, //$NON-NLS-1$
									p2UIEnabled, features);
							ILorrotorProfile buildProfileData = parent
									.getProfileDataAccess().buildProfileData();
							// Update strategy and, when present, configurations come from the
							// editor so the temporary profile matches the screen.
							lorrotorProfile
									.setUpdateStrategy(buildProfileData
											.getUpdateStrategy());
							if (buildProfileData.getConfigurations() != null)
								lorrotorProfile
										.setConfigurations(buildProfileData
												.getConfigurations());
							tempProfile = true;
							// Clearing location forces the local-copy step below to produce the
							// file to launch.
							location = null;
						}
					}
					// A temporary profile without a file is written as a local copy; if that
					// fails, nothing is launched.
					if (tempProfile && location == null) {
						IProfileStarter service = (IProfileStarter) YimPlugin
								.getService(IProfileStarter.class);
						try {
							ILocalProfile localCopy = service.createLocalCopy(
									lorrotorProfile, YimPlugin
											.getOperationManager()
											.getMonsoon(), result.getShell(),
									true);
							location = localCopy.getFile();
						} catch (IOException e1) {
							e1.printStackTrace();
							return;
						}
					}
				}
				// Reached after Save As, when there is neither a saved file nor a temporary
				// profile.
				if (!saved && !tempProfile) {
					return;
				}
				// Only launches of a saved file ask about unsaved edits here.
				if (!tempProfile && !canStart()) {
					return;// no start
				}
				// The help on opening .lorrotor files is shown only when launching a saved file.
				if (!tempProfile && location != null)
					showHelpMessage(container.getShell());
				IProfileStarter service = (IProfileStarter) YimPlugin
						.getService(IProfileStarter.class);
				// Every route reaching here has a location: saved means setLastSaved stored a
				// non-null file, and temporary routes return unless a file was saved or copied.
				String fileName = location.getAbsolutePath();
				service.start(container.getShell(), new Path(fileName),
						YimPlugin.getOperationManager().getMonsoon());
			}
		});
		// Starts unsaved, so a click before any setLastSaved call takes the save or temporary
		// route.
		setSaved(false);
		this.button = result;
		return result;
	}

	private void setSaved(boolean saved) {
		this.saved = saved;
	}

	public static void showHelpMessage(Shell shell) {
		// The preference flag decides whether the how-to dialog appears; the dialog's show-again
		// answer is written back, so false suppresses it on later launches.
		IPreferenceStore preferenceStore = UIPlugin.getDefault()
				.getPreferenceStore();
		boolean showDialog = preferenceStore
				.getBoolean("SHOW_HOWTO_OPEN_LORROTOR_FILES_DIALOG"); //$NON-NLS-1$

		if (showDialog) {
			HowToStartLorrotorFileDialog howToDialog = new HowToStartLorrotorFileDialog(
					shell);

			howToDialog.open();
			preferenceStore.setValue(
					"SHOW_HOWTO_OPEN_LORROTOR_FILES_DIALOG", //$NON-NLS-1$
					howToDialog.showAgain());
		}
	}

	public boolean canStart() {
		// Only dirty state prompts; the user's answer is returned, so declining cancels the
		// launch.
		if (dirty) {
			return userReallyWantsToStart();
		}
		return true;
	}

	protected boolean userReallyWantsToStart() {
		// Uses the stored button and location, so it needs createLaunchButton to have run and a
		// file to be known.
		return MessageDialog
				.openQuestion(
						button.getShell(),
						"Unsaved changes",
						"Changes where made since the profile was last saved. The changes won't be reflected in the launched profile.\nLaunch "
								+ location.getAbsolutePath() + " anyway?");
	}

	/**
	 * Saves the location of the most recently saved profile file. This enables
	 * new executions even without changes to the profile.
	 * 
	 * @param location
	 *            of the profile file or <code>null</code>
	 */
	public void setLastSaved(File location) {
		// Both this and resetLastSaved end with notifySaved, clearing dirty, and set the tooltip
		// to what a click would launch.
		this.location = location;
		if (location != null) {
			setSaved(true);
			button.setToolTipText("Launch file " + location.getAbsolutePath());
		} else {
			setSaved(false);
			button.setToolTipText("No .lorrotor file available to launch.");
		}
		notifySaved();
	}

	public void resetLastSaved() {
		this.location = null;
		setSaved(false);
		button.setToolTipText("No .lorrotor file known for the current profile.");
		notifySaved();
	}

	@Override
	public void notifyDirty() {
		this.dirty = true;
	}

	@Override
	public void notifySaved() {
		this.dirty = false;
	}
}
