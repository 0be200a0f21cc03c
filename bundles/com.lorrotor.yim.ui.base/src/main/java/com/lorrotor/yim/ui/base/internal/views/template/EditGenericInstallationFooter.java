/*
 * Builds the footer for the generic installation editor: a spacer, the dirty-state controls,
 * save-as, save and launch buttons in a five-column grid. All three buttons are enabled only while
 * the plan manager holds at least one item, which a plan listener keeps up to date.
 * LaunchProfileButtonController receives dirty notifications and is told about the last saved file
 * through setLastSavedFile and reset. Both listeners are removed in dispose, and setReadonly has
 * no effect.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.ui.base.templates.InstallState;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Footer for the generic installation editor.
 */
public class EditGenericInstallationFooter implements IEditInstallationFooter {

	private final DirtyControls dirtyControls;
	private LaunchProfileButtonController runProfileButtonController;
	private Disposables disposables = new Disposables();
	private EditInstallationView saver;
	
	public EditGenericInstallationFooter(IProfileDataAccessor profileProvider, DirtyControls dirtyControls, InstallState dirtyPropagater, EditInstallationView saver) {
		this.dirtyControls = dirtyControls;
		this.saver = saver;
		this.runProfileButtonController = new LaunchProfileButtonController();
		// Registered at construction time, so the controller gets dirty notifications even before
		// createControls; dispose unregisters it.
		dirtyPropagater.addDirtyListener(runProfileButtonController);
		disposables.add(new IDisposable() {
			public void dispose() {
				dirtyPropagater.removeDirtyListener(runProfileButtonController);
			}
		});
	}

	public void createControls(Composite parent) {
		Label empty = new Label(parent, SWT.NONE);
		Composite dirtyParent = new Composite(parent, SWT.NONE);
		dirtyControls.createControls(dirtyParent);
		Button saveAsProfile = SaveButtons.createSaveAsButton(saver, parent);
		Button saveProfile = SaveButtons.createSaveButton(saver, parent);
		Button start = runProfileButtonController.createLaunchButton(saver, parent);
		
		// The launch button is passed as well, so it shares the plan-based enablement with the two
		// save buttons.
		hookEnablement(parent.getDisplay(), saveAsProfile, saveProfile, start);
		
		// The empty label grabs the spare width and pushes the remaining controls to the right.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(empty);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(start);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(saveAsProfile);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(saveProfile);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(dirtyParent);

		GridLayoutFactory.swtDefaults().numColumns(5).applyTo(parent);
	}
	
	
	/**
	 * Each button's enabled state is whether the plan has items: 0 items disable all of them, 3
	 * items enable all of them.
	 */
	private void hookEnablement(final Display display, final Button... saveButtons) {
		final IPlanManager planManager = YimPlugin.getOperationManager().getPlanManager();
		
		
		final IPlanListener listener = new IPlanListener() {
			public void planChanged() {
				// The update is queued on the display thread, so planChanged may fire from any
				// thread; buttons disposed in the meantime are skipped.
				display.asyncExec(new Runnable() {
					public void run() {
						display.asyncExec(new Runnable() {
							public void run() {
								for (Button each : saveButtons) {
									if (!each.isDisposed()) {
										each.setEnabled(planManager.getItems().length > 0);
									}
								}
							}
						});
						
					}
				});
			}
			
			public void resolutionChanged(IResolution currentResolution) {
			}
		};
		
		// Called once before registering so the buttons get a starting state; that update still
		// runs asynchronously.
		listener.planChanged();
		planManager.addPlanListener(listener);
		disposables.add(new IDisposable() {
			public void dispose() {
				planManager.removePlanListener(listener);
			}
		});
	}

	public void setReadonly() {
		// ignored
	}
	
	public void dispose() {
		disposables.dispose();
	}

	public void setLastSavedFile(File location) {
		// The controller keeps this location; reset clears it again.
		this.runProfileButtonController.setLastSaved(location);
	}
	
	public void reset() {
		this.runProfileButtonController.resetLastSaved();
	}

}
