/*
 * Builds the footer row of the editor for the running installation. The row holds a spacer, a
 * login link, the dirty-state controls, save-copy and save buttons, and a restart button when the
 * workbench was started with the launcher. Save is enabled only when canSave() holds and the
 * editor is dirty. canSave() combines saveAllowed, which comes from the login state and profile
 * ownership, with the sticky read-only flag set by setReadonly. createControls registers a login
 * listener and dirty listeners, and dispose removes them again through the shared Disposables.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.Restart;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.dialog.LoginDialog;
import com.lorrotor.yim.ui.base.templates.IDirtyStateListener;
import com.lorrotor.yim.ui.base.templates.InstallState;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISaveablePart;

/**
 * Footer for Currently selected installation Editor.
 */

public class EditCurrentInstallationFooter implements IControlsCreator, ILoginListener, IDisposable, IEditInstallationFooter{

	
	/**
	 * Handed to the save-copy button; createRestartButton also receives it.
	 */
	private IProfileDataAccessor profileProvider;
	
	private final IOperationManager oma = YimPlugin.getOperationManager();
	private Button save;
	private final ILocalProfile running;
	/**
	 * Once setReadonly sets this, it is never cleared, so canSave() stays false for the rest of
	 * the footer's life.
	 */
	private boolean initSaveDisabled = false;
	/**
	 * Recomputed by setAccessibilityLoginAndSave; it stays false until that first runs from
	 * createControls.
	 */
	private boolean saveAllowed = false;
	private Control login;
	private final IProfileManager proma;
	private final ILoginManager loma;
	private final Disposables disposables = new Disposables();
	
	private DirtyControls dirtyControl;
	private final ISaveablePart saver;
	private final InstallState dirtyPropagater;
	
	public EditCurrentInstallationFooter(final ISaveablePart saver, ILocalProfile running, IProfileDataAccessor profileProvider, IProfileManager proma, ILoginManager loma, DirtyControls dirtyControls, InstallState dirtyPropagater) {
		this.saver = saver;
		this.running = running;
		this.profileProvider = profileProvider;
		
		this.proma = proma;
		this.loma = loma;
		this.dirtyControl = dirtyControls;
		this.dirtyPropagater = dirtyPropagater;	
	}
	

	public void createControls(Composite parent) {
		// Decides both whether a restart button exists and how many grid columns the parent gets.
		boolean launcherUsed = UIPlugin.getDefault().startedWithLauncher();

		// create some space on the left
		Label space = new Label(parent, SWT.NONE);
		
		// The order of creation is the column order: space, login, dirty controls, save copy,
		// save, then restart if present.
		login = createLoginLink(parent);
		addDirtyControls(parent);
		Button saveAs = SaveButtons.createSaveCopyButton(parent, oma, profileProvider);
		save = createSaveButton(parent);

		Button restart = null;
		if (launcherUsed) {
			restart = createRestartButton(parent, profileProvider);
		}
		
		
		// determine widget size
		int numColumns = launcherUsed ? 6 : 5;
		
		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(saveAs);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(login);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(save);


		// set space to dominate the size beside the right end of the footer
		GridDataFactory.fillDefaults().hint(20, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(space);
		
		GridLayoutFactory.fillDefaults().numColumns(numColumns).applyTo(parent);

		// set a current state of the login Label - react on changing login properties later
		setAccessibilityLoginAndSave();
		
		// Removed again through disposables, so dispose must be called to stop login callbacks
		// reaching disposed widgets.
		loma.addLoginListener(this);
		disposables.add(new IDisposable() {
			public void dispose() {
				loma.removeLoginListener(EditCurrentInstallationFooter.this);
			}
		});
		
		// The two overloads differ in what a save notification triggers: enabling restart, or
		// running an update check.
		if (launcherUsed) {
			hookEnablement(save, restart);
		} else {
			hookEnablement(save);
		}
	}
	
	/**
	 * Couples the save and restart buttons to the dirty state: saving is possible
	 * while dirty, restarting only once saved.
	 */
	private void hookEnablement(final Button saveBtn, final Button restartBtn) {
		IDirtyStateListener dirtyListener = new IDirtyStateListener() {
			
			public void notifySaved() {
				saveBtn.setEnabled(false);
				restartBtn.setEnabled(true);
			}
			
			public void notifyDirty() {
				saveBtn.setEnabled(canSave());
				restartBtn.setEnabled(false);
			}
		};
		dirtyPropagater.addDirtyListener(dirtyListener);
		disposables.add(new IDisposable() {
			public void dispose() {
				dirtyPropagater.removeDirtyListener(dirtyListener);
			}
		});
		// Starting state: save follows canSave() and the current dirty flag, and restart stays
		// disabled until the first notifySaved.
		saveBtn.setEnabled(canSave() && dirtyControl.getDirty());
		restartBtn.setEnabled(false);
	}
	
	/**
	 * Used without the launcher; here a save also triggers an update check for the running
	 * profile's Lorrotor profile.
	 */
	private void hookEnablement(final Button saveBtn) {
		IDirtyStateListener dirtyListener = new IDirtyStateListener() {
			
			public void notifySaved() {
				saveBtn.setEnabled(false);
				ILorrotorProfile lorrotorProfile = running.getLorrotorProfile();
				oma.getInstallManager().performCheckForUpdates(lorrotorProfile, oma.getMonsoon(), true);
			}
			
			public void notifyDirty() {
				saveBtn.setEnabled(canSave());
			}
		};		
		dirtyPropagater.addDirtyListener(dirtyListener);
		disposables.add(new IDisposable() {
			public void dispose() {
				dirtyPropagater.removeDirtyListener(dirtyListener);
			}
		});
		
		saveBtn.setEnabled(canSave() && dirtyControl.getDirty());
	}

	private void addDirtyControls(Composite parent) {
		// The dirty controls get their own composite so that they occupy a single cell of the
		// footer grid.
		Composite dirtyParent = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(dirtyParent);
		dirtyControl.createControls(dirtyParent);
	}

	/**
	 * Creating a convenient label containing a hyperlink, to login from here.
	 * The hyperlink label will be disabled and hidden, if a user is logged in.
	 */
	private Control createLoginLink(final Composite parent) {
		final Link result = new Link(parent, SWT.NONE);
		result.setText("<a>(read-only)</a>");
		result.setToolTipText("Click to log in.");
		
		result.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A successful login is expected to reach this footer through stateChanged, which
				// recomputes the link and save state.
				new LoginDialog(parent.getShell()).open();
			}
		});
		return result;
	}

	/**
	 * removes all listeners from controlls.
	 */
	public void dispose() {
		disposables.dispose();
	}
	
	/**
	 * this method can be called only if the save button is not null. this call sets the
	 * login message and sets the save button properly.
	 */
	protected void setAccessibilityLoginAndSave() {
		// syncExec runs the update on the display thread and blocks the caller until it finishes,
		// so login callbacks from other threads still touch widgets on the UI thread.
		save.getDisplay().syncExec(new Runnable() {
			public void run() {

				boolean visible = false;
				
				// Without a login manager or profile, save is disabled and the login link's
				// visibility is left as it was.
				if (loma == null || running == null) {
					save.setEnabled(false);
					save.getParent().layout();
					return;
				}
									
				if (loma.isLoggedIn() && running.getShared() && 
						running.getLorrotorProfile() != null && 
						running.getLorrotorProfile().getId() != null) {

					
					boolean saveEnabled = false;
					
					// saveEnabled becomes true if any of the user's profiles has the running
					// profile's id; for example, running id "a" and profile ids "b","a" give true.
					for (ILorrotorProfile each : proma.getMyProfiles()) {
						if (running.getLorrotorProfile().getId().equals(each.getId())) {
							saveEnabled = true;
						}
					}
					
					
					saveAllowed = saveEnabled;
					save.setEnabled(canSave() && dirtyControl.getDirty());
					login.setEnabled(false);
					// When the user is logged in but does not own the profile, the link stays
					// visible but disabled, showing "(read-only)".
					visible = !saveEnabled;
				} else if (running.getShared()) {

					// the opened profile is shared - according to the login state, writing is not allowed
					visible = true;
					saveAllowed = false;
					save.setEnabled(false);
					login.setEnabled(true);
				} else if (!running.getShared()) {
					
					// the opened profile is not a shared one - saving is allowed unless read-only was requested
					visible = false;
					saveAllowed = true;
					save.setEnabled(canSave() && dirtyControl.getDirty());
				}
				
				// hiding or showing the login label 
				GridData layoutData = (GridData) login.getLayoutData();
				layoutData.exclude = !visible;
				login.setVisible(visible);

				save.getParent().layout();

			}
		});
	}	
	
	private Button createSaveButton(final Composite parent) {
		// save is assigned here so that setReadonly can act on the button; a setReadonly call made
		// earlier is applied now.
		Button button = SaveButtons.createSaveButton(saver, parent);
		save = button;
		if (initSaveDisabled) {
			setReadonly();
		}
		return button;
	}
	
	/**
	 * Calling this before createControls only records the flag; calling it afterwards also
	 * disables the button at once.
	 */
	public void setReadonly() {
		initSaveDisabled = true;
		if (save == null) {
			// applied once the save button is created
			return;
		}
		save.setEnabled(false);
		save.setToolTipText("The running profile cannot be changed.");
	}
	
	
	/**
	 * The dirty state is ignored here; callers combine this with dirtyControl.getDirty() or with a
	 * dirty notification.
	 */
	private boolean canSave() {
		return saveAllowed && !initSaveDisabled;
	}

	public Control getLogin() {
		return this.login;
	}

	public Control getSave() {
		return this.save;
	}

	/**
	 * The argument is not used; the state is read again from loma.isLoggedIn().
	 */
	public void stateChanged(boolean isLoggedIn) {
		setAccessibilityLoginAndSave();
	}

	/**
	 * This works only after createControls has built the dirty controls.
	 */
	public String getDirtyText() {
		return dirtyControl.getDirtyLabel().getText();
	}

	public void setLastSavedFile(File location) {
		// ignored
	}

	public void reset() {
		// ignored
	}
	
	private Button createRestartButton(final Composite parent, IProfileDataAccessor profileDataAccessor) {
		Button button = new Button(parent, SWT.PUSH);
		Image image = UIImages.getImage("SCHEDULE_LAUNCH");
		button.setImage(image);
		button.setText("Restart...");
		button.setToolTipText("Restart workbench.");

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The restart uses the running profile, not the profile accessor passed in.
				Restart.restartWithLauncher(parent.getShell(), running);
			}
		});

		return button;
		
	}
	

}
