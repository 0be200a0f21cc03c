package com.lorrotor.yim.ui.internal.trim;

import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.ITargetListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * LorrotorTrimManager:
 * 
 * (1) adds/removes the control to/from the workbench trim area,
 * (2) adapts the controls visibility due to state-changes of the medium and
 * 		the target.
 *
 */
public class LorrotorTrimManager {
	/**
	 * The single instance. start() creates it and stop() clears it.
	 */
	private static LorrotorTrimManager manager;
	
	/**
	 * The most recently scheduled start job; stop() clears it.
	 */
	private static Job startJob;
	
	private IPropertyChangeListener preferenceListener;
	private IMediumListener mediumListener;
	private IWindowListener windowListener;
	private ITargetListener targetListener;
	
	private boolean areUpdatesAvailable;
	
	/**
	 * Create new LorrotorTrimManager.
	 */
	private LorrotorTrimManager() {
		this.areUpdatesAvailable = TrimUtil.areUpdatesAvailabe();
		createPreferenceListener();
		createMediumListener();
		createWindowListener();
		createTargetListener();
		
		// The constructor runs in the job's worker thread, but SWT widgets must be touched on the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateVisibility();
			}
		});
	}
	
	/**
	 * Start the manager in its own system job.
	 */
	public static synchronized void start() {
		// start() returns before the manager exists. Creation happens later, when the job runs.
		Job job = new Job(UITexts.lorrotorTrimManager_trimName) {
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (LorrotorTrimManager.class) {
					if (LorrotorTrimManager.startJob == this && LorrotorTrimManager.manager == null)
						LorrotorTrimManager.manager = new LorrotorTrimManager();
				}
				
				return Status.OK_STATUS;
			}
		};
		// A system job is not shown in the progress UI.
		job.setSystem(true);
		startJob = job;
		job.schedule();
	}
	
	/**
	 * Stop the manager.
	 */
	public static synchronized void stop() {
		if (startJob != null) {
			startJob.cancel();
			startJob = null;
		}
		if (manager != null) {
			manager.dispose();
			// Cleared so that a later start() can create a fresh manager.
			manager = null;
		}
	}
	
	/**
	 * Do cleanup.
	 */
	public void dispose() {
		if (this.preferenceListener != null)
			getPrefs().removePropertyChangeListener(this.preferenceListener);

		if (this.mediumListener != null)
			OperationManager.getInstance().removeMediumListener(this.mediumListener);
		
		if (this.windowListener != null)
			PlatformUI.getWorkbench().removeWindowListener(this.windowListener);
		
		if (this.targetListener != null)
			OperationManager.getInstance().removeTargetListener(this.targetListener);
	}
	
	/**
	 * Wrap the control with the main composite.
	 * 
	 * @param parent The trim's parent in the current workbench window.
	 * 
	 * @return The wrapper.
	 */
	private Composite createTrimControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		
		Label label = createLabel(main);
		
		addMenu(label);
		
		return main;
	}

	/**
	 * The trim's control, contributed to the status trim in plugin.xml. The class name of the
	 * manager is the trim id there; isShowing() and hide() look the trim up by the same id, so
	 * both must match.
	 */
	public static class TrimControl extends WorkbenchWindowControlContribution {
		@Override
		protected Control createControl(Composite parent) {
			if (manager != null && manager.getPrefs().getBoolean("SHOW_TRIM_CONTROL"))
				return manager.createTrimControl(parent);
			// Before the manager runs, or while the preference is off, the window has no control;
			// if the preference was turned on meanwhile, the control is made anew.
			final IWorkbenchWindow window = getWorkbenchWindow();
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					hide(window);
					if (manager != null && manager.getPrefs().getBoolean("SHOW_TRIM_CONTROL"))
						show(window);
				}
			});
			return new Composite(parent, SWT.NONE);
		}
	}

	/**
	 * Create the actual lable with its tooltip text, icon and installed mouselisteners.
	 * 
	 * @param main The main composite.
	 * @return The control.
	 */
	private Label createLabel(Composite main) {
		Label result = new Label(main, SWT.NONE);
		
		// The icon, tooltip and click action are fixed when the label is created. A changed state
		// only shows after refresh() rebuilds the label. Clicking the up-to-date icon does
		// nothing.
		if (this.areUpdatesAvailable) {
			result.setImage(UIImages.getImage("UPDATES_ONLY"));
			result.setToolTipText(UITexts.trimControl_updatesAvailable);
			result.addMouseListener(new UpdatesMouseAdapter(this));
		} else {
			result.setImage(UIImages.getImage("OBJ_INSTALLED_FEATURE"));
			result.setToolTipText(UITexts.trimControl_upToDate);
		}
		
		// When not self-targeting, the label is disabled and the explanation goes on the
		// composite's tooltip.
		if (!KnowThyselfUtil.isSelfTargeting()) {
			result.setEnabled(false);
			main.setToolTipText(UITexts.lorrotorTrimManager_externalTarget);
		}
		
		return result;
	}

	/**
	 * Add a <i><b>Disable</b></i> context menu to that control.
	 * 
	 * @param parent The control to receive the menu.
	 */
	private void addMenu(Control parent) {
		Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(UITexts.trimControl_disable);
		item.addSelectionListener(new DisableSelectionAdapter(this));
		
		parent.setMenu(menu);
	}
	
	/**
	 * Listen to the preference-store of the plug-in.
	 */
	private void createPreferenceListener() {
		this.preferenceListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String key = event.getProperty();
				if ("SHOW_TRIM_CONTROL".equals(key))
					updateVisibility();
			}
		};
		getPrefs().addPropertyChangeListener(this.preferenceListener);
	}
	
	/**
	 * If the target changes, rebuild the trim-controls.
	 */
	private void createTargetListener() {
		this.targetListener = new ITargetListener() {
			public void targetChanged() {
				// The trim is rebuilt so that the self-targeting check in createLabel() runs
				// again.
				refresh();
			}
		};
		OperationManager.getInstance().addTargetListener(this.targetListener);
	}
	
	/**
	 * Add a listener to track medium changes.
	 */
	private void createMediumListener() {
		this.mediumListener = new IMediumListener() {
			public void mediumChanged() {
				// The state is recomputed before refresh(), which reads it later on the display
				// thread.
				areUpdatesAvailable = TrimUtil.areUpdatesAvailabe();
				refresh();
			}
		};
		OperationManager.getInstance().addMediumListener(this.mediumListener);
	}
	
	/**
	 * Add a listener to be notified if new windows open.
	 */
	private void createWindowListener() {
		this.windowListener = new IWindowListener() {
			public void windowOpened(IWorkbenchWindow window) {
				// Windows opened while the preference is off never get the control.
				if (getPrefs().getBoolean("SHOW_TRIM_CONTROL"))
					show(window);
			}
			public void windowClosed(IWorkbenchWindow window) {}
			public void windowDeactivated(IWorkbenchWindow window) {}
			public void windowActivated(IWorkbenchWindow window) {}
		};
		PlatformUI.getWorkbench().addWindowListener(this.windowListener);
	}
	
	/**
	 * Show or hide the control according to the trim-control preference.
	 */
	private void updateVisibility() {
		String key = "SHOW_TRIM_CONTROL";
		if (getPrefs().getBoolean(key))
			showAll();
		else if (!getPrefs().getBoolean(key))
			hideAll();
	}
	
	/**
	 * If a state changes, take care that the icon/tip of the control is refreshed.
	 */
	private void refresh() {
		// show() skips windows that already have the trim, so the old trim must be removed first
		// to get a label with the current state. When the preference is off there is nothing to
		// rebuild.
		if (getPrefs().getBoolean("SHOW_TRIM_CONTROL")) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					hideAll();
					showAll();
				}
			});
		}
	}
	
	/**
	 * Show the control on every window.
	 */
	private void showAll() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++)
			show(windows[i]);
	}
	
	/**
	 * Add the control to a single window.
	 * 
	 * @param window The window to which the control will be added.
	 */
	private static void show(IWorkbenchWindow window) {
		MUIElement trim = getTrim(window);
		// A window without the contributed trim is silently skipped.
		if (trim != null) {
			
			// Prevents rendering the trim a second time.
			if (!isShowing(window)) {
				trim.setToBeRendered(true);
				window.getShell().layout(true);
			}
		}
	}
	
	/**
	 * 
	 * @param window The window to check.
	 * @return True, if the control is added to the workbench trim area.
	 * Otherwise false.
	 */
	private static boolean isShowing(IWorkbenchWindow window) {
		if (getTrim(window) != null && getTrim(window).isToBeRendered())
			return true;
		
		return false;
	}

	private static MUIElement getTrim(IWorkbenchWindow window) {
		return window.getService(EModelService.class).find(LorrotorTrimManager.class.getName(),
				window.getService(MWindow.class));
	}
	
	/**
	 * Hide the control on every window.
 	 */
	private void hideAll() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++)
			hide(windows[i]);
	}
	
	/**
	 * Remove the control from a single window.
	 * 
	 * @param window The window to hide the control from.
	 */
	private static void hide(IWorkbenchWindow window) {
		MUIElement trim = getTrim(window);
		if (trim != null) {
			// Not rendering the trim disposes its control; the next show creates it anew.
			trim.setToBeRendered(false);
			window.getShell().layout(true);
		}
	}
	
	/**
	 * Initiate the update.
	 * 	<li> activate the updates-only filter
	 * 	<li> switch perspective
	 * 	<li> open the medium explorer
	 */
	final void beginUpdate() {
		// The filter preference is set before the view is shown, so the explorer opens filtered to
		// updates.
		enableUpdateFilter();
		switchPerspective();
		showMediumExplorer();
	}
	
	private void enableUpdateFilter() {
		YIMUI.getDefault().getPreferenceStore().setValue("MEDIUM_SHOW_UPDATES_ONLY", true);
	}

	private void switchPerspective() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IPerspectiveRegistry registry = workbench.getPerspectiveRegistry();
				IPerspectiveDescriptor descriptor = registry.findPerspectiveWithId("com.lorrotor.yim.ui.perspective.YIMPerspective");
				// If the perspective is not registered, the current perspective stays and the view
				// still opens in it.
				if (descriptor != null)
					page.setPerspective(descriptor);
			}
		}
	}
	
	private void showMediumExplorer() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				try {
					page.showView("com.lorrotor.yim.ui.views.medium.MediumExplorer");
					
				} catch (PartInitException piEx) {
					YIMUI.log(piEx.getMessage(), piEx);
				}
			}
		}
	}
	
	/**
	 * Shortcut to the preference-store.
	 * @return The preference store.
	 */
	final IPreferenceStore getPrefs() {return YIMUI.getDefault().getPreferenceStore();}
}
