/*
 * Builds and maintains the schedule view's UI: a tree of planned items stacked over an empty-state
 * message, an optional header line, and an optional checkbox that toggles the p2 install UI. The
 * tree's input is rebuilt from the plan manager's items, plus a dependencies group and, when
 * needed, an unresolved group. Plan, medium and schedule listeners trigger these rebuilds on the
 * display thread, and reorderStack then picks which stacked control is on top. createControls must
 * run before the other methods that touch the viewer, and it collects the preference, plan, medium
 * and schedule listeners and the drop targets in disposables so dispose() can unhook them.
 * fillInto and merge move the explicitly selected components and the p2 flag between this view and
 * a profile.
 */
package com.lorrotor.yim.ui.base.internal.views.schedule;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LightweightComponent;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.operation.MediumAdapter;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.core.util.ScheduleUtil;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.actions.RemoveFromSchedule;
import com.lorrotor.yim.ui.base.internal.labelprovider.BoldLabelProvider;
import com.lorrotor.yim.ui.base.internal.labelprovider.highlight.ExplicitlySelectedDetector;
import com.lorrotor.yim.ui.base.internal.labelprovider.highlight.IHighlightDetector;
import com.lorrotor.yim.ui.base.internal.util.ScheduleDropListener;
import com.lorrotor.yim.ui.base.internal.views.DistributionViewerComparator;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.base.templates.InstallState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ScheduleControls
{
	/**
	 * Contribution item ids searched for in the Help menu to show or hide the p2 update and
	 * install entries.
	 */
	private static final String CHECK_FOR_UPDATE = "org.eclipse.equinox.p2.ui.sdk.update";
	private static final String INSTALL_NEW_SOFTWARE = "org.eclipse.equinox.p2.ui.sdk.install";
	public static final String OTHER_INSTALLED_COMPONENTS_ID = "other.installed.components";
	
	/**
	 * Watched for MEDIUM_SHOW_FEATURE_ID changes, which trigger a tree refresh.
	 */
	private IPreferenceStore uiPrefs;
	/**
	 * Supplies plan items, scheduled profiles and explicit selections, and receives the schedule
	 * and medium listeners.
	 */
	private IOperationManager oma;
	private final IWorkbenchPartSite site;
	/**
	 * Shows either tviewer or emptyMessage; reorderStack sets its top control.
	 */
	private StackLayout stackLayout;
	private Control emptyMessage;
	private TreeViewer tviewer;
	/**
	 * Created in createControls and released in dispose(); it holds listener removals and drop
	 * target disposals.
	 */
	private Disposables disposables;
	/**
	 * Current p2 setting, written by the checkbox and merge(), read by fillInto.
	 */
	private boolean p2uiEnabled;
	/**
	 * Stays null unless the configuration allows enabling p2, so code that touches it checks for
	 * null.
	 */
	private Button enableP2UIButton;
	
	/**
	 * Told via changed() whenever the checkbox commits a new p2 setting.
	 */
	private final InstallState dirtyPropagator;
	
	public ScheduleControls(IPreferenceStore prefStore, IWorkbenchPartSite site,
			IOperationManager oma, InstallState dirtyPropagator) {
		this.uiPrefs = prefStore;
		this.site = site;
		this.oma = oma;
		this.dirtyPropagator = dirtyPropagator;
	}
	
	public void createControls(Composite parent)
	{
		// Must exist before the tree and empty message are built, because both register drop
		// target disposables in it.
		disposables = new Disposables();
		Composite composite = new Composite(parent, SWT.NONE); 
		GridLayoutFactory.fillDefaults().applyTo(composite);
		/*
		 * The header line is only shown when the local profile is not a YIM profile
		 */
		if(!(PlatformUtil.getInstance().isLocalProfileYIM())){
			createHeadLabel(composite);
		}

		// The stack composite holds the tree and the empty message together; only the top control
		// is visible.
		Composite treeComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(treeComposite);
		treeComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		stackLayout = new StackLayout();
		treeComposite.setLayout(stackLayout);
		// While createTreeViewer runs, tviewer is still null, so its setInputTo call returns early
		// and the tree gets its first input later.
		tviewer = createTreeViewer(treeComposite);
		emptyMessage = createEmptyMessage(treeComposite);
		
		boolean allowP2UI = false;
		// Staying offline leaves allowP2UI false, and then no checkbox is created.
		try {
			allowP2UI = oma.getMonsoon().getConfiguration().getCanEnableP2UI();
		} catch (OfflineException e1) {}
		
		if(allowP2UI)
		{
			enableP2UIButton = new Button(composite, SWT.CHECK);
			enableP2UIButton.setText("Enable the standard Eclipse install manager (p2)");
			enableP2UIButton.setToolTipText("Enables the standard p2 UI in the Help menu");
			enableP2UIButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// dontShowAgain is set false here, so checking the box always opens the
					// confirmation, while unchecking goes straight to the else branch.
					boolean dontShowAgain = false;
					if(enableP2UIButton.getSelection() && !dontShowAgain)
					{
						final MessageBox message = new MessageBox(enableP2UIButton.getShell(), 
								SWT.ICON_INFORMATION | SWT.CANCEL | SWT.OK);
						message.setText("Install New Software");
						message.setMessage("Components installed through the Eclipse install manager will not " +
								"be included in your Lorrotor profile.  These components have not been validated " +
								"and may fail to install.\n\nPlease ensure you are using Lorrotor Launcher 5.4.3 or greater.");
						// OK commits the new state; Cancel unchecks the box again, leaving
						// p2uiEnabled and the dirty state untouched.
						int result = message.open();
						if (result == SWT.OK)
						{
							p2uiEnabled = enableP2UIButton.getSelection();
							dirtyPropagator.changed();
							updateUI(p2uiEnabled);
						} else
						{
							enableP2UIButton.setSelection(false);
						}
					}else
					{
						p2uiEnabled = enableP2UIButton.getSelection();
						dirtyPropagator.changed();
						updateUI(p2uiEnabled);
					}
					
				}
				
				// Copies the enabled activity ids, adds or removes the p2 activity, and pushes the
				// set back only when it actually changed, then shows or hides both Help menu
				// entries.
				private void updateUI(final boolean p2UIEnabled)
				{
					IWorkbench wb = PlatformUI.getWorkbench();
					final IWorkbenchActivitySupport activitySupport = wb.getActivitySupport();
					IActivityManager activityManager = activitySupport.getActivityManager();
					final Set<String> activities = new HashSet<String>(activityManager.getEnabledActivityIds());
					
					Display.getDefault().syncExec(new Runnable()
					{
						public void run()
						{
							if (p2UIEnabled)
							{
								if (activities.add("com.lorrotor.yim.ui.rcp.enablep2ui"))
								{
									activitySupport.setEnabledActivityIds(activities);
								}
								
								enableP2MenuItemsRestart(CHECK_FOR_UPDATE);
								enableP2MenuItemsRestart(INSTALL_NEW_SOFTWARE);

								
						    } else
						    {
						    	if (activities.remove("com.lorrotor.yim.ui.rcp.enablep2ui"))
						    	{
						    		activitySupport.setEnabledActivityIds(activities);
						    	}
						    	disableP2MenuItemsRestart(CHECK_FOR_UPDATE);
						    	disableP2MenuItemsRestart(INSTALL_NEW_SOFTWARE);

						    }
						}
					});
				}
			});
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(true, false).applyTo(enableP2UIButton);
			
		}
		
		contributeToActionBars(tviewer);
		createPreferenceListener(tviewer);
		createRefreshListener();
		reorderStack(tviewer);
		// Fills the tree right away when something is already selected or scheduled; otherwise it
		// stays without input until a listener fires.
		if (oma.getExplicitlySelectedObjects().length > 0
				|| oma.getScheduledProfiles().length > 0) {
			refreshInUI(Collections.<IMonsoonComponent>emptyList());
		}
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
	}



	private void createRefreshListener()
	{
		// A medium change rebuilds the input with no extra dependencies.
		final IMediumListener refreshListener = new MediumAdapter()
		{
			@Override
			public void mediumChanged(ISlice newSlice)
			{
				refreshInUI(Collections.<IMonsoonComponent>emptyList());
			}
			
		};
		final IPlanListener planListener = new IPlanListener()
		{
			@Override
			public void planChanged()
			{
				refreshInUI(Collections.<IMonsoonComponent>emptyList());
			}

			@Override
			public void resolutionChanged(IResolution currentResolution)
			{
				// Only a resolution change passes its extra dependencies, so a later plan or
				// medium change empties the dependencies group again.
				refreshInUI(currentResolution.getExtraDependencies());
			}
			
		};
		oma.getPlanManager().addPlanListener(planListener);
		oma.addMediumListener(refreshListener);
		// Unhooks both listeners when the controls are disposed.
		disposables.add(new IDisposable()
		{
			@Override
			public void dispose()
			{
				oma.removeMediumListener(refreshListener);
				oma.getPlanManager().removePlanListener(planListener);
			}
		});
	}
	
	private void createPreferenceListener(final TreeViewer viewer)
	{
		final IPropertyChangeListener preferenceListener = new IPropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				String prop = event.getProperty();
				// Other preference properties are ignored; this one changes labels, so the tree is
				// refreshed under a busy cursor.
				if ("MEDIUM_SHOW_FEATURE_ID".equals(prop))
				{
					Display display = viewer.getControl().getDisplay();
					BusyIndicator.showWhile(display, new Runnable()
					{
						@Override
						public void run()
						{
							viewer.refresh();
						}
					});
				}
			}
		};
		uiPrefs.addPropertyChangeListener(preferenceListener);
		disposables.add(new IDisposable()
		{
			@Override
			public void dispose()
			{
				uiPrefs.removePropertyChangeListener(preferenceListener);
			}
		});
	}


	private void contributeToActionBars(final TreeViewer viewer) {
		createContextMenu(viewer);
	}
	
	private void createContextMenu(final TreeViewer viewer)
	{
		MenuManager manager = new MenuManager();
		Menu ctxMenu = manager.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(ctxMenu);
		// With remove-all-when-shown, the menu is rebuilt each time it opens, so the remove action
		// always reflects the current selection.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager menuManager)
			{
				IAction removeFromScenarioAction = createRemoveFromScenarioAction(viewer);
				if (removeFromScenarioAction.isEnabled())
				{
					menuManager.add(removeFromScenarioAction);	
				}
				// The "additions" separator gives contributions registered through the site below
				// a place to attach.
				menuManager.add(new Separator("additions"));
			}
		});
		site.registerContextMenu(manager, viewer);
	}
	
	private IAction createRemoveFromScenarioAction(final TreeViewer viewer)
	{
		// The selection is captured when the menu is built, so run() acts on that snapshot.
		final ISelection selection = viewer.getSelection();
		IAction result = new Action(UITexts.scheduleView_removeItem)
		{
			@Override
			public void run()
			{	
				// Redraw is suspended around the removal so the tree repaints once after it.
				viewer.getTree().setRedraw(false);
				if (selection != null
						&& selection instanceof IStructuredSelection)
				{
					IStructuredSelection strSelection = (IStructuredSelection) selection;
					if (!strSelection.isEmpty())
					{
						IMonsoonComponent[] installables = ScheduleUtil
								.collectInstallablesForRemoval(strSelection
										.toArray());
						ILorrotorProfile[] profiles = ScheduleUtil
								.collectProfilesForRemoval(strSelection
										.toArray());
						new RemoveFromSchedule(installables, profiles,
								viewer.getControl().getShell()).run();
					}
				}
				viewer.getTree().setRedraw(true);
			}
		};
		String imgKey = "SCHEDULE_REMOVE";
		result.setImageDescriptor(UIImages.getImageDescriptor(imgKey));
		boolean enabled = sholdRemoveBeEnabled(selection);
		result.setEnabled(enabled);
		return result;
	}

	/**
	 * Returns true only for a non-empty selection whose every element is among the plan manager's
	 * items (compared by equals); e.g. two planned items plus one dependency child gives false.
	 * The selection is cast to IStructuredSelection without a check.
	 */
	private boolean sholdRemoveBeEnabled(ISelection selection)
	{
		boolean enabled = false;
		if (selection != null
				&& !selection.isEmpty())
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			
			//Removal is only enabled when every selected element is a planned item
			boolean isPlanned = true;
			
			for (Object selected : ssel.toArray()) {
				if(!Arrays.asList(oma.getPlanManager().getItems()).contains(selected))
				{
					isPlanned = false;
				}
			}
			
			enabled = isPlanned;
		}
		return enabled;
	}
	
	/**
	 * Clears the selection provider set in createTreeViewer before releasing the collected
	 * listeners and drop targets.
	 */
	public void dispose() {
		site.setSelectionProvider(null);
		disposables.dispose();
	}
	
	private KeyAdapter createKeyListener(final TreeViewer viewer)
	{
		return new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt) {
				// Delete removes the selection directly, without the planned-items check the
				// context menu applies.
				if(evt.keyCode == SWT.DEL)
				{
					IStructuredSelection scheduleSelection = (IStructuredSelection) viewer.getSelection();
					IMonsoonComponent[] installables = ScheduleUtil.collectInstallablesForRemoval(scheduleSelection.toArray());
					ILorrotorProfile[] profiles = ScheduleUtil.collectProfilesForRemoval(scheduleSelection.toArray());
					new RemoveFromSchedule(installables, profiles, viewer.getControl().getShell()).run();
				}
				// Key code 97 selects all only when Ctrl is the sole modifier, since stateMask
				// must equal SWT.CTRL exactly.
				if (evt.keyCode == 97 && evt.stateMask == SWT.CTRL)
				{
					viewer.getTree().selectAll();
				}
			}
		};
	}
	
	public void reveal(Object element) {
		tviewer.reveal(element);
	}

	/**
	 * The tree is on top only when explicitly selected objects exist; otherwise the empty message
	 * shows, even if profiles are scheduled. layout() on the parent applies the switch.
	 */
	private void reorderStack(Viewer preferredViewer) {
		Control control;
		if (oma.getExplicitlySelectedObjects().length > 0)
		{
			control = preferredViewer.getControl();
		} else
		{
			control = emptyMessage;
		}
		stackLayout.topControl = control;
		control.getParent().layout();
	}


	private TreeViewer createTreeViewer(Composite composite)
	{
		TreeViewer viewer = new TreeViewer(composite, SWT.MULTI | SWT.FLAT);

		// Clears any sorter before the comparator below takes over ordering.
		switchToDistribution(viewer);
		viewer.setComparator(new DistributionViewerComparator());
		
		viewer.setContentProvider(new ScheduleContentProvider());
		// The same detector is passed twice to the bold label provider, so explicitly selected
		// objects are highlighted.
		IHighlightDetector explicitlySelected = new ExplicitlySelectedDetector(oma);
		setLabelProvider(viewer, new BoldLabelProvider(viewer, new WorkbenchLabelProvider(), 
				explicitlySelected, explicitlySelected));

		viewer.getControl().setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		viewer.getControl().addKeyListener(createKeyListener(viewer));
		
		// Makes the tree's selection visible to the workbench; dispose() resets this.
		site.setSelectionProvider(viewer);
		viewer.addDoubleClickListener(new ExpandDoubleClickListener(viewer));
		setupScheduleListener(viewer);
		DropTarget treeDropTarget = createDropTarget(viewer.getTree());
		disposables.add(new DropTargetDisposable(treeDropTarget));
		
		setInputTo(Collections.<IMonsoonComponent>emptyList());
		return viewer;
	}
	
	/**
	 * On a schedule change, refreshes the tree while keeping the expanded nodes and also expanding
	 * every scheduled profile, then updates the stack.
	 */
	private void setupScheduleListener(final TreeViewer viewer)
	{
		final IScheduleListener listener = new IScheduleListener()
		{
			@Override
			public void scheduleChanged()
			{
				Runnable op = new Runnable()
				{
					@Override
					public void run()
					{
						if (!viewer.getControl().isDisposed())
						{
							ILorrotorProfile[] scheduledProfiles = oma.getScheduledProfiles();
							List<Object> expanded = Arrays.asList(viewer.getExpandedElements());
							List<Object> exp = new ArrayList<Object>(expanded);
							exp.addAll(Arrays.asList(scheduledProfiles));
							viewer.getControl().setRedraw(false);
							viewer.refresh();
							viewer.setExpandedElements(exp.toArray());
							viewer.getControl().setRedraw(true);
						}
						reorderStack(viewer);
					}
				};
				// Queued with asyncExec, so the listener returns without waiting for the UI work.
				Display.getDefault().asyncExec(op);
			}
		};
		oma.addScheduleListener(listener);
		disposables.add(new IDisposable()
		{	
			public void dispose()
			{
				oma.removeScheduleListener(listener);
			}
		});
	}
	
	private void switchToDistribution(TreeViewer viewer)
	{
		// The tree is hidden while the sorter is cleared and shown again right after.
		viewer.getTree().setVisible(false);
		viewer.setSorter(null);
		viewer.getTree().setVisible(true);
	}
	
	private void setLabelProvider(TreeViewer viewer, ILabelProvider provider)
	{
		ILabelDecorator decorator;
		// Wraps the provider with the workbench decorator so registered decorations appear on the
		// labels.
		decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider, decorator);
		viewer.setLabelProvider(decoLp);
	}
	
	/**
	 * Top-level input arrives as an Object[] from setInputTo and is returned as is; all other
	 * inputs and every child lookup go to BaseWorkbenchContentProvider, which works through
	 * IWorkbenchAdapter.
	 */
	class ScheduleContentProvider implements ITreeContentProvider
	{
		private BaseWorkbenchContentProvider activeProvider = new BaseWorkbenchContentProvider();
		
		@Override
		public Object[] getChildren(Object parent)
		{
			return activeProvider.getChildren(parent);
		}

		@Override
		public Object getParent(Object element)
		{
			return activeProvider.getParent(element);
		}

		@Override
		public boolean hasChildren(Object element)
		{
			return activeProvider.hasChildren(element);
		}

		@Override
		public Object[] getElements(Object input)
		{
			if (input instanceof Object[])
			{
				Object[] objects = (Object[]) input;
				return objects;
			}
			return getElementsForObject(input);
		}
		
		private Object[] getElementsForObject(Object input)
		{
			return activeProvider.getElements(input);
		}

		@Override
		public void dispose()
		{
			activeProvider.dispose();
		}

		@Override
		public void inputChanged(Viewer viewr, Object oldInput, Object newInput)
		{
			activeProvider.inputChanged(viewr, oldInput, newInput);
		}
		
	}
	

	private void createHeadLabel(Composite composite)
	{
		// With no service, or one of another type, no header line is created.
		Object service = YimPlugin.getService(IScheduleHeaderProvider.class);
		if(service instanceof IScheduleHeaderProvider)
		{
			IScheduleHeaderProvider prov = (IScheduleHeaderProvider) service;
			Control headerLine = prov.createHeaderLine(composite);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			headerLine.setLayoutData(gridData );
		}
	}
	
	private Control createEmptyMessage(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		result.setLayout(gridLayout);
		
		
		Label label = new Label(result, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText(UITexts.scheduleView_emptyMessage);

		// Drop targets on both the composite and its label let a drop land anywhere on the empty
		// message.
		DropTarget emptyMessageCompDropTarget = createDropTarget(result);
		DropTarget emptyMessageLabelDropTarget = createDropTarget(label);
		disposables.add(new DropTargetDisposable(emptyMessageCompDropTarget));
		disposables.add(new DropTargetDisposable(emptyMessageLabelDropTarget));
		return result;
	}
	
	private DropTarget createDropTarget(Control control) {
		// Accepts only text transfers, with move, copy or link; ScheduleDropListener handles the
		// drop.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DropTarget result = new DropTarget(control, operations);
		result.setTransfer(types);
		result.addDropListener(new ScheduleDropListener());
		return result;
	}
	
	private void performRefresh(Collection<IMonsoonComponent> dependencies)
	{
		// Does nothing once the tree is disposed; the input is set only after the content provider
		// exists.
		if (!tviewer.getControl().isDisposed())
		{
			if (tviewer.getContentProvider() != null)
			{
				setInputTo(dependencies);
			}
			reorderStack(tviewer);
		}
	}
	
	/**
	 * Rebuilds the input in plan order, with duplicates dropped by the LinkedHashSet.
	 * LightweightComponent items go into an UnresolvedGroup. E.g. items [A, L1, B], with L1
	 * lightweight and deps D, give [A, B, DependenciesGroup(D), UnresolvedGroup([L1])].
	 */
	private void setInputTo(Collection<IMonsoonComponent> dependencies)
	{
		if(this.tviewer==null)
		{
			// the viewer is not assigned yet while it is being created
			return;
		}
		Object[] items = oma.getPlanManager().getItems();
		Set<Object> input = new LinkedHashSet<Object>();
		Collection<IMonsoonComponent> unresolved = new ArrayList<IMonsoonComponent>();
		for(Object component : items)
		{
			if(component instanceof LightweightComponent)
			{
				unresolved.add((IMonsoonComponent) component);
			}else{
				input.add(component);
			}
		}
		
		// The dependencies group is added even when the collection is empty.
		input.add(new DependenciesGroup(dependencies));
		if(unresolved.size()>0)
		{
			input.add(new UnresolvedGroup(unresolved));
		}
		this.tviewer.setInput(input.toArray());
	}

	private void refreshInUI(final Collection<IMonsoonComponent> dependencies) {
		Runnable op = new Runnable()
		{
			@Override
			public void run()
			{
				performRefresh(dependencies);
			}
		};
		// syncExec blocks the caller until the refresh has run on the display thread.
		Display.getDefault().syncExec(op);
	}
	
	/**
	 * Adapts a DropTarget to IDisposable so it can be released with the other collected resources.
	 */
	public class DropTargetDisposable implements IDisposable
	{
		private final DropTarget droptarget;

		public DropTargetDisposable(DropTarget droptarget) {
			super();
			this.droptarget = droptarget;
		}

		@Override
		public void dispose() {
			droptarget.dispose();
		}
	}
	
	
	/**
	 * Adds each explicitly selected component to the profile, then stores the current p2 flag.
	 */
	public void fillInto(ILorrotorProfile collector)
	{
		IMonsoonComponent[] scheduled = oma.getExplicitlySelectedObjects();
		for (IMonsoonComponent each : scheduled)
		{
			collector.addComponent(each);
		}
		collector.setP2UIEnabled(p2uiEnabled);
	}

	public void setFocus() {
		// Guards against calls before createControls or after the tree is disposed.
		if(tviewer==null || tviewer.getControl().isDisposed())
		{
			return;
		}
		tviewer.getControl().setFocus();
	}

	/**
	 * Takes the p2 flag from the profile; a programmatic setSelection fires no selection event, so
	 * no dialog or dirty notification follows.
	 */
	public void merge(ILorrotorProfile p)
	{
		p2uiEnabled = p.getP2UIEnabled();
		if (enableP2UIButton != null)
		{
			enableP2UIButton.setSelection(p2uiEnabled);
		}
	}
	
	/**
	 * Scans the active window's menu bar for the MenuManager with id "help" and hides the first
	 * contribution with the given id, stopping there.
	 */
	private void disableP2MenuItemsRestart(String ID)
	{
		IWorkbench wb = PlatformUI.getWorkbench();
		for (MenuItem menuItem : wb.getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
		{
			if (menuItem.getData() instanceof MenuManager
					&& (((MenuManager) menuItem.getData()).getId().equals("help")))
			{
				MenuManager helpMenu = (MenuManager) menuItem.getData();
				for(IContributionItem iContributionItem : helpMenu.getItems())
				{
					if(ID.equals(iContributionItem.getId()))
					{
						iContributionItem.setVisible(false);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of disableP2MenuItemsRestart: finds the same Help menu contribution and makes it
	 * visible.
	 */
	private void enableP2MenuItemsRestart(String ID)
	{
		IWorkbench wb = PlatformUI.getWorkbench();
		for (MenuItem menuItem : wb.getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
		{
			if (menuItem.getData() instanceof MenuManager
					&& (((MenuManager) menuItem.getData()).getId().equals("help")))
			{
				MenuManager helpMenu = (MenuManager) menuItem.getData();
				for(IContributionItem iContributionItem : helpMenu.getItems())
				{
					if(ID.equals(iContributionItem.getId()))
					{
						iContributionItem.setVisible(true);
						return;
					}
				}
			}
		}
	}
	
}
