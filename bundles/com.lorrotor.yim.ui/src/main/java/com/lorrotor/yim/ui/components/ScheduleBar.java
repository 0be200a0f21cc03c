package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.IUIImageNames;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.actions.RemoveFromSchedule;
import com.lorrotor.yim.ui.actions.SaveAsScenario;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;
import com.lorrotor.yim.ui.views.inspector.InspectorView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;
import com.lorrotor.yim.ui.views.scenario.ScenarioView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.update.core.IFeatureReference;

/**
 * The toolbar for managing the schedule.
 * 
 */
public class ScheduleBar extends Composite implements IUIImageNames {
	/*
	 * The current schedule selection.
	 */
	IStructuredSelection scheduleSelection;
	/*
	 * The current medium selection.
	 */
	IStructuredSelection mediumSelection;

	/**
	 * Assigned only after the tool items are built. getSelectionService reads it, so it must be
	 * set before the selection listener is registered.
	 */
	private final IViewPart view;
	/**
	 * Kept so updateToolItems can toggle Save As. It must be assigned before the first
	 * updateToolItems call.
	 */
	private final ToolItem saveAsItem;

	/**
	 * Creates a new instance of <code>ScheduleBar</code>.
	 * 
	 * @param parent the parent
	 * @param view the view this list is embedded in
	 */
	public ScheduleBar(Composite parent, IViewPart view) {

		super(parent, SWT.NONE);
		this.setBackground(YIMUI.getBgColor());
		setLayout(new GridLayout(1, false));

		ToolBar toolBar = createToolBar();

		createAddItem(toolBar);
		createRemoveItem(toolBar);
		// add separator
		new ToolItem(toolBar, SWT.SEPARATOR);
		createAddAllItem(toolBar);
		createRemoveAllItem(toolBar);
		// add separator
		new ToolItem(toolBar, SWT.SEPARATOR);
		saveAsItem = createSaveAsItem(toolBar);

		// Sets the initial Save As state from the current schedule. Needs saveAsItem but not view,
		// so it may run before view is assigned.
		updateToolItems();

		// Must precede createSelectionListener, which reaches the selection service through this
		// view.
		this.view = view;

		createSelectionListener();
		createScheduleListener();
	}

	/*
	 * Creates the add item in the toolbar
	 */
	private void createAddItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.FLAT);
		item.setImage(UIImages.getImage("SCHEDULE_ADD"));
		item.setToolTipText(UITexts.scheduleBar_add);
		item.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				Runnable operation = new Runnable() {
					public void run() {
						// A null medium selection means no medium-providing view has reported a
						// structured selection yet. An empty but non-null selection is still
						// passed on, as an empty array.
						if (mediumSelection != null) {
							new AddToSchedule(mediumSelection.toArray()).run();
						} else {
							String title = UITexts.scheduleBar_noSelectionTitle;
							String message = UITexts.scheduleBar_noSelectionMsg;
							MessageDialog.openInformation(getShell(), title, message);
						}
					}
				};
				// Runs the action synchronously on the UI thread with a busy cursor shown
				// meanwhile.
				BusyIndicator.showWhile(getDisplay(), operation);
			}
		});
	}

	/*
	 * Creates the add all item in the toolbar
	 */
	private void createAddAllItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.FLAT);
		item.setImage(UIImages.getImage("SCHEDULE_ADD_ALL"));
		item.setToolTipText(UITexts.scheduleBar_addAll);
		item.addSelectionListener(new AddAllSelectionAdapter());
	}

	/*
	 * Creates the remove all item in the toolbar
	 */
	private void createRemoveAllItem(ToolBar toolBar) {
		ToolItem removeAllItem = new ToolItem(toolBar, SWT.FLAT);
		removeAllItem.setImage(UIImages.getImage("SCHEDULE_REMOVE_ALL"));
		removeAllItem.setToolTipText(UITexts.scheduleBar_removeAll);

		removeAllItem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				Runnable operation = new Runnable() {
					public void run() {
						// Unlike the remove item, no references are passed, and the current
						// schedule selection is not consulted.
						new RemoveFromSchedule().run();
					}
				};
				BusyIndicator.showWhile(getDisplay(), operation);
			}
		});
	}

	/*
	 * Creates the remove item in the toolbar
	 */
	private void createRemoveItem(ToolBar toolBar) {
		ToolItem removeItem = new ToolItem(toolBar, SWT.FLAT);
		removeItem.setImage(UIImages.getImage("SCHEDULE_REMOVE"));
		removeItem.setToolTipText(UITexts.scheduleBar_remove);

		removeItem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				Runnable operation = new Runnable() {
					public void run() {
						// An empty or missing schedule selection is silently ignored. No dialog is
						// shown, unlike the add item.
						if (scheduleSelection != null && !scheduleSelection.isEmpty()) {
							IFeatureReference[] refs =
									ScheduleUtil.collectRefsForRemoval(scheduleSelection.toArray());
							new RemoveFromSchedule(refs).run();
						}
					}
				};
				BusyIndicator.showWhile(getDisplay(), operation);
			}
		});
	}

	/*
	 * Creates the save as item in the toolbar
	 */
	private ToolItem createSaveAsItem(ToolBar toolBar) {
		ToolItem result = new ToolItem(toolBar, SWT.FLAT);
		result.setImage(UIImages.getImage("SCENARIO_SAVE_AS"));
		result.setDisabledImage(UIImages.getImage("SCENARIO_SAVE_AS_DISABLED"));
		result.setToolTipText(UITexts.scheduleBar_saveAsScenario);
		// Stays disabled until updateToolItems finds scheduled objects.
		result.setEnabled(false);

		result.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				new SaveAsScenario().run();
			}
		});

		return result;
	}

	/*
	 * Creates the toolbar
	 */
	private ToolBar createToolBar() {
		int toolbarStyle = SWT.NONE;
		toolbarStyle |= SWT.VERTICAL;
		toolbarStyle |= SWT.FLAT;

		ToolBar result = new ToolBar(this, toolbarStyle);
		result.setBackground(YIMUI.getBgColor());
		return result;
	}

	/*
	 * Creates the selection listener needed to be registered at the selection service.
	 */
	private void createSelectionListener() {
		final ISelectionListener selectionListener = new ISelectionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
			 * org.eclipse.jface.viewers.ISelection)
			 */
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// Non-structured selections are ignored, so the previously stored selection stays
				// in effect.
				if (selection instanceof IStructuredSelection) {
					// the medium explorer, the scenario view and the inspector provide the medium selection
					if (part instanceof MediumExplorer || part instanceof ScenarioView
							|| part instanceof InspectorView) {
						mediumSelection = (IStructuredSelection) selection;
					} else {
						// Every other part in the window, not only a schedule view, overwrites the
						// schedule selection.
						scheduleSelection = (IStructuredSelection) selection;
					}
				}
			}
		};
		// Registered on the window's service, so selections from all parts in that window arrive
		// here. It is removed on dispose so the service no longer calls into this bar.
		getSelectionService().addSelectionListener(selectionListener);
		// remove listener when disposed
		addDisposeListener(new DisposeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent
			 * )
			 */
			public void widgetDisposed(DisposeEvent event) {
				getSelectionService().removeSelectionListener(selectionListener);
			}
		});
	}

	/*
	 * Creates the listener needed to be notified of changes of the schedule.
	 */
	private void createScheduleListener() {
		final IScheduleListener scheduleListener = new IScheduleListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.lorrotor.yim.core.operation.IScheduleListener#scheduleChanged()
			 */
			public void scheduleChanged() {
				Runnable runnable = new Runnable() {
					public void run() {
						updateToolItems();
					}
				};
				// Schedule events may arrive on any thread. The update is deferred to the UI
				// thread because updateToolItems requires it.
				getDisplay().asyncExec(runnable);
			}
		};
		final OperationManager oma = OperationManager.getInstance();
		oma.addScheduleListener(scheduleListener);
		// unregister listener when disposed
		addDisposeListener(new DisposeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent
			 * )
			 */
			public void widgetDisposed(DisposeEvent event) {
				oma.removeScheduleListener(scheduleListener);
			}
		});
	}

	/*
	 * Updates the tool item states if the schedule has changes. This method must be called in the
	 * UI thread.
	 */
	private void updateToolItems() {
		OperationManager oma = OperationManager.getInstance();
		// Save As needs at least one scheduled object, so an empty schedule keeps it disabled.
		boolean isScheduleFilled = oma.getScheduledObjects().length > 0;
		saveAsItem.setEnabled(isScheduleFilled);
	}

	/*
	 * Gets the selection service
	 */
	private ISelectionService getSelectionService() {
		// Uses the hosting view's window, so view must already be set.
		IWorkbenchWindow currentWindow = view.getViewSite().getWorkbenchWindow();
		return currentWindow.getSelectionService();
	}
}
