/*
 * A workbench view that shows the components of a slice in a searchable tree and lets the user add
 * selected components and profiles to the installation schedule. `createPartControl` builds
 * everything in a fixed order: layout, tree and add button, actions and menus, preference and
 * model listeners, the initial filters, the drag source, and finally the input. Two filters are
 * switched on and off from boolean preference keys. Each workbench selection change recomputes
 * whether the add button is enabled. Schedule and profile events trigger an asynchronous refresh.
 * Every listener and the drag source is registered in `disposables`, so `dispose` can undo them
 * all in one call.
 */
package com.lorrotor.yim.ui.base.internal.views.components;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.lib.collections.ITypeConverter;
import com.lorrotor.lib.collections.MyCollections;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.uilib.Selections;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.profile.IProfileListener;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.IUIImageNames;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.labelprovider.BoldLabelProvider;
import com.lorrotor.yim.ui.base.internal.labelprovider.highlight.UserSelectionDetector;
import com.lorrotor.yim.ui.base.internal.views.DistributionViewerComparator;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.base.internal.views.FeatureDoubleClickListener;
import com.lorrotor.yim.ui.base.internal.views.HideSecondaryFilter;
import com.lorrotor.yim.ui.base.internal.views.LorrotorView;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ComponentsView extends LorrotorView implements IUIImageNames {

	// menu group ids
	private static final String GROUP_FILTERS = "filters"; //$NON-NLS-1$
	private static final String GROUP_ADDITIONS = "additions"; //$NON-NLS-1$

	// actions
	private IAction hideSecondaryAction;
	private IAction expandAllAction;
	/**
	 * Each filter is kept as a single final instance so that `setFilter` adds and removes the same
	 * object every time its preference toggles.
	 */
	private final ViewerFilter hideInstalledFilter = new HideInstalledFilter();
	private final ViewerFilter hideSecondaryFilter = new HideSecondaryFilter();
	/**
	 * Wrapper that owns the tree widget; `setFilter` calls `reorderStack` on it after a filter
	 * change, and `setInput` hands it the slice along with the viewer.
	 */
	private SearchTree treeContainer;
	private TreeViewer viewer;
	/**
	 * Collects undo steps for listeners and the drag source as they are registered; `dispose` runs
	 * them all before the view itself goes away.
	 */
	private Disposables disposables = new Disposables();
	private ITreeContentProvider cp = new MonsoonContentProvider();
	/**
	 * Last selection of this view's own tree, captured by the workbench selection listener. It
	 * stays null until the first selection event, and the add button uses null to decide whether
	 * to show the no-selection message.
	 */
	private IStructuredSelection otherSelection;
	private Button addButton = null;

	/**
	 * Last slice passed to `setInput`; it is stored even when null, but only a non-null value
	 * reaches the viewer.
	 */
	private ISlice slice = null;

	public ComponentsView() {
		super(true);
	}

	public void revealInstallable(ILorrotorInstallable installable) {
		if (slice != null
		) {
			throw new UnsupportedOperationException("Not yet implemented!"); //$NON-NLS-1$
		}
	}

	public void expandAll() {
		if (expandAllAction != null) {
			expandAllAction.run();
		}
	}

	/**
	 * Reduces a selection to the elements the drag source listener accepts for this viewer. It
	 * returns an empty array when the tree control is already disposed, or when the listener
	 * throws a `CoreException`; the exception's status is logged to the UI plugin. The add button,
	 * the context menu and both converters below all rely on this result.
	 */
	public Object[] filter(ISelection selection) {
		Object[] result = new Object[0];
		if (!viewer.getControl().isDisposed()) {
			try {
				result = ComponentsViewDragSourceListener
						.filter(selection, viewer);
			} catch (CoreException cex) {
				UIPlugin.getDefault().getLog().log(cex.getStatus());
			}
		}
		return result;
	}

	// ////////////////////////////////////////
	// public API
	// ////////////////////////////////////////

	@Override
	public void createPartControl(final Composite parent, ISlice _slice) {

		// Order matters here: actions and menus need the viewer that `createContents` builds, and
		// `setFilter` reads `viewer.getControl()`. The input is set last, so the first contents
		// are shown with the preference filters already applied.
		configureParentLayout(parent);
		createContents(parent);
		contributeToActionBars();
		createPreferenceListener();
		createRefreshListener();

		// Applies each filter once from its current preference value; after this, only the
		// preference listener changes them.
		setFilter("MEDIUM_HIDE_INSTALLED", //$NON-NLS-1$
				hideInstalledFilter);
		setFilter("MEDIUM_HIDE_SECONDARY", //$NON-NLS-1$
				hideSecondaryFilter);
		createDragSource();

		setInput(_slice);
	}

	// ////////////////////////////////////////
	// IWorkbenchPart
	// ////////////////////////////////////////

	@Override
	public void dispose() {

		// Removes the selection, preference, schedule and profile listeners and disposes the drag
		// source. This happens before the site's selection provider is cleared and the superclass
		// is disposed.
		disposables.dispose();
		getViewSite().setSelectionProvider(null);
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	// ////////////////////////////////////////
	// create contents
	// ////////////////////////////////////////

	private void createContents(Composite parent) {
		createTreeComposite(parent);
		createAddButton(parent);

		setupSelectionListener();

	}

	private void createAddButton(Composite parent) {

		// The parent uses a one-column grid, so the button sits below the tree and stretches
		// across the full width. It starts disabled until the selection listener finds something
		// to add.
		addButton = new Button(parent, SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.setText("Add Selection to Installation"); //$NON-NLS-1$
		addButton.setImage(UIImages.getImage("SCHEDULE_ADD")); //$NON-NLS-1$
		addButton.setToolTipText(UITexts.scheduleBar_add);
		addButton.setEnabled(false);

		addButton.setData("org.eclipse.epp.udc", //$NON-NLS-1$
				"addComponentToInstallation"); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs under a busy cursor because building the schedule action filters the
				// selection twice, once for profiles and once for components. If no selection has
				// been captured yet, an information dialog is shown instead.
				Runnable operation = new Runnable() {

					public void run() {
						if (otherSelection != null) {
							new AddToSchedule(getProfiles(otherSelection),
									getComponentInstallables(otherSelection),
									parent.getShell()).run();
						} else {
							String title = UITexts.scheduleBar_noSelectionTitle;
							String message = UITexts.scheduleBar_noSelectionMsg;
							MessageDialog.openInformation(getShell(), title,
									message);
						}
					}
				};
				BusyIndicator.showWhile(getDisplay(), operation);
			}
		});
	}

	private ILorrotorProfile[] getProfiles(IStructuredSelection sSelection) {
		// Keeps only the filtered elements that are `ILorrotorProfile` instances. For example, a
		// selection of two profiles and one component yields an array of two.
		Object[] candidates = filter(sSelection);
		List<ILorrotorProfile> result = MyCollections.convert(candidates,
				new ITypeConverter<Object, ILorrotorProfile>() {

					public boolean canConvert(Object candidate) {
						return candidate instanceof ILorrotorProfile;
					}

					public ILorrotorProfile convert(Object item) {
						return (ILorrotorProfile) item;
					}
				});
		return result.toArray(new ILorrotorProfile[result.size()]);
	}

	private IMonsoonComponent[] getComponentInstallables(
			IStructuredSelection sSelection) {
		// Same two-step approach as `getProfiles`: filter the selection, then keep only the
		// `IMonsoonComponent` instances. `canConvert` is the type check that selects which
		// candidates are kept.
		Object[] candidates = filter(sSelection);
		List<IMonsoonComponent> result = MyCollections.convert(candidates,
				new ITypeConverter<Object, IMonsoonComponent>() {

					public boolean canConvert(Object candidate) {
						return candidate instanceof IMonsoonComponent;
					}

					public IMonsoonComponent convert(Object item) {
						if (item instanceof IMonsoonComponent) {
							return (IMonsoonComponent) item;
						} else {
							throw new IllegalArgumentException(
									"ISliceComponent expected!"); //$NON-NLS-1$
						}
					}
				});
		return result.toArray(new IMonsoonComponent[result.size()]);
	}

	private Object[] getElements(IStructuredSelection sSelection) {
		return filter(sSelection);
	}

	private Display getDisplay() {
		return getShell().getDisplay();
	}

	private Shell getShell() {
		return getSite().getShell();
	}

	private void setupSelectionListener() {
		// The `selection` argument is not used. Whatever part fires the event, the listener reads
		// this viewer's current selection instead. The add button is enabled exactly when the
		// filtered elements are non-empty.
		ISelectionListener selectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part,
					ISelection selection) {

				ISelection componentSelection = viewer.getSelection();
				if (componentSelection instanceof IStructuredSelection) {
					otherSelection = (IStructuredSelection) componentSelection;

					Object[] elements = getElements(otherSelection);
					if (elements.length == 0) {
						addButton.setEnabled(false);
					} else {
						addButton.setEnabled(true);
					}
				}
			}
		};
		// Registered on the workbench window's selection service, so it also fires when other
		// parts change selection. Removal is queued in `disposables` so `dispose` detaches it.
		getSelectionService().addSelectionListener(selectionListener);
		disposables.add(new IDisposable() {
			public void dispose() {
				getSelectionService().removeSelectionListener(selectionListener);
			}
		});
	}

	private ISelectionService getSelectionService() {
		return getSite().getWorkbenchWindow().getSelectionService();
	}

	private void createTreeComposite(Composite parent) {
		Composite treeComposite = new Composite(parent, SWT.NONE);
		treeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		treeComposite.setLayout(new FillLayout());

		viewer = createTreeViewer(treeComposite);
	}

	private TreeViewer createTreeViewer(Composite parent) {
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
		// `SearchTree` creates the tree and its viewer. Multi-selection is enabled so several
		// components can be added to the schedule at once.
		treeContainer = new SearchTree(parent, style);
		TreeViewer result = treeContainer.getTreeViewer();
		result.setContentProvider(cp);
		UserSelectionDetector userSelected = new UserSelectionDetector();
		// The same detector instance is passed twice to the bold label provider. The result is
		// then wrapped by `setLabelProvider` with the workbench decorator.
		BoldLabelProvider lp = new BoldLabelProvider(result,
				new WorkbenchLabelProvider(), userSelected, userSelected);
		setLabelProvider(result, lp);
		result.setComparator(new DistributionViewerComparator());
		// Makes this tree the site's selection provider; `dispose` sets it back to null.
		getSite().setSelectionProvider(result);
		// Both double-click listeners are attached and each receives every double-click.
		result.addDoubleClickListener(new FeatureDoubleClickListener(result));
		result.addDoubleClickListener(new ExpandDoubleClickListener(result));
		result.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		return result;
	}

	// ////////////////////////////////////////
	// actions
	// ////////////////////////////////////////

	private void contributeToActionBars() {
		// Both actions are created before the toolbar and menus, because `hideSecondaryAction` is
		// added to both and the toolbar and menu methods only reference it.
		expandAllAction = createExpandAllAction();
		hideSecondaryAction = createHideSecondaryAction();
		createToolbarActions();
		createMenuActions();
		createContextMenu();
	}

	private void createContextMenu() {
		MenuManager manager = new MenuManager();
		Menu ctxMenu = manager.createContextMenu(viewer.getTree());
		// With `removeAllWhenShown`, the menu is cleared each time it opens, so `menuAboutToShow`
		// rebuilds it from the current selection.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(final IMenuManager menuManager) {

				menuManager.add(new Separator(GROUP_ADDITIONS));
				if (getSelectedElements().length > 0) {
					IAction expandThisAction = createExpandThisAction();
					// If even one group or category is selected, only "expand this" is offered.
					// For example, one category plus two components gives an expand entry but no
					// schedule entry. The add-to-schedule action appears only when no group or
					// category is selected.
					if (areGroupsSelected()) {
						menuManager.add(expandThisAction);
					} else {
						final IMonsoonComponent[] installables = getComponentInstallables((IStructuredSelection) viewer
								.getSelection());
						ILorrotorProfile[] profiles = getProfiles((IStructuredSelection) viewer
								.getSelection());
						Action addToSchedule = new AddToSchedule(profiles,
								installables, viewer.getTree().getShell());
						menuManager.add(addToSchedule);
					}
				}
			}
		});
		viewer.getTree().setMenu(ctxMenu);
		// Registering the manager with the site lets other plug-ins contribute into the
		// `GROUP_ADDITIONS` separator added above.
		getSite().registerContextMenu(manager, viewer);
	}

	private void createMenuActions() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();
		// The label-toggle submenu and its separator are left out when `isRunningRAP` is true; the
		// filter action and group markers are added either way.
		if (!PlatformUtil.getInstance().isRunningRAP()) {
			MenuManager subMenu = new MenuManager(UITexts.mediumExplorer_viewLabel);
			subMenu.add(new ToggleLabelAction(1, viewer));
			subMenu.add(new ToggleLabelAction(2, viewer));
			manager.add(subMenu);
			manager.add(new Separator());
		}
		// The same action instance appears in both the view menu and the toolbar, so its checked
		// state is shared.
		manager.add(hideSecondaryAction);
		manager.add(new GroupMarker(GROUP_FILTERS));
		manager.add(new Separator(GROUP_ADDITIONS));
	}

	private void createToolbarActions() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(createCollapseAllAction());
		tbm.add(new Separator());
		tbm.add(hideSecondaryAction);
		tbm.add(new GroupMarker(GROUP_FILTERS));
		tbm.add(new Separator(GROUP_ADDITIONS));
	}

	private IAction createHideSecondaryAction() {
		// Check-box action that stores its checked state under the hide-secondary preference key.
		// The preference listener then reacts to that key by applying or removing the filter.
		IAction result = new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			public void run() {
				IPreferenceStore prefs = getUIPrefs();
				prefs.setValue("MEDIUM_HIDE_SECONDARY", //$NON-NLS-1$
						isChecked());
			}
		};
		result.setToolTipText(UITexts.mediumExplorer_hideSecondary_tooltip);
		String imageKey = "HIDE_SECONDARY"; //$NON-NLS-1$
		result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
		// The initial checked state comes from the same key that `run` writes. Calling `run` right
		// after therefore stores the current value back under that key.
		result.setChecked(isFiltered("MEDIUM_HIDE_SECONDARY")); //$NON-NLS-1$
		result.setText(UITexts.mediumExplorer_hideSecondary_actionText);
		result.run();
		return result;
	}

	private IAction createCollapseAllAction() {
		Action result = new Action() {
			public void run() {
				// Redraw is turned off while collapsing so the tree repaints once at the end
				// rather than per item.
				viewer.getTree().setRedraw(false);
				viewer.collapseAll();
				viewer.getTree().setRedraw(true);
				viewer.getTree().setFocus();
			}
		};
		result.setToolTipText(UITexts.mediumExplorer_collapseAll_tooltip);
		String imageKey = "COLLAPSE_ALL"; //$NON-NLS-1$
		result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
		return result;
	}

	private IAction createExpandThisAction() {
		String expandThisText = UITexts.mediumExplorer_expandThis;
		Action result = new Action(expandThisText) {
			public void run() {
				Object[] selectedElements = getSelectedElements();
				// The tree is hidden while expanding and shown again afterwards. Only `IGroup` and
				// `IMonsoonCategory` elements are expanded, down to every level; other selected
				// elements are skipped.
				viewer.getTree().setVisible(false);
				for (int i = 0; i < selectedElements.length; i++) {
					Object object = selectedElements[i];
					if (object instanceof IGroup
							|| object instanceof IMonsoonCategory) {
						viewer.expandToLevel(object, AbstractTreeViewer.ALL_LEVELS);
					}
				}
				viewer.getTree().setVisible(true);
				viewer.getTree().setFocus();
			}
		};
		String imgKey = "EXPAND_ALL"; //$NON-NLS-1$
		result.setImageDescriptor(UIImages.getImageDescriptor(imgKey));
		return result;
	}

	private IAction createExpandAllAction() {
		Action result = new Action() {
			public void run() {
				// Does nothing on an empty tree. Otherwise it expands every level under a busy
				// cursor with the tree hidden, then scrolls the first selected element, if any,
				// back into view.
				if (viewer.getTree().getItemCount() > 0) {
					Display display = getDisplay();
					BusyIndicator.showWhile(display, new Runnable() {
						public void run() {
							viewer.getTree().setVisible(false);
							viewer.expandAll();
							viewer.getTree().setVisible(true);

							if (viewer.getSelection() instanceof IStructuredSelection) {
								IStructuredSelection sSelection = (IStructuredSelection) viewer
										.getSelection();
								final Object first = sSelection
										.getFirstElement();
								if (first != null) {
									viewer.reveal(first);
								}
							}
							viewer.getTree().setFocus();
						}
					});
				}
			}
		};
		result.setToolTipText(UITexts.mediumExplorer_expandAll_tooltip);
		String imageKey = "EXPAND_ALL"; //$NON-NLS-1$
		result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
		return result;
	}

	// ////////////////////////////////////////
	// private stuff
	// ////////////////////////////////////////

	private void configureParentLayout(Composite parent) {
		// One column with no margins or spacing, so the tree composite fills the space and the add
		// button follows directly below it.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		parent.setLayout(gridLayout);
	}

	@Override
	protected void newSite(final ISlice slice) {
		// A new site slice follows the same path as the initial input.
		setInput(slice);
	}

	private void setInput(final ISlice slice) {
		this.slice = slice;
		if (slice != null) {
			// The viewer input is set through `asyncExec` on the tree's display. Before
			// `createPartControl` builds the viewer, or after its control is disposed, only the
			// field is updated.
			if (viewer != null && !viewer.getControl().isDisposed()) {
				viewer.getControl()
						.getDisplay()
						.asyncExec(new Runnable() {
							public void run() {
								viewer.setInput(slice);
								treeContainer.setInput(slice);
							}
						});
			}
		}
	}

	/**
	 * Stops at the first `IGroup` or `IMonsoonCategory` found; an empty selection returns false.
	 */
	private boolean areGroupsSelected() {
		boolean result = false;
		Object[] selectedElements = getSelectedElements();
		for (int i = 0; !result && i < selectedElements.length; i++) {
			Object object = selectedElements[i];
			result = object instanceof IGroup
					|| object instanceof IMonsoonCategory;
		}
		return result;
	}

	private Object[] getSelectedElements() {
		Object[] result = new Object[0];
		// Returns an empty array before the viewer exists or after its control is disposed, so
		// callers can loop without null checks.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			result = Selections.getAllSelected(viewer.getSelection());
		}
		return result;
	}

	// ////////////////////////////////////////
	// refresh listener
	// ////////////////////////////////////////

	private void createRefreshListener() {
		// One listener object serves both the operation manager and the profile manager. Both are
		// unregistered together through `disposables`.
		RefreshListener listener = new RefreshListener();
		YimPlugin.getOperationManager().addScheduleListener(listener);
		YimPlugin.getProfileManager().addProfileListener(listener);
		disposables.add(new IDisposable() {
			public void dispose() {
				YimPlugin.getOperationManager()
						.removeScheduleListener(listener);
				YimPlugin.getProfileManager()
						.removeProfileListener(listener);
			}
		});
	}

	// ////////////////////////////////////////
	// internal
	// ////////////////////////////////////////

	private void createPreferenceListener() {
		IPropertyChangeListener preferencesListener = new IPropertyChangeListener() {
			// Only the two filter keys are handled; any other preference change is ignored. The
			// hide-secondary action writing its key ends up here as well.
			public void propertyChange(PropertyChangeEvent event) {
				String prop = event.getProperty();
				if ("MEDIUM_HIDE_INSTALLED".equals(prop)) { //$NON-NLS-1$
					setFilter("MEDIUM_HIDE_INSTALLED", //$NON-NLS-1$
							hideInstalledFilter);
				} else if ("MEDIUM_HIDE_SECONDARY" //$NON-NLS-1$
						.equals(prop)) {
					setFilter("MEDIUM_HIDE_SECONDARY", //$NON-NLS-1$
							hideSecondaryFilter);
				}
			}
		};
		getUIPrefs().addPropertyChangeListener(preferencesListener);
		disposables.add(new IDisposable() {
			public void dispose() {
				getUIPrefs().removePropertyChangeListener(preferencesListener);
			}
		});
	}

	private static IPreferenceStore getUIPrefs() {
		return UIPlugin.getDefault().getPreferenceStore();
	}

	private void setFilter(final String prefKey, final ViewerFilter filter) {
		final Control tree = viewer.getControl();
		// The tree is hidden while the filter set changes and shown again once `reorderStack` has
		// run, all under a busy cursor. The preference is read again here rather than taken from
		// the event, so the stored value decides whether the filter is added or removed.
		BusyIndicator.showWhile(tree.getDisplay(), new Runnable() {
			public void run() {
				tree.setVisible(false);
				boolean isEnabled = getUIPrefs().getBoolean(prefKey);
				if (isEnabled) {
					viewer.addFilter(filter);
				} else {
					viewer.removeFilter(filter);
				}
				viewer.getTree().setFocus();
				treeContainer.reorderStack();
				tree.setVisible(true);
			}
		});
	}

	private boolean isFiltered(final String prefKey) {
		IPreferenceStore prefs = getUIPrefs();
		return prefs.getBoolean(prefKey);
	}

	// ////////////////////////////////////////
	// Drag and Drop
	// ////////////////////////////////////////

	private void createDragSource() {
		// Drags carry text only, through `TextTransfer`, with move, copy and link all permitted.
		// The listener works on this viewer's selection.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		final DragSource dragSource = new DragSource(viewer.getTree(),
				operations);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		dragSource.setTransfer(types);
		ComponentsViewDragSourceListener dragSourceListener = new ComponentsViewDragSourceListener(
				viewer);
		dragSource.addDragListener(dragSourceListener);
		disposables.add(new IDisposable() {
			public void dispose() {
				// The drag source may already be disposed along with the tree, so it is disposed
				// here only if it is still alive.
				if (!dragSource.isDisposed()) {
					dragSource.dispose();
				}
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////
	// LabelProvider
	// ////////////////////////////////////////////////////////////////////////

	private void setLabelProvider(TreeViewer viewer, ILabelProvider provider) {
		// Wraps the given provider so that the workbench's registered label decorators add their
		// overlays to every tree label.
		ILabelDecorator decorator = PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator();
		DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider,
				decorator);
		viewer.setLabelProvider(decoLp);

	}

	// ////////////////////////////////////////////////////////////////////////
	// nested classes
	// ////////////////////////////////////////////////////////////////////////

	private class RefreshListener implements IScheduleListener,
			IProfileListener {

		/**
		 * Both schedule and profile changes lead to the same full label refresh, because either
		 * can change which components the detector highlights.
		 */
		public void scheduleChanged() {
			lightRefresh();
		}

		public void profilesChanged() {
			lightRefresh();
		}

	}

	/**
	 * When this filter is active, the components already in the installation and the public and
	 * personal profile roots are removed from the tree; all other elements stay visible.
	 */
	private class HideInstalledFilter extends ViewerFilter {

		/**
		 * Returning true keeps the element. A fresh detector is created for each component
		 * checked. The profile roots are matched by identity with `==`, not by `equals`.
		 */
		@Override
		public boolean select(Viewer aViewer, Object parentElement,
				Object element) {
			boolean filter = true;
			if (element instanceof IMonsoonComponent) {
				filter = !new UserSelectionDetector().isHighlight(element);
			} else if (element == ConfigurationProvider.PUBLIC_PROFILES
					|| element == ConfigurationProvider.MY_PROFILES) {
				filter = false;
			}
			return filter;
		}
	}

	private void lightRefresh() {

		// The refresh is queued with `asyncExec` on the tree's display, and skipped when the tree
		// is null or disposed. Passing `true` to `refresh` also updates the labels of existing
		// items, so bold and decorated states follow the new schedule.
		final Tree tree = viewer.getTree();
		if (tree != null && !tree.isDisposed()) {
			tree.getDisplay().asyncExec(new Runnable() {
				public void run() {
					viewer.refresh(true);
				}
			});
		}
	}

}
