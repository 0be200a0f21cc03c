/*
 * Shows a profile picker on the Eclipse splash screen and, once the user chooses, launches the
 * chosen profile and ends the process. init builds the widgets and, when at least one managed
 * profile exists, spins a local event loop until a button listener clears showSplash. The combo's
 * selection listener keeps lorrotorProfile current, and "Advanced Mode" clears it so the loop
 * falls through without launching. The nested monitor part routes startup progress calls onto the
 * display thread through updateUI, dropping them once the widgets are disposed.
 */
package com.lorrotor.yim.ui.launcher.application;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.launcher.LauncherApplication;
import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.StartupThreading;
import org.eclipse.ui.splash.BasicSplashHandler;

public class LauncherSplashHandler extends BasicSplashHandler {
	
	/**
	 * Progress monitor shown inside the splash whose overrides may be called from any thread; each
	 * hands the inherited behaviour to updateUI and skips it if the part is already disposed by
	 * the time it runs on the UI thread.
	 */
	class SplashProgressMonitorPart extends ProgressMonitorPart {
		
		public SplashProgressMonitorPart(Composite parent, Layout layout) {
			super(parent, layout);
		}

		public ProgressIndicator getProgressIndicator() {
			return fProgressIndicator;
		}

		public Label getProgressText() {
			return fLabel;
		}
		
		@Override
		public void beginTask(final String name, final int totalWork) {
			updateUI(new Runnable() {
				public void run() {
					// Checked inside the runnable because a call queued with asyncExec can run
					// after the splash composite has been disposed.
					if (isDisposed()) {
						return;
					}
					SplashProgressMonitorPart.super.beginTask(name, totalWork);
				}
			});
		}
		
		@Override
		public void done() {
			updateUI(new Runnable() {
				public void run() {
					if (isDisposed()) {
						return;
					}
					SplashProgressMonitorPart.super.done();
				}
			});
		}
		
		@Override
		public void internalWorked(final double work) {
			updateUI(new Runnable() {
				public void run() {
					if (isDisposed()) {
						return;
					}
					SplashProgressMonitorPart.super.internalWorked(work);
				}
			});
		}
		
		@Override
		public void setFont(final Font font) {
			updateUI(new Runnable() {
				public void run() {
					if (isDisposed()) {
						return;
					}
					SplashProgressMonitorPart.super.setFont(font);
				}
			});
		}
		
		@Override
		protected void updateLabel() {
			updateUI(new Runnable() {
				public void run() {
					if (isDisposed()) {
						return;
					}
					SplashProgressMonitorPart.super.updateLabel();
				}
			});
		}
		
	}
	
 	private SplashProgressMonitorPart progressMonitorPart;
 	/**
 	 * Loop flag for doEventLoop: set true before the loop and cleared by either button's listener,
 	 * which runs on the same thread during readAndDispatch.
 	 */
 	private boolean showSplash;
 	
 	/**
 	 * Profile to launch once the loop ends; null means no launch, either because nothing is
 	 * selected or because Advanced Mode was pressed.
 	 */
 	private ILorrotorProfile lorrotorProfile;
	
	private Composite splashComposite;
	private Button launchEclipse;
	private Combo combo;
	private Button customizeEclipse;
	
	@Override
	public void init(Shell splash) {
		super.init(splash);
		configureUISplash();
		Display d = getSplash().getDisplay();
		try {
			boolean created = createUI();
			splash.layout(true);
			// createUI returns false when there are no managed profiles, so the splash keeps its
			// disabled controls and init returns without blocking.
			if (created) {
				doEventLoop();
			}
		} catch (SWTException e) {
			if (d.isDisposed()) {
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (splashComposite != null) {
				splashComposite.dispose();
			}
		}
	}
	
	private boolean createUI() throws Exception {
		splashComposite = new Composite(getSplash(), SWT.BORDER);
		// Four columns: row one is spacer, combo spanning two, filler; row two is spacer, Advanced
		// Mode, Launch, filler; the progress part spans all four. marginTop pushes the controls
		// 140 pixels below the splash's top edge.
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 140;
		layout.marginLeft = 5;
		splashComposite.setLayout(layout);
	
		GridDataFactory.fillDefaults().span(1, 1).hint(30, SWT.DEFAULT).align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(new Label(splashComposite, SWT.NONE));
		
		combo =  new Combo(splashComposite, SWT.READ_ONLY);
		
		final ComboViewer comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Every input element must be an ILorrotorProfile.
				return ((ILorrotorProfile)element).getName();
			}
		});
		ILorrotorProfile[] managedProfiles = Application.getApplication().getManagedProfiles(LorrotorLauncher.getDefault().getMonsoon());
		comboViewer.setInput(managedProfiles);
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)comboViewer.getSelection();
				if (!selection.isEmpty()) {
					// Also fires for the programmatic setSelection calls below, so the default
					// profile is recorded without any user action.
					lorrotorProfile = (ILorrotorProfile)selection.getFirstElement();
				} else {
					lorrotorProfile = null;
				}
			}
		});
		GridDataFactory.fillDefaults().span(2, 1).hint(280, SWT.DEFAULT).align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(combo);
		
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(new Label(splashComposite, SWT.NONE));
		
		GridDataFactory.fillDefaults().span(1, 1).hint(30, SWT.DEFAULT).align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(new Label(splashComposite, SWT.NONE));
		
		customizeEclipse = new Button(splashComposite, SWT.PUSH);
		customizeEclipse.setText("Advanced Mode");
		customizeEclipse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the profile makes doEventLoop return without launching, after which
				// init simply returns.
				disableUserInteraction();
				lorrotorProfile = null;
				showSplash = false;
			}
		});
		
		launchEclipse = new Button(splashComposite, SWT.PUSH);
		
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.LEFT, SWT.BOTTOM).grab(false, false).applyTo(customizeEclipse);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.BOTTOM).grab(false, false).applyTo(launchEclipse);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(new Label(splashComposite, SWT.NONE));
		
		launchEclipse.setText("Launch");
		launchEclipse.setEnabled(false);
		
		launchEclipse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				disableUserInteraction();
				showSplash = false;
			}
		});
		
		// Launch is re-enabled whenever the user picks an entry in the combo.
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchEclipse.setEnabled(true);
			}
		});
		
		progressMonitorPart = new SplashProgressMonitorPart(splashComposite, new GridLayout());
		
		GridDataFactory.fillDefaults().span(4, 1).align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(progressMonitorPart);
		
		// With no profiles every control is disabled and false tells init to skip the event loop.
		if (managedProfiles.length == 0) {
			launchEclipse.setEnabled(false);
			combo.setEnabled(false);
			customizeEclipse.setEnabled(false);
			return false;
		}
		
		String lastStartedManagedProfile = Application.getApplication().getLastStartedManagedProfile();
		
		// Defaults to the first profile, then the loop replaces it with the one whose id matches
		// the last started id; for ids a, b, c and a stored "b" the combo shows b, while an
		// unknown id leaves a selected.
		comboViewer.setSelection(new StructuredSelection(managedProfiles[0]));
		
		if (lastStartedManagedProfile != null && lastStartedManagedProfile.length() > 0) {
			for (int i = 0; i < managedProfiles.length; i++) {
				if (managedProfiles[i].getId().equals(lastStartedManagedProfile)) {
					comboViewer.setSelection(new StructuredSelection(managedProfiles[i]));
					break;
				}
			}
		}
		
		launchEclipse.setEnabled(true);
		
		return true;
	}
	
	protected void disableUserInteraction() {
		combo.setEnabled(false);
		launchEclipse.setEnabled(false);
		customizeEclipse.setEnabled(false);
	}

	/**
	 * Runs r directly on the display thread; from any other thread it queues r with asyncExec
	 * wrapped in a StartupRunnable. Does nothing once the splash shell is null or disposed, so
	 * progress reported after closing is dropped.
	 */
	private void updateUI(Runnable r) {
		Shell splashShell = getSplash();
		if (splashShell == null || splashShell.isDisposed()) {
			return;
		}
		Display display = splashShell.getDisplay();
		if (Thread.currentThread() == display.getThread())
			r.run();
		else {
			StartupThreading.StartupRunnable startupRunnable = new StartupThreading.StartupRunnable() {

				public void runWithException() throws Throwable {
					r.run();
				}
			};
			display.asyncExec(startupRunnable);
		}
	}
	
	@Override
	public IProgressMonitor getBundleProgressMonitor() {
		// Null until createUI reaches the construction of the progress part.
		return progressMonitorPart;
	}
	
	private void configureUISplash() {
		getSplash().setLayout(new FillLayout());

		// INHERIT_DEFAULT makes child widgets draw with the shell's background.
		getSplash().setBackgroundMode(SWT.INHERIT_DEFAULT);
	}
	
	/**
	 * Blocks init, pumping events until a button clears showSplash; then, if a profile is chosen,
	 * it makes a local copy, records the profile id as last started and launches it, and each
	 * launch path ends with System.exit.
	 */
	private void doEventLoop() throws UnreadableProfileException, IOException {
		Shell splash = getSplash();
		
		showSplash = true; 
		while (showSplash) {
			if (!splash.getDisplay().readAndDispatch()) {
				splash.getDisplay().sleep();
			}
		}
		
		if (lorrotorProfile != null) {
			Application application = Application.getApplication();
			ILocalProfile localProfile = application.createLocalCopy(lorrotorProfile, LorrotorLauncher.getDefault().getMonsoon(), splash, false);
			
			application.setLastStartedManagedProfile(lorrotorProfile.getId());
			
			// When ping succeeds the display is closed before the online launch; otherwise the
			// offline launch runs with the display still open and it is closed afterwards.
			if (LorrotorLauncher.getDefault().getMonsoon().ping()) {
				splash.getDisplay().close();
				Integer returnValue = application.launchLocalProfile(localProfile);
				
				// Shutdown launcher
				if (IApplication.EXIT_OK.equals(new Integer(returnValue.intValue()))) {
					System.exit(returnValue);
				} else {
					// Lets try if we can launch it offline
					if (returnValue.intValue() == LauncherApplication.INSTALLATION_FAILED || returnValue.intValue() == LauncherApplication.UNKNOWN_EXCEPTION) {
						boolean launchOffLine = application.launchOffLine(lorrotorProfile, LorrotorLauncher.getDefault().getMonsoon());
						if (!launchOffLine) {
							application.getErrorReporter().showError("Could not launch profile while off-line.");
						}
						// After the offline attempt the process exits with 0 whether or not that
						// attempt succeeded, so the failure code is not passed on.
						System.exit(0);
					}
					// Any other non-OK launcher code becomes the process exit status.
					System.exit(returnValue);
				}
			} else {
				boolean launchOffLine = application.launchOffLine(lorrotorProfile, LorrotorLauncher.getDefault().getMonsoon());
				if (!launchOffLine) {
					application.getErrorReporter().showError("Could not launch profile while off-line.");
				}
				splash.getDisplay().close();
				System.exit(0);
			}
		}
	}

}
