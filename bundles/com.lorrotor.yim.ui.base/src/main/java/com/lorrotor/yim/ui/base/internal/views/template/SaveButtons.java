/*
 * Creates SWT push buttons that start saving and implements two save flows that share the same
 * encryption lookup and offline warning. The local flow builds the profile data, reads the
 * encryption setting from the monsoon configuration, hands the data to ProfileSaver, and remembers
 * the written path in the preferences. The shared flow runs inside an AuthenticatingAction and
 * schedules an EditProfileJob. When that job succeeds, it can write a connected file through
 * ProfileLinkSaver, notifies the caller, and may start the profile from that file. The save-copy
 * button opens a SaveWizard and passes its result to one of the two flows.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.services.IProfileStarter;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.AuthenticatingAction;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.template.savedialog.ProfileMetadataInfo;
import com.lorrotor.yim.ui.base.internal.views.template.savedialog.SaveWizard;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;
import com.lorrotor.yim.ui.base.savebuttons.ProfileSaver;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.IFileSaveDirections;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.ProfileLinkSaver;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart;

public class SaveButtons {

	/**
	 * The button only forwards the click to the part's doSaveAs, so the save-as behaviour is
	 * decided by the ISaveablePart.
	 */
	static Button createSaveAsButton(final ISaveablePart saver, Composite parent) {
		
		Button button = new Button(parent, SWT.PUSH);
		button.setImage(UIImages.getImage("workbench_save_as")); //$NON-NLS-1$
		button.setText("Save as...");
		button.setToolTipText("Save with a different name or location.");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saver.doSaveAs();
			}
		});
		
		return button;
	}

	/**
	 * Clicking calls doSave with a NullProgressMonitor, so the part gets no progress feedback from
	 * this button.
	 */
	static Button createSaveButton(final ISaveablePart saver, Composite parent) {
		Button button = new Button(parent, SWT.PUSH);
		button.setImage(UIImages.getImage("workbench_save")); //$NON-NLS-1$
		button.setToolTipText(UITexts.scheduleBar_removeAll);
		button.setText("Save");
		button.setToolTipText("Save changes to running profile.");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saver.doSave(new NullProgressMonitor());
			}
		});
		
		return button;
	}
	
	/**
	 * Saves the profile on the server once a user is logged in. Afterwards a connected
	 * file is written and the profile is started, if requested by the metadata info.
	 * @param profileDataAccess
	 * @param parentShell
	 * @param templateMetadataInfo
	 * @param savedCallback
	 * @param connectWorkspaceProvisioning
	 */
	public static void saveTemplateWithUserInteraction(final IProfileDataAccessor profileDataAccess, final Shell parentShell, final ProfileMetadataInfo templateMetadataInfo, final ISharedProfileSavedCallback savedCallback, final boolean connectWorkspaceProvisioning) {
		final ILoginManager loginManager = YimPlugin.getLoginManager();
		
		// The help message is shown before login is checked, so it appears even if authentication
		// later fails.
		if(templateMetadataInfo.isStart()) {
			LaunchProfileButtonController.showHelpMessage(parentShell);
		}
		
		(new AuthenticatingAction(loginManager, parentShell) {
			
			@Override
			protected void runWithLoggedInUser(User user) {
				
				// The profile data is built only after a user is logged in, and it is captured so
				// the job listener can later read its team and id.
				final ILorrotorProfile data = profileDataAccess.buildProfileData();
								
				final EditProfileJob job = new EditProfileJob(templateMetadataInfo, data, loginManager, YimPlugin.getProfileManager());
				job.addJobChangeListener(new JobChangeAdapter() {
					// This callback can run outside the UI thread, which is why the dialogs opened
					// below go through the display's syncExec.
					public void done(IJobChangeEvent event) {
						if(event.getResult().isOK()) {
							// This stays an unsaved status when no connected file is requested, so
							// the start step below is skipped in that case.
							FileSavedStatus saved = new FileSavedStatus(); //created by saving with link
							
							if(templateMetadataInfo.isSaveConnectedFile()) {
								String originalGroupId, originalProfileId;
								// A new profile links to its own team and id. Otherwise the link
								// uses the ids of the replacement profile, so the file points at
								// the profile that was overwritten on the server.
								if(templateMetadataInfo.saveNew()) {
									originalGroupId = data.getTeam();
									originalProfileId = data.getId();
									saved = saveLocalReference(parentShell, originalGroupId, originalProfileId, data, templateMetadataInfo.getConnectedFilePath());
								}
								else {
									originalGroupId = templateMetadataInfo.getReplacementProfile().getTeam();
									originalProfileId = templateMetadataInfo.getReplacementProfile().getId();
									saved = saveLocalReference(parentShell, originalGroupId, originalProfileId, data, templateMetadataInfo.getConnectedFilePath());
								}
							}
							
							// The callback runs on every successful job, whether or not a file was
							// written.
							savedCallback.sharedProfileWasSaved(job.getSavedProfile(), saved);
							// The profile is started only when a connected file was actually
							// written, because that file's absolute path is what gets launched.
							if(templateMetadataInfo.isStart() && saved.wasSaved()) {
								IProfileStarter service = (IProfileStarter)YimPlugin.getService(IProfileStarter.class);
								String fileName = saved.getLocation().getAbsolutePath();
								service.start(parentShell, new Path(fileName), YimPlugin.getOperationManager().getMonsoon());
							}
						}
					}

					// Returns an unsaved status when the configuration is unreachable. Otherwise
					// it returns whatever ProfileLinkSaver reports for the fixed target path.
					private FileSavedStatus saveLocalReference(final Shell parentShell, String groupID, String profileID, ILorrotorProfile data, final String filePath) {
						IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
						boolean encryptFiles;
						try {
							encryptFiles = monsoon.getConfiguration().getEncryptFiles();
						} catch (OfflineException e) {
							parentShell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									showSaveFailedDueToOffline(parentShell);
								}
							});
							// The server save has already succeeded at this point, so only the
							// local file is skipped.
							return new FileSavedStatus();
						}
						FileSavedStatus saved = new ProfileLinkSaver(groupID, profileID, data, encryptFiles, new IFileSaveDirections() {
							
							// The default value is ignored and the path from the metadata info is
							// always used.
							@Override
							public String askUserForFilename(String defaultValue) {
								//the target file is already known, nothing to ask the user
								return filePath;
							}
							
							@Override
							public void showErrorToUser(String messageTitle, Exception exception) {
								parentShell.getDisplay().syncExec(new Runnable() {
									
									@Override
									public void run() {
										// The message tells the user that the server copy exists
										// even though the file failed.
										MessageDialog.openError(parentShell, "Error while saving file", "The profile was saved on the server, but the file " +filePath+ " could not be written. Select your profile in the \"Profiles\" view and save a connected file to a different location.");
									}
								});
							}
						}).save();
						return saved;
					}
					
				});
				// The listener is registered before scheduling, so the done notification cannot be
				// missed.
				job.schedule();
			}
		}).run();
	}
	

	/**
	 * Saves profile as a file. Returns an unsaved status if the configuration could not be accessed.
	 * @param profileDataAccess 
	 * @param oma
	 * @param parent
	 * @param suggestFileName
	 * @return FileSavedStatus 
	 */
	public static FileSavedStatus saveLocalProfileWithUserInteraction(IProfileDataAccessor profileDataAccess, IOperationManager oma, Shell parent, String suggestFileName) {
		ILorrotorProfile data = profileDataAccess.buildProfileData();
		IMonsoon monsoon = oma.getMonsoon();
		boolean encryptFiles;
		try {
			encryptFiles = monsoon.getConfiguration().getEncryptFiles();
		} catch (OfflineException e) {
			showSaveFailedDueToOffline(parent);
			return new FileSavedStatus();
		}
		// ProfileSaver handles any file choice, starting from suggestFileName, and reports the
		// outcome in the returned status.
		FileSavedStatus saved = ProfileSaver.get().saveLocal(data, encryptFiles, parent, suggestFileName);
		if (saved.wasSaved()) {
			File location = saved.getLocation();
			// Only a non-null location whose path is non-blank after trimming is stored under
			// OPEN_PROFILE_PREVIOUS_PROFILE.
			if(location != null && location.getAbsolutePath().trim().length()>0) {
				IPreferenceStore preferences = UIPlugin.getDefault().getPreferenceStore();
				preferences.setValue("OPEN_PROFILE_PREVIOUS_PROFILE", location.getAbsolutePath());
			}
		}
		return saved;
	}

	public static Button createSaveCopyButton(final Composite parent, final IOperationManager oma, final IProfileDataAccessor profileDataAccessor) {
		Button button = new Button(parent, SWT.PUSH);
		Image image = UIImages.getImage("workbench_save_as"); //$NON-NLS-1$
		button.setImage(image);
		button.setText("Save copy...");
		button.setToolTipText("Save a copy in a different local file. This won't affect the running profile.");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wizard is seeded with the current profile's name, so the profile data is
				// built once here and again by whichever save flow follows.
				SaveWizard saveWizard = new SaveWizard(profileDataAccessor.buildProfileData().getName(), oma.getMonsoon());
				WizardDialog dialog = new WizardDialog(parent.getShell(), saveWizard);
				dialog.create();
				dialog.getShell().setSize(600, 600);
				// Cancelling the wizard ends the click with nothing saved.
				if(dialog.open()==Window.CANCEL) {
					return;
				}
				// Local saving takes precedence. If the wizard reports neither local nor share,
				// the click does nothing.
				if(saveWizard.isSaveLocal()) {
					saveLocalProfileWithUserInteraction(profileDataAccessor, oma, parent.getShell(), saveWizard.getLocalPath());
				}
				else if(saveWizard.isShare()) {
					// Sharing from this button never writes workspace provisioning and ignores the
					// saved result through an empty callback.
					saveTemplateWithUserInteraction(profileDataAccessor, parent.getShell(), saveWizard.getShareInfo(), new ISharedProfileSavedCallback() {
						
						@Override
						public void sharedProfileWasSaved(ILorrotorProfile user,
								FileSavedStatus localFileLocation) {
							//nothing to do here when only sharing
						}
								
					}, false);
				}
			}
		});
		return button;
	}

	/**
	 * This is reused by both save flows whenever the encryption setting cannot be read because the
	 * service is offline.
	 */
	public static void showSaveFailedDueToOffline(Shell parentShell) {
		MessageDialog.openWarning(parentShell, "Can not write profile", "Saving could not be completed because necessary configuration parameters could not be accessed.\nPlease make sure you are connected to the internet and try again.");
	}

}
