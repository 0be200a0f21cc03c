package com.lorrotor.yim.ui.components.scenario;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.IScenarioListener;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddSelectionToSchedule;
import com.lorrotor.yim.ui.actions.InstallScenarios;
import com.lorrotor.yim.ui.internal.util.ViewerDragSourceListener;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.views.FeatureDoubleClickListener;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

/**
 * Viewer frame for a list of scenarios and their contained products. The displayed scenarios may be
 * restricted to user defined ones.
 * 
 */
public class ScenarioViewer extends Composite {

	/**
	 * Used to register the context menu with the hosting site.
	 */
	private final IWorkbenchPart part;

	private TreeViewer treeViewer;
	/**
	 * Created once and then added or removed as the stored preference changes.
	 */
	private ViewerFilter userDefinedOnlyFilter;
	private InstallScenarios installAction;

	/**
	 * Creates a new instance of <code>ScenarioViewer</code>
	 * 
	 * @param parent the parent
	 * @param part the view or editor this list is embedded in
	 */
	public ScenarioViewer(Composite parent, IWorkbenchPart part) {
		super(parent, SWT.NONE);
		this.part = part;

		// Order matters: the tree must exist before the filter, listeners, context menu and drag
		// source refer to it.
		createLayout();
		setBackground(YIMUI.getBgColor());
		createScenarioList();
		createFilter();
		createListeners();

		// Also needs part, assigned above. The stored filter must be applied after createFilter
		// has built it.
		createContextMenu();
		// apply the stored filter setting
		setFilter(isFiltered());
		createDragSource();
	}

	/**
	 * Forwards the focus that was set to this composite.
	 */
	public void forwardFocus() {
		// forward focus to products list
		treeViewer.getControl().setFocus();
	}

	/**
	 * Returns the product references of the visible scenarios.
	 * 
	 * @return the contained product references
	 */
	public IFeatureReference[] getFeatures() {
		ScenarioManager manager = ScenarioManager.getInstance();
		// Follows the stored preference, as the filter does, so built-in scenarios are excluded
		// when filtered.
		IScenario[] scenarios = isFiltered() ? manager.getUserDefined() : manager.getAll();
		return ModelUtil.getFeatureRefs(scenarios);
	}

	/**
	 * Restricts the visibility of the contained scenarios.
	 * 
	 * @param userDefinedOnly if true only the user defined scenarios are visible
	 */
	public void setShowUserDefinedOnly(boolean userDefinedOnly) {
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		// Stored and saved immediately so isFiltered and later viewers see the new value.
		prefs.setValue("SCENARIO_USER_DEFINED_ONLY", userDefinedOnly);
		YIMUI.getDefault().savePluginPreferences();
		setFilter(userDefinedOnly);
	}

	/**
	 * Adds a selection changed listener
	 * 
	 * @param listener the listener
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	/**
	 * Returns the selection provider
	 * 
	 * @return the provider
	 */
	public ISelectionProvider getSelectionProvider() {
		return treeViewer;
	}

	/**
	 * Returns true if the visible content is filtered.
	 * 
	 * @return true if filtered
	 */
	public boolean isFiltered() {
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		return prefs.getBoolean("SCENARIO_USER_DEFINED_ONLY");
	}

	/**
	 * Removes the selection changed listener
	 * 
	 * @param listener the listener
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.removeSelectionChangedListener(listener);
	}

	/**
	 * Adds a key listener.
	 * 
	 * @param listener the listener
	 */
	public void addKeyListener(KeyListener listener) {
		treeViewer.getControl().addKeyListener(listener);
	}

	/**
	 * Sets the sorter for this tree.
	 * 
	 * @param sorter the sorter
	 */
	public void setSorter(ViewerSorter sorter) {
		// Redraw is suspended while resorting so the tree repaints once at the end.
		treeViewer.getTree().setRedraw(false);
		treeViewer.setSorter(sorter);
		treeViewer.getTree().setRedraw(true);
	}

	/*
	 * Creates the context menu for the scenario-list
	 */
	private void createContextMenu() {
		final MenuManager manager = new MenuManager();
		// The menu is emptied before each showing and rebuilt by the listener below from the
		// current selection.
		manager.setRemoveAllWhenShown(true);
		Menu ctxMenu = manager.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(ctxMenu);
		// create actions
		installAction = new InstallScenarios(getSelectionProvider());
		// filling content
		manager.addMenuListener(new IMenuListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.
			 * IMenuManager)
			 */
			public void menuAboutToShow(IMenuManager manager) {
				// fill manager with actions
				ISelection selection = treeViewer.getSelection();
				if (selection != null && !selection.isEmpty()) {

					// add install action
					manager.add(installAction);
					// The single install action is reused, with its enablement recomputed on every
					// showing.
					boolean isEnabled = installAction.canExecute();
					installAction.setEnabled(isEnabled);

					// add to schedule
					manager.add(new AddSelectionToSchedule(getSelectionProvider()));
				}
				// Always added, even with an empty selection, so contributions registered at the
				// site have their slots.
				manager.add(new GroupMarker("group.add"));
				manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		// Lets contributions registered for this site join the menu at the additions group.
		part.getSite().registerContextMenu(manager, treeViewer);
	}

	/*
	 * Creates the list for scenarios.
	 */
	private void createScenarioList() {
		// Several scenarios or products may be selected at once.
		treeViewer = new TreeViewer(this, SWT.MULTI);
		// grab all remaining space
		GridData gd = new GridData(GridData.FILL_BOTH);
		treeViewer.getControl().setLayoutData(gd);
		// The content provider must be set before setInput. The input only has to be non-null
		// because ScenarioCP ignores it.
		treeViewer.setContentProvider(new ScenarioCP());
		setLabelProvider(new ScenarioLP());
		treeViewer.setInput(new Object());
	}

	/*
	 * Sets a decorating label provider wrapping the given provider.
	 */
	private void setLabelProvider(ILabelProvider provider) {
		// Workbench label decorators are applied on top of the scenario labels.
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider, decorator);
		treeViewer.setLabelProvider(decoLp);
	}

	/*
	 * Creates the filter which removes built-in scenarios.
	 */
	private void createFilter() {
		userDefinedOnlyFilter = new ViewerFilter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
			 * java.lang.Object, java.lang.Object)
			 */
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Only built-in scenarios are hidden. Every other element, such as a feature
				// reference, passes.
				return element instanceof IScenario ? !((IScenario) element).isBuiltIn() : true;
			}
		};
	}

	/*
	 * Creates all listeners needed for the scenario viewer.
	 */
	private void createListeners() {
		// Both listeners receive every double click.
		treeViewer.addDoubleClickListener(new FeatureDoubleClickListener(treeViewer));
		treeViewer.addDoubleClickListener(new ExpandDoubleClickListener(treeViewer));
		createScenarioListener();
		createSubscriptionListener();
	}

	/*
	 * Creates the listener for scenario changes. Needed for synchronizing the scenario-viewer with
	 * the latest content of the scenario-model.
	 */
	private void createScenarioListener() {
		final IScenarioListener scenarioListener = new IScenarioListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.lorrotor.yim.core.scenario.IScenarioListener#scenariosChanged()
			 */
			public void scenariosChanged() {
				// A full refresh re-reads all scenarios and re-resolves their feature references.
				treeViewer.refresh();
			}
		};
		final ScenarioManager scenarioManager = ScenarioManager.getInstance();
		scenarioManager.addScenarioListener(scenarioListener);
		// unregister listener when disposed
		addDisposeListener(new DisposeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent
			 * )
			 */
			public void widgetDisposed(DisposeEvent evt) {
				scenarioManager.removeScenarioListener(scenarioListener);
			}
		});
	}

	/*
	 * Creates the listener for subscription data. Needed for synchronizing the scenario-viewer with
	 * the latest content of the subscription-model.
	 */
	private void createSubscriptionListener() {
		final ISubscriptionDataChangedListener subListener = new ISubscriptionDataChangedListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener#subscriptionDataChanged
			 * ()
			 */
			public void subscriptionDataChanged() {
				// Any subscription data change refreshes all scenarios and their children.
				treeViewer.refresh();
			}
		};
		final SubscriptionManager subManager = SubscriptionManager.getInstance();
		subManager.addSubscriptionDataChangedListener(subListener);
		// unregister listener when disposed
		addDisposeListener(new DisposeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent
			 * )
			 */
			public void widgetDisposed(DisposeEvent evt) {
				subManager.removeSubscriptionDataChangedListener(subListener);
			}
		});
	}

	/*
	 * Creates the grid layout for the composite.
	 */
	private void createLayout() {

		GridLayout gridLayout = new GridLayout();
		// No margins, so the tree sits flush with the composite's edges.
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
	}

	/*
	 * Creates the Drag Source for the scenario tree viewer
	 */
	private void createDragSource() {
		// Move, copy and link are all offered, with text as the only data type.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		final DragSource dragSource = new DragSource(treeViewer.getTree(), operations);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance() };
		dragSource.setTransfer(types);
		dragSource.addDragListener(new ViewerDragSourceListener(treeViewer));
		// On dispose dispose the drag source
		addDisposeListener(new DisposeListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent
			 * )
			 */
			public void widgetDisposed(DisposeEvent evt) {
				// Guarded because the drag source may already be disposed along with its tree.
				if (!dragSource.isDisposed()) {
					dragSource.dispose();
				}
			}
		});
	}

	/*
	 * Sets the filter for enabling/disabling user-definitions-only
	 */
	private void setFilter(boolean userDefinedOnly) {
		// Adding or removing a filter makes the viewer refresh its contents.
		if (userDefinedOnly) {
			treeViewer.removeFilter(userDefinedOnlyFilter);
			treeViewer.addFilter(userDefinedOnlyFilter);
		} else {
			treeViewer.removeFilter(userDefinedOnlyFilter);
		}
	}
}
