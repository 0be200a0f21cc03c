/*
 * Builds a workbench view that stacks a scenario viewer, a one-pixel separator line and an
 * auto-select block in a single column, and offers remove, remove-all, import, export, rename and
 * sort actions. The Delete and F2 keys in the viewer call the same remove and rename actions that
 * the toolbar and menu hold. The remove-all and export instances are shared by toolbar and menu
 * and are registered as listeners on the ScenarioManager singleton, so dispose unregisters them.
 * Sorting is kept as the boolean SCENARIO_SORT preference: the sort action writes it, and a
 * preference listener re-applies the sorter whenever it changes.
 */
package com.lorrotor.yim.ui.views.scenario;

import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.ExportScenarios;
import com.lorrotor.yim.ui.actions.RemoveAllScenarios;
import com.lorrotor.yim.ui.actions.RemoveScenario;
import com.lorrotor.yim.ui.actions.RunImportScenarioWizard;
import com.lorrotor.yim.ui.components.scenario.ScenarioViewer;
import com.lorrotor.yim.ui.internal.actions.RenameScenarioAction;
import com.lorrotor.yim.ui.views.AutoSelectBlock;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;

/**
 * The Scenario view which is showing all configured scenarios for the
 * YIM process.
 * 
 */
public class ScenarioView extends ViewPart {

	ScenarioViewer scenarioViewer;

	private RemoveAllScenarios removeAllScenarios;
	/**
	 * Created with the view and used both by the Delete key handler and by the toolbar and menu;
	 * dispose sets it to null after unhooking it from the viewer.
	 */
	RemoveScenario removeScenarioAction = new RemoveScenario();
	RenameScenarioAction renameAction = new RenameScenarioAction();
	private ExportScenarios exportScenarios;

	/** Action for view sorting */
    private IAction sortAction;
    private IPropertyChangeListener preferencesListener;

	@Override
	public void createPartControl(Composite parent) {
		configureParentLayout(parent);

		// The viewer has to exist before the actions are contributed and the sorter is applied
		// below, since both read or change it.
		this.scenarioViewer = new ScenarioViewer(parent, this);
	    GridData gridData = new GridData(GridData.FILL_BOTH);
	    gridData.verticalSpan = 2;	    	    
		this.scenarioViewer.setLayoutData(gridData);
		this.scenarioViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		this.scenarioViewer.addSelectionChangedListener(this.renameAction);
		// Delete removes only when the remove action is enabled; F2 runs rename without checking
		// its enabled state.
		this.scenarioViewer.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.DEL && removeScenarioAction.isEnabled()) {
					removeScenarioAction.run();
				}
				else if (evt.keyCode == SWT.F2) {
					renameAction.run();
				}
			}
		});
		
		createSeparatorLabel(parent);
		new AutoSelectBlock(parent);
		
		// Publishes the viewer's selection to the workbench so other parts and actions can react
		// to it.
		getViewSite().setSelectionProvider(this.scenarioViewer.getSelectionProvider());
	
		// Order matters: contributing actions runs the sort action once, but the preference
		// listener is only added afterwards, so updateSorter is called directly to apply the
		// stored sort state at startup.
		contributeToActionBars();
		createPreferenceListener();
		updateSorter();
	}

	@Override
	public void dispose() {
		// Stays null when createPartControl never ran, in which case there is no listener to
		// remove.
		if (this.preferencesListener != null) {
			getPrefs().removePropertyChangeListener(this.preferencesListener);
		}
		removeSelectionChangedListeners();	
		ScenarioManager sc = ScenarioManager.getInstance();
		
		// The singleton outlives this view, so without these removals it would keep referencing
		// the actions after the view is closed.
		if (this.removeAllScenarios != null){
			sc.removeScenarioListener(this.removeAllScenarios);
			this.removeAllScenarios = null;
		}
		if (this.exportScenarios != null) {
			sc.removeScenarioListener(this.exportScenarios);
			this.exportScenarios = null;
		}
		// Detaches the site's selection provider so the workbench no longer reads selections from
		// the disposed viewer.
		getViewSite().setSelectionProvider(null);		
		super.dispose();
	}

	@Override
	public void setFocus() {
		this.scenarioViewer.forwardFocus();
	}

	/**
	 * Returns the features of the scenario viewer
	 */
	public IFeatureReference[] getFeatures() {
		return this.scenarioViewer.getFeatures();
	}

	private void createSeparatorLabel(Composite parent) {
		Label sep = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// A one-pixel height with a filled background draws the label as a thin horizontal line
		// across the column.
		gridData.heightHint = 1;
		sep.setLayoutData(gridData);
		sep.setBackground(YIMUI.getDisabledLinkFgColor());
	}

	/*
	 * configure graphical parameters
	 */
	private void configureParentLayout(Composite parent) {
		// One column with zero margins and spacing, so viewer, separator and auto-select block sit
		// flush against each other.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;	
		parent.setLayout(gridLayout);
		parent.setBackground(YIMUI.getBgColor());
	}
	
    private void contributeToActionBars() {
        this.sortAction = createSortAction();
		createToolbarActions();
		createMenuActions();
	}

    private void createToolbarActions() {
        IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();

        tbm.add(this.sortAction);
        tbm.add(new Separator());
		
        // Lets the remove action receive the viewer's selection changes;
        // removeSelectionChangedListeners undoes this on dispose.
        this.scenarioViewer.addSelectionChangedListener(this.removeScenarioAction);
        tbm.add(this.removeScenarioAction);
        
        this.removeAllScenarios = new RemoveAllScenarios();
        ScenarioManager.getInstance().addScenarioListener(this.removeAllScenarios);
        tbm.add(this.removeAllScenarios);
        
        tbm.add(new Separator());
        tbm.add(new RunImportScenarioWizard());
        
        this.exportScenarios = new ExportScenarios();
        ScenarioManager.getInstance().addScenarioListener(this.exportScenarios);
        tbm.add(this.exportScenarios);    

    }

    private void createMenuActions() {
        IMenuManager mm = getViewSite().getActionBars().getMenuManager();

        mm.add(this.sortAction);

        Action action = new Action() {
        	@Override
        	public void run() {
        		ScenarioView.this.scenarioViewer.setShowUserDefinedOnly(isChecked());
        	}
        };
		// Starts checked when the viewer is already filtered; toggling it switches the viewer
		// between user-defined scenarios only and all scenarios.
		action.setChecked(this.scenarioViewer.isFiltered());
		action.setText(UITexts.scenarioView_viewMenu_showOnlyMyScenarios);
        mm.add(action);

        mm.add(new Separator());

        mm.add(this.removeScenarioAction);
        
        mm.add(this.removeAllScenarios);

        mm.add(new Separator());
        
        // A separate import action instance is created here for the menu, unlike remove-all and
        // export, which share one instance with the toolbar.
        mm.add(new RunImportScenarioWizard());
        
        mm.add(this.exportScenarios);

    }

    private IAction createSortAction() {
        IAction result = new Action(UITexts.scenarioView_sortAction_text, IAction.AS_CHECK_BOX) {
        	@Override
        	public void run() {
        		IPreferenceStore prefs = getPrefs();
        		// Only the preference is written here; the listener from createPreferenceListener
        		// picks up the change and swaps the sorter.
        		prefs.setValue("SCENARIO_SORT", isChecked());
        	}
        };
        result.setToolTipText(UITexts.scenarioView_sortAction_tooltip);
        String imageKey = "SCENARIO_SORT";
		result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));

        // The checked state comes from the stored preference, so the run call that follows writes
        // that same value back and the toggle starts consistent with it.
        result.setChecked(isSorted("SCENARIO_SORT"));
        result.run();
        return result;
    }

    final IPreferenceStore getPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }

    private boolean isSorted(String key) {
    	// IPreferenceStore returns false when the key has neither a stored nor a default value, so
    	// sorting is off by default.
    	return getPrefs().getBoolean(key);
    }

    private void createPreferenceListener() {
        this.preferencesListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String prop = event.getProperty();
                // Every other preference key is ignored.
                if ("SCENARIO_SORT".equals(prop)) {
                	updateSorter();
                }
            }
        };
        getPrefs().addPropertyChangeListener(this.preferencesListener);
    }
    /**
     * Called once at startup and on each SCENARIO_SORT change; installs a fresh name sorter when
     * the preference is true and null otherwise.
     */
    private void updateSorter() {
        String key = "SCENARIO_SORT";
        ViewerSorter sorter = isSorted(key) ? new ScenarioSorter() : null;
        this.scenarioViewer.setSorter(sorter);
    }

	private void removeSelectionChangedListeners() {
		// The viewer check covers a view disposed before createPartControl ran; nulling each
		// action prevents a second removal.
		if (this.removeScenarioAction != null && this.scenarioViewer != null) {
			this.scenarioViewer.removeSelectionChangedListener(this.removeScenarioAction);
			this.removeScenarioAction = null;
		}
		if (this.renameAction != null && this.scenarioViewer != null) {
			this.scenarioViewer.removeSelectionChangedListener(this.renameAction);
			this.renameAction = null;
		}
	}

}
