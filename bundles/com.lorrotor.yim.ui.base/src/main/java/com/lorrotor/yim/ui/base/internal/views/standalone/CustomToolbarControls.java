/*
 * Builds a one-row toolbar inside a given composite: a logo label, a places toggle button or an
 * empty filler, a feedback button and a search field from SearchText. The places button opens a
 * PlacesShell and shows the current place's name. A background Job reads that name through a
 * Places cache and posts it back to the UI thread. The job reruns on each medium change reported
 * by the operation manager. Whether the places button appears is decided once, at creation, from
 * the server configuration; being offline counts as disabled.
 */
package com.lorrotor.yim.ui.base.internal.views.standalone;

import com.lorrotor.client.common.Places;
import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.MediumAdapter;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.interaction.Grgevf;
import com.lorrotor.yim.ui.base.internal.places.PlacesShell;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CustomToolbarControls implements IControlsCreator {

	/**
	 * Must match the number of children createControls adds to the parent: logo, places button or
	 * filler, feedback button, search composite.
	 */
	private static final int NUM_CONTROLS = 4;
	private IOperationManager oma;

	public CustomToolbarControls() {
		// Fetched once and used for the medium listener, the place lookups and the IMonsoon given
		// to the places cache.
		oma = YimPlugin.getOperationManager();
	}

	public void createControls(final Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_CONTROLS)
				.equalWidth(false).margins(5, 0).create());

		Label label = new Label(parent, SWT.NONE);
		String logo = "LORROTOR_LOGO";
		// Launcher builds show a different logo image key.
		if (PlatformUtil.getInstance().isLorrotorLauncher()) {
			logo = "LAUNCHER_LOGO";
		}
		label.setImage(UIImages.getImage(logo));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
				.grab(false, true).create());
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				// Only a double-click inside the 25-by-25-pixel top-left corner of the logo calls
				// open on a new Grgevf.
				if (e.x < 25 && e.y < 25) {
					new Grgevf(parent.getDisplay()).open();
				}
			}
		});

		addPlacesBtn(parent);
		addFeedbackBtn(parent);

		Composite searchParent = new Composite(parent, SWT.NONE);
		searchParent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER)
				.grab(false, true).create());
		new SearchText().createControls(searchParent);
	}

	private void addFeedbackBtn(final Composite parent) {
		Button openFeedbackBtn = new Button(parent, SWT.FLAT);
		openFeedbackBtn.setText("Feedback");
		openFeedbackBtn.setImage(UIImages.getImage("FEEDBACK"));
		openFeedbackBtn.addSelectionListener(new SelectionAdapter() {

			// Shows the feedback view on the active page; if the view cannot be created, the
			// failure is logged and an error dialog is shown instead.
			public void widgetSelected(final SelectionEvent e) {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				openFeedbackView(parent, page);
			}

			private void openFeedbackView(final Composite parent, final IWorkbenchPage page) {
				try {
					page.showView("com.lorrotor.yim.ui.base.internal.views.feedback.FeedbackView");
				} catch (PartInitException caught) {
					UIPlugin.log("Could not open feedback view", caught);
					MessageDialog
							.openError(
									parent.getShell(),
									"Could not open feedback view",
									"An error occured while opening the feedback view.\nThis is unfortunate, but not all is lost. Open your browser and surf to http://feedback.example to give feedback.");
				}
			}

		});
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false)
				.applyTo(openFeedbackBtn);
	}

	private void addPlacesBtn(final Composite parent) {
		// When the feature is off, an empty grabbing label takes the button's cell so the
		// four-column grid keeps its shape.
		if (isPlaceFeatureEnabled()) {
			initPlaceBtn(parent);
		} else {
			Label dummyLabel = new Label(parent, SWT.NONE);
			dummyLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
					.align(SWT.RIGHT, SWT.CENTER).create());
		}
	}

	private void initPlaceBtn(final Composite parent) {
		// The cache is shared by the name job and by every PlacesShell opened from this button.
		final Places placesCache = new Places(PlaceIO.getDefault(), oma.getMonsoon());
		final Button openShellBtn = new Button(parent, SWT.FLAT | SWT.TOGGLE);
		hookName(openShellBtn, placesCache);
		openShellBtn.setImage(UIImages.getImage("PLACES"));
		openShellBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.align(SWT.RIGHT, SWT.CENTER).create());
		openShellBtn.addSelectionListener(new SelectionAdapter() {

			private PlacesShell shell;

			public void widgetSelected(final SelectionEvent e) {
				// The toggle state drives the shell: pressed disposes any earlier shell and opens
				// a fresh one, released disposes it. When the shell is closed some other way, its
				// disposable resets the toggle to unpressed.
				if (openShellBtn.getSelection()) {
					disposeOldShell();
					shell = new PlacesShell(placesCache, openShellBtn.getShell(), openShellBtn);
					shell.open();
					shell.addDisposable(new IDisposable() {

						public void dispose() {
							openShellBtn.setSelection(false);
						}
					});
				} else {
					disposeOldShell();
				}
			}

			private void disposeOldShell() {
				// The shell is null before the first press and may already be disposed after being
				// closed.
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}

		});
	}

	/**
	 * Returns false unless the configuration can be read; an OfflineException leaves the default
	 * false.
	 */
	private boolean isPlaceFeatureEnabled() {
		boolean result = false;
		try {
			IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
			result = monsoon.getConfiguration().getEnablePlaceFeature();
		} catch (OfflineException e) {
			// offline: the place feature stays disabled
		}
		return result;
	}

	private void hookName(final Button openShellBtn, final Places placesCache) {
		final String name = "Places...";
		openShellBtn.setText(name);
		// Every medium change reruns the name job, so the label follows the current place.
		final MediumAdapter mediumListener = new MediumAdapter() {
			public void mediumChanged(final ISlice newSlice) {
				runPlaceNameJob(openShellBtn, placesCache);
			}
		};
		oma.addMediumListener(mediumListener);
		// Removing the listener with the button stops later medium changes from scheduling jobs
		// for a disposed button.
		openShellBtn.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(final DisposeEvent e) {
				oma.removeMediumListener(mediumListener);
			}

		});
		// The first lookup runs at once, so the current place shows without waiting for a change;
		// until it finishes the text is "Places...".
		runPlaceNameJob(openShellBtn, placesCache);
	}

	/**
	 * Reads the name on a background Job so the cache lookup, which may add a place with progress,
	 * stays off the UI thread. The result is posted back with asyncExec because SWT widgets may
	 * only be touched on their display's thread. The button may be disposed by then, and a null
	 * name leaves the text unchanged.
	 */
	protected void runPlaceNameJob(final Button openShellBtn, final Places placesCache) {
		final Display display = openShellBtn.getDisplay();
		Job job = new Job("Reading places") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				final String name = determineName(placesCache, monitor);
				display.asyncExec(new Runnable() {
					public void run() {
						if (name != null && !openShellBtn.isDisposed()) {
							openShellBtn.setText(name);
							openShellBtn.getParent().layout();
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private String determineName(final Places placesCache, final IProgressMonitor monitor) {
		String name;
		try {
			// An unknown place is added to the cache first; any exception from these calls falls
			// back to the default text "Places...".
			if (!placesCache.isKnown(oma.getPlace())) {
				placesCache.add(oma.getPlace(), monitor);
			}
			name = placesCache.getPlace(oma.getPlace()).getName();
		} catch (Exception e) {
			name = "Places...";
		}
		return name;
	}
}
