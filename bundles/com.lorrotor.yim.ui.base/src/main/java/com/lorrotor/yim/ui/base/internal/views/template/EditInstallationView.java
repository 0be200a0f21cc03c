/*
 * Shows the installation data of a profile in an Eclipse view, lets the user edit it, and sends
 * each save to one of several targets. createButtonBarCreator builds the dirty tracking and the
 * footer, and loads the local profile into the running field when one exists. doSave then
 * schedules an EditProfileJob for a shared profile, replaces the local file for an unshared one,
 * or falls back to the save-as wizard when nothing is running. setEditedProfileInput is the only
 * code that assigns running, and it also refreshes the title and passes the profile to the
 * operation manager. isDirty and promptToSaveOnClose read DirtyControls, so both report clean
 * until the footer exists.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.template.savedialog.ProfileMetadataInfo;
import com.lorrotor.yim.ui.base.internal.views.template.savedialog.SaveWizard;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;
import com.lorrotor.yim.ui.base.savebuttons.ProfileSaver;
import com.lorrotor.yim.ui.base.templates.IDirtyStateListener;
import com.lorrotor.yim.ui.base.templates.InstallState;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart2;

/**
 * View that contains a form showing all installed features for the current
 * profile.
 */
public class EditInstallationView extends AbstractEditInstallationView {

	public static String VIEW_ID = "com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView"; //$NON-NLS-1$

	/**
	 * A reference to the local representation of the currently running profile.
	 * This field might be null if no profile is currently running, i.e. the user
	 * started an Eclipse instance without using the <code>.lorrotor</code> file.
	 */
	private ILocalProfile running;

	/**
	 * Assigned only in createButtonBarCreator, and only in its local-profile and launcher
	 * branches; otherwise it stays null, which handleChangedContentException checks for.
	 */
	private IEditInstallationFooter footer;
	/**
	 * Null until createButtonBarCreator runs; isDirty and promptToSaveOnClose treat null as clean.
	 */
	private DirtyControls dirtyControls;

	/**
	 * Supplies the Monsoon used to read configuration and profiles, and receives every change of
	 * the edited profile through setCurrentProfile.
	 */
	private final IOperationManager oma;
	/**
	 * Holds the footer and dirty controls so that dispose releases them before the superclass
	 * disposes itself.
	 */
	private Disposables disposables = new Disposables();
	private final IPlatformUtil platformUtil;

	/**
	 * The injected utility is used only by isSaveAsAllowed; the branches in createButtonBarCreator
	 * call PlatformUtil.getInstance() directly.
	 */
	public EditInstallationView(IPlatformUtil platformUtil) {
		this.platformUtil = platformUtil;
		oma = YimPlugin.getOperationManager();
	}

	public EditInstallationView() {
		this(PlatformUtil.getInstance());
	}

	/**
	 * Factory method that creates all buttons and info messages at the bottom of the view.
	 */
	@Override
	protected IControlsCreator createButtonBarCreator(IProfileDataAccessor profileDataAccess,
			InstallState dirtyPropagater) {
		// Created before the footer because both footer constructors take it.
		dirtyControls = new DirtyControls(dirtyPropagater);
		// Both saved and dirty events fire PROP_DIRTY, so the workbench asks isDirty again
		// whichever way the state changed.
		dirtyPropagater.addDirtyListener(new IDirtyStateListener() {

			public void notifySaved() {
				// Force update of the isDirty flag
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}

			public void notifyDirty() {
				// Force update of the isDirty flag
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		});

		// The order decides precedence: a local profile wins even under the launcher, a launcher
		// without one gets the generic footer, and RAP is rejected.
		if (ProvisioningUtil.hasLocalProfile()) {
			// Runs before the footer is built so that running is already set when it is passed in.
			// If loading fails on first creation, handleChangedContentException sees a null
			// footer, so it only logs and shows the dialog.
			initFromLocalProfile();
			footer = new EditCurrentInstallationFooter(this, running, profileDataAccess,
					YimPlugin.getProfileManager(), YimPlugin.getLoginManager(), dirtyControls, dirtyPropagater);
		} else if (PlatformUtil.getInstance().isLorrotorLauncher()) {
			dirtyControls.setSavedMessages("(Profile saved)",
					"Start your Eclipse by running the .lorrotor file from your file system.");
			footer = new EditGenericInstallationFooter(profileDataAccess, dirtyControls, dirtyPropagater, this);
		} else if (PlatformUtil.getInstance().isRunningRAP()) {
			// There is no EditInstallationView in the RAP perspective ...
			throw new IllegalStateException();
		}

		disposables.add(footer);
		disposables.add(dirtyControls);
		return footer;
	}

	@Override
	public void dispose() {
		// Footer and dirty controls are released before the superclass tears the view down.
		disposables.dispose();
		super.dispose();
	}

	@Override
	protected void handleChangedContentException(Throwable caught) {
		UIPlugin.log("Error while initializing view content", caught); //$NON-NLS-1$
		// The footer can still be null here when loading fails inside createButtonBarCreator.
		if (footer != null) {
			footer.setReadonly();
		}
		MessageDialog.openError(getSite().getShell(), "Failed to load profile data", //$NON-NLS-1$
				"The profile data of the running Eclipse instance could not be loaded.\n" + //$NON-NLS-1$
						"You may edit and save new profiles, but can't change the running profile."); //$NON-NLS-1$
	}

	/**
	 * Loads the profile data of the running profile into the view. Any failure
	 * while loading is passed to {@link #handleChangedContentException(Exception)}.
	 */
	private void initFromLocalProfile() {
		try {
			// running must be set first because the next line reads it. If getLocalProfile throws,
			// setInput is skipped and running keeps its previous value.
			setEditedProfileInput(ProvisioningUtil.getLocalProfile(oma.getMonsoon()));
			setInput(running.getLorrotorProfile());
		} catch (Exception caught) {
			handleChangedContentException(caught);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// A null running means there is no file or server profile to overwrite, so the user picks
		// a target in the wizard instead.
		if (running == null) {
			// no local profile anymore, maybe it was deleted.
			// giving the user a save pane instead...
			saveAs("Save"); //$NON-NLS-1$
			return;
		}

		boolean encrypted = false;
		IMonsoon monsoon = oma.getMonsoon();
		try {
			// The encryption flag is read before either branch. Being offline aborts the whole
			// save with a dialog, even for shared profiles, which do not use the flag.
			encrypted = monsoon.getConfiguration().getEncryptFiles();
		} catch (OfflineException e) {
			SaveButtons.showSaveFailedDueToOffline(getViewSite().getShell());
			return;
		}

		// A shared profile is saved to the server copy that has the same id among the user's own
		// and group profiles.
		if (running.getShared()) {
			ILoginManager loginManager = YimPlugin.getLoginManager();
			try {
				ProfileMetadataInfo metadata = new ProfileMetadataInfo();

				IProfileManager profileManager = YimPlugin.getProfileManager();
				ILorrotorProfile[] profiles = profileManager.getMyProfiles();
				ILorrotorProfile[] groupProfiles = profileManager.getMyGroupProfiles();
				// The two arrays are concatenated with own profiles first, for example 2 own and 3
				// group profiles give 5 slots, own at 0..1 and group at 2..4. An id present in
				// both therefore resolves to the own profile.
				ILorrotorProfile[] allProfiles = new ILorrotorProfile[profiles.length + groupProfiles.length];
				System.arraycopy(profiles, 0, allProfiles, 0, profiles.length);
				System.arraycopy(groupProfiles, 0, allProfiles, profiles.length, groupProfiles.length);

				ILorrotorProfile replacement = findProfileIn(running.getLorrotorProfile().getId(), allProfiles);
				metadata.setReplacementProfile(replacement);
				// With saveNew false, EditProfileJob updates the replacement instead of creating a
				// profile. Name, description and folder are copied from the server profile, so
				// only the content from buildProfileData changes.
				metadata.setSaveNew(false);
				metadata.setName(replacement.getName());
				metadata.setDescription(replacement.getDescription());
				metadata.setFolder(replacement.getFolder());

				// The job runs asynchronously, and the install state is marked saved immediately
				// without waiting for its outcome.
				new EditProfileJob(metadata, getProfileDataAccess().buildProfileData(), loginManager, profileManager)
						.schedule();
				getInstallState().saved();
			} catch (NotFoundException caught) {
				// The not found exception in this case also states that the profile could not be edited as we don't
				// have write permission on it.
				MessageDialog.openError(getSite().getShell(), "Can not write profile", //$NON-NLS-1$
						"Can not write to the shared profile. Do you have write permissions?"); //$NON-NLS-1$
				UIPlugin.log("Can not write to the shared profile with id " + running.getLorrotorProfile().getId(), //$NON-NLS-1$
						caught);
			}
		} else {
			// The state becomes saved only when ProfileSaver reports that the local file was
			// actually written.
			if (ProfileSaver.get().replaceLocal(running.getFile(), getProfileDataAccess().buildProfileData(), encrypted,
					getSite().getShell(), null).wasSaved()) {
				getInstallState().saved();
			}
		}
	}

	/**
	 * Linear search that returns the first profile whose id matches; id must be non-null because
	 * equals is called on it.
	 */
	private ILorrotorProfile findProfileIn(String id, ILorrotorProfile[] profiles) throws NotFoundException {
		for (ILorrotorProfile each : profiles) {
			if (id.equals(each.getId())) {
				return each;
			}
		}
		throw new NotFoundException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doSaveAs() {
		saveAs("Save as..."); //$NON-NLS-1$
	}

	@SuppressWarnings("synthetic-access")
	void saveAs(String dialogTitle) {
		// The wizard is seeded with the name of the current profile data. The size is set after
		// create() because the dialog shell exists only from then on.
		SaveWizard saveWizard = new SaveWizard(getProfileDataAccess().buildProfileData().getName(), oma.getMonsoon());
		WizardDialog dialog = new WizardDialog(getSite().getShell(), saveWizard);
		dialog.create();
		dialog.getShell().setSize(600, 600);
		dialog.open();
		// A cancelled wizard ends the call without saving anywhere.
		if (dialog.getReturnCode() == IDialogConstants.CANCEL_ID) {
			return;
		}

		// The local and share options are checked independently, so one call may save locally and
		// then share.
		if (saveWizard.isSaveLocal()) {
			FileSavedStatus status = SaveButtons.saveLocalProfileWithUserInteraction(getProfileDataAccess(), oma,
					getSite().getShell(), saveWizard.getLocalPath());
			if (status.wasSaved()) {
				getInstallState().saved();
				try {
					// The written file is read back so that running, the title and the current
					// profile all point to the new file. A read failure is only reported, since
					// the file is already saved.
					setEditedProfileInput(LocalProfileFactory.read(status.getLocation(), oma.getMonsoon()));
				} catch (UnreadableProfileException e) {
					handleProfileLoadException(e);
				}

				footer.setLastSavedFile(status.getLocation());
			}
		}

		if (saveWizard.isShare()) {
			// Snapshots the profile data before the overwrite question and the save run.
			IProfileDataAccessor delegate = new ProfileDataHolder(getProfileDataAccess().buildProfileData());
			final ProfileMetadataInfo profileInfo = saveWizard.getShareInfo();
			// Buttons are indexed 0 Overwrite and 1 Keep Both Versions. Any result other than 0
			// sets saveNew, so a new profile is created instead of replacing the existing one.
			if (profileInfo.getReplacementProfile() != null) {
				MessageDialog messageDialog = new MessageDialog(getSite().getShell(),
						"Overwrite Profile", null, //$NON-NLS-1$
						"This profile already exists on the server. Would you like to overwrite it?", //$NON-NLS-1$
						MessageDialog.WARNING, new String[] { "Overwrite", "Keep Both Versions" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
				final int choice = messageDialog.open();

				// Overwrite existing profile if the above dialog's Overwrite
				// button is selected.
				profileInfo.setSaveNew(choice != 0);
			}
			SaveButtons.saveTemplateWithUserInteraction(delegate, getSite().getShell(), profileInfo,
					new ISharedProfileSavedCallback() {
						@Override
						public void sharedProfileWasSaved(final ILorrotorProfile profile,
								final FileSavedStatus localFileLocation) {
							// The view update is posted with asyncExec to the shell's display
							// thread, so it runs there whichever thread invokes the callback.
							getSite().getShell().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									getInstallState().saved();
									try {
										ILocalProfile newInput;
										// Builds a local profile linked to the saved server
										// profile by team and id; it becomes the edited input.
										newInput = LocalProfileFactory.createLink(profile.getTeam(), profile.getId(),
												oma.getMonsoon(), new NullProgressMonitor());
										setEditedProfileInput(newInput);
									} catch (Exception e) {
										handleProfileLoadException(e);
									}

									// A null last-saved file is passed when no local copy was
									// written.
									footer.setLastSavedFile(localFileLocation.wasSaved() ? localFileLocation.getLocation() : null);
								}
							});
						}
					}, false);
		}
	}

	/**
	 * Null is accepted here, as in showProfile(null), and then leaves the view without an edited
	 * profile.
	 */
	private void setEditedProfileInput(ILocalProfile newInput) {
		running = newInput;
		// The title depends on the edited profile
		firePropertyChange(IEditorPart.PROP_TITLE);
		oma.setCurrentProfile(newInput);
	}

	private void handleProfileLoadException(Exception e) {
		MessageDialog.openError(getSite().getShell(), "An error occured", //$NON-NLS-1$
				"The Profile was saved, but could not be loaded into the editor."); //$NON-NLS-1$
		UIPlugin.log("Could not load shared profile.", e); //$NON-NLS-1$
	}

	@Override
	public boolean isDirty() {
		if (dirtyControls == null) {
			return false;
		}
		return dirtyControls.getDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is offered only when the injected platform utility reports the launcher.
		return platformUtil.isLorrotorLauncher();
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// Always true, so the workbench always calls promptToSaveOnClose, which decides on its
		// own.
		return true;
	}

	@Override
	public int promptToSaveOnClose() {
		if (dirtyControls == null) {
			return ISaveablePart2.NO;
		}
		// The mere presence of this system property, with any value, skips the prompt.
		if (System.getProperty("yim.ignore.dirty.install.on.shutdown") != null) { //$NON-NLS-1$
			return ISaveablePart2.NO;
		}
		boolean continueShutdown = true;
		boolean isDirty = dirtyControls.getDirty();
		if (isDirty) {
			continueShutdown = userWantsToContinueShutdown();
		}
		// NO lets the close continue without a workbench save, because the dialog path saves on
		// its own; CANCEL vetoes the close.
		return continueShutdown ? ISaveablePart2.NO : ISaveablePart2.CANCEL;
	}

	protected boolean userWantsToContinueShutdown() {
		Shell shell = getSite().getShell();
		String title = "Unsaved Changes"; //$NON-NLS-1$
		String message = "Profile '" + getRunningProfileName() + "' has been modified. Save changes?"; //$NON-NLS-1$ //$NON-NLS-2$
		String[] buttonLabels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
				IDialogConstants.CANCEL_LABEL };
		MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, buttonLabels,
				0) {
			@Override
			public int open() {
				// The SWT.SHEET style is added at open time, which attaches the question to its
				// parent window on platforms that support sheets.
				setShellStyle(getShellStyle() | SWT.SHEET);
				return super.open();
			}
		};
		int open = dialog.open();
		// The button index decides: 0 Yes saves, then continues; 1 No continues; any other result,
		// such as Cancel, stops the shutdown. doSave may only have scheduled a job when it
		// returns.
		if (open == 0) {
			// Yes was pushed
			doSave(new NullProgressMonitor());
			// Save task may be running in parallel
			return true;
		} else if (open == 1) {
			// No was pushed
			return true;
		} else {
			return false;
		}
	}

	private String getRunningProfileName() {
		// Falls back to "untitled" both when no profile is edited and when its name is blank after
		// trimming.
		String result = "untitled"; //$NON-NLS-1$
		if (running == null) {
			// keep default
		} else {
			String name = running.getLorrotorProfile().getName();
			if (name.trim().length() > 0) {
				result = name;
			}
		}
		return result;
	}

	@Override
	public String getTitle() {
		if (running == null) {
			return super.getTitle();
		}
		ProfileLabels labels = new ProfileLabels(running);
		try {
			// Reading the name can throw for a damaged profile; the catch keeps the type and
			// replaces the name with a notice.
			return "" + labels.getProfileType() + ": " + labels.getProfileName(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return "" + labels.getProfileType() + " (could not read the profile)"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getTitleToolTip() {
		if (running == null) {
			return super.getTitleToolTip();
		}
		ProfileLabels labels = new ProfileLabels(running);
		try {
			return labels.getProfileTooltip();
		} catch (Exception e) {
			return "(could not read the profile)"; //$NON-NLS-1$
		}
	}

	/**
	 * Loaded the profile into this view for editing.
	 *
	 * @param newInput
	 *            the unpacked profile
	 */
	public void showProfile(final ILocalProfile newInput) {
		// Before the view is initialized, the call is stored as an initializer that repeats it
		// later with the same input.
		if (!isInitialized()) {
			setInitializer(new Runnable() {

				@Override
				public void run() {
					showProfile(newInput);
				}
			});
			return;
		}

		// Replacing the content discards edits, so a dirty view asks first and stops if the user
		// declines.
		if (isDirty()) {
			boolean proceed = MessageDialog.openQuestion(getSite().getShell(), "Unsaved changes?", //$NON-NLS-1$
					"The Eclipse Installation view contains unsaved changes that will be lost.\nProceed anyway?"); //$NON-NLS-1$
			if (!proceed) {
				return;
			}
		}
		try {
			// Changes are ignored while clearing and loading so that filling the form does not
			// mark it dirty. Tracking is re-enabled and marked saved afterwards, and re-enabled in
			// the catch too.
			getInstallState().ignoreChanges();
			clear();
			// A null input leaves the view cleared and the footer's last-saved file unchanged;
			// resetView resets the footer separately.
			if (newInput != null) {
				setInput(newInput.getLorrotorProfile());
				footer.setLastSavedFile(newInput.getFile());
			}
			setEditedProfileInput(newInput);
			getInstallState().reactOnChanges();
			getInstallState().saved();
			dirtyControls.clear();
			firePropertyChange(IEditorPart.PROP_DIRTY);
		} catch (Exception caught) {
			getInstallState().reactOnChanges();
			UIPlugin.log("Error while initializing view content", caught); //$NON-NLS-1$
			MessageDialog.openError(getSite().getShell(), "Failed to load profile data", //$NON-NLS-1$
					"The profile data could not be loaded."); //$NON-NLS-1$
		}
	}

	public void resetView() {
		// footer.reset runs even if showProfile was deferred or declined by the user.
		showProfile(null);
		footer.reset();
	}

}
