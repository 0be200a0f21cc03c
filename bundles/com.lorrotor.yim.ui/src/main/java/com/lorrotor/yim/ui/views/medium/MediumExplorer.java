/*
 * Shows the features of the current medium in a JFace tree. Each toolbar and menu filter toggle is
 * backed by a boolean in the plug-in preference store. An action only writes its preference. The
 * preference listener then adds or removes the matching ViewerFilter and calls
 * updateTreeComposite. That method uses a StackLayout to show either the tree or a link that runs
 * UpdateYIM when nothing is left to display. A RefreshListener registered with OperationManager
 * and SubscriptionManager re-runs performRefresh on the display thread, and dispose unregisters it
 * together with the preference listener. createPartControl must create the actions before
 * refreshUpdateFilter and refreshFilter run, because both call setChecked on the action fields.
 */
package com.lorrotor.yim.ui.views.medium;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.ITargetListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.actions.SelectMedium;
import com.lorrotor.yim.ui.internal.update.actions.UpdateYIM;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;
import com.lorrotor.yim.ui.internal.util.ViewerDragSourceListener;
import com.lorrotor.yim.ui.views.AutoSelectBlock;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.views.FeatureDoubleClickListener;
import com.lorrotor.yim.ui.views.HideSecondaryFilter;
import com.lorrotor.yim.ui.views.MultiFilter;
import com.lorrotor.yim.ui.views.UnwantedFeaturesFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;

public class MediumExplorer extends ViewPart {

    /**
     * Used as the name of the trailing separator in the context menu and of the group markers in
     * the view menu and toolbar, so contributed items have a known slot.
     */
    private static final String GROUP_ADDITIONS= "additions";

    /**
     * Listener that refreshes the filters when the corresponding preferences change.
     */
    private IPropertyChangeListener preferencesListener;

    /**
     * One object serves as medium, target and subscription listener, so dispose can remove the
     * same instance from all three sources; it is null before createPartControl and after dispose.
     */
    private RefreshListener refreshListener;

    /**
     * Attached to the tree control, so it can already be disposed along with the tree; dispose
     * checks isDisposed before disposing it.
     */
    private DragSource dragSource;

    TreeViewer viewer;
    /**
     * The filters walk group children through this provider even while the flat provider is
     * active, so their view of the hierarchy does not depend on the chosen structure.
     */
    private ITreeContentProvider hierarchicalCP;

    /**
     * Alternative provider that ToggleViewAction swaps in; addTreeViewer picks one of the two from
     * ToggleViewAction.showsFlatView().
     */
    private IContentProvider flatCP;

    /**
     * Created in createToolbarActions and then also added to the view menu, so the toolbar and
     * menu share checked state; refreshFilter and refreshUpdateFilter keep it in step with the
     * preference.
     */
    private IAction showOnlyUpdatesAction;
    private IAction hideInstalledAction;
    private IAction hideSecondaryAction;

    /**
     * Kept as fields so that removeFilter gets the same instance that addFilter registered;
     * getFilteredFeatureReferences builds its own fresh instances instead.
     */
    private final ViewerFilter updatesOnlyFilter= new UpdatesOnlyFilter(this);
    private final ViewerFilter hideInstalledFilter= new HideInstalledFilter(this);
    private final ViewerFilter hideSecondaryFilter= new HideSecondaryFilter();

    /**
     * Its topControl is either the tree control or the composite holding emptyTreeLabel;
     * updateTreeComposite switches between them.
     */
    private StackLayout stackLayout;
    private Link emptyTreeLabel;

    /**
     * Returns all features of the medium that pass the currently enabled filters.
     */
    public IFeatureReference[] getFeatures() {
        // Does not read the tree. The filter set is rebuilt from the preferences and applied to
        // every feature reference of the site. As a result, the structure, HideEmptyFilter and
        // UnwantedFeaturesFilter of the viewer play no part.
        return getFilteredFeatureReferences();
    }

    /**
     * Reveals the specified element in the view.
     * Elements such as <code>IFeatureReference</code>, 
     * <code>IGroup</code> or <code>IGroupEntry</code> can be revealed.
     * The method returns a boolean value indicating, whether the reveal operation 
     * was successful.
     * (Successful means that the specified element is selected now or was already selected, unsuccessful
     * means that it could not be selected).
     */
    public boolean reveal(final Object element) {
        // The second argument of setSelection asks the viewer to scroll to the element. An element
        // that is filtered out or not in the tree does not end up selected.
        final StructuredSelection newSelection= new StructuredSelection(element);
        viewer.setSelection(newSelection, true);
        // Success is decided by checking the resulting selection by identity, not by trusting the
        // call above.
        return isSelected(element);
    }

    /*
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(final Composite parent) {
        // One-column grid with no margins, so the tree composite, separator line and auto-select
        // block stack flush from top to bottom.
        configureParentLayout(parent);
        addTree(parent);
        // Must come before 144-146: those refresh methods call setChecked on the action fields
        // that createToolbarActions assigns.
        contributeToActionBars();
        // Registered after the actions exist, so the run() calls inside the create*Action methods,
        // which write back the stored value, do not reach this listener.
        createPreferenceListener();
        createRefreshListener();
        viewer.addDoubleClickListener(new FeatureDoubleClickListener(viewer));
        viewer.addDoubleClickListener(new ExpandDoubleClickListener(viewer));
        // set layout data
        final GridData gd= new GridData(GridData.FILL_BOTH);
        viewer.getControl().setLayoutData(gd);
        // Applies the stored preference state once at start-up; after this only preference changes
        // reapply filters.
        refreshUpdateFilter();
        refreshFilter("MEDIUM_HIDE_INSTALLED", hideInstalledAction, hideInstalledFilter);
        refreshFilter("MEDIUM_HIDE_SECONDARY", hideSecondaryAction, hideSecondaryFilter);
        // Added after the toggled filters. It re-applies every other filter to the features below
        // a group, and groups left without any visible feature are dropped.
        viewer.addFilter(new HideEmptyFilter(this));
        createSeparatorLabel(parent);
        new AutoSelectBlock(parent);
        // Chooses the initial stack child. Without this the StackLayout has no top control and
        // neither child is shown.
        updateTreeComposite();
        // drag and drop support
        createDragSource();
    }

    /*
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {
        if (this.dragSource != null) {
            if (!this.dragSource.isDisposed()) {
                this.dragSource.dispose();
            }
            this.dragSource= null;
        }

        // The listener is only set once createPartControl has run, hence the null check.
        if (preferencesListener != null) {
            getUIPrefs().removePropertyChangeListener(preferencesListener);
        }
        // Removed from all three managers it was added to in createRefreshListener, then nulled so
        // a second dispose is a no-op.
        if (refreshListener != null) {
            OperationManager.getInstance().removeMediumListener(refreshListener);
            OperationManager.getInstance().removeTargetListener(refreshListener);
            SubscriptionManager.getInstance().removeSubscriptionDataChangedListener(refreshListener);
            refreshListener= null;
        }
        // release the viewer as selection provider of the site
        getViewSite().setSelectionProvider(null);
        super.dispose();
    }

    /*
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    private void addTree(final Composite parent) {
        final Composite treeComposite= createTreeComposite(parent);
        addTreeViewer(treeComposite);
        addEmptyTreeLabel(treeComposite);
    }

    private void addEmptyTreeLabel(final Composite treeComposite) {
        // Second child of the stack composite; updateTreeComposite reaches it as
        // emptyTreeLabel.getParent(), so the link must stay a direct child of this composite.
        final Composite composite= new Composite(treeComposite, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setBackground(YIMUI.getBgColor());
        final GridLayout gridLayout= new GridLayout(2, false);
        gridLayout.marginWidth= 10;
        gridLayout.marginHeight= 10;
        composite.setLayout(gridLayout);

        this.emptyTreeLabel= new Link(composite, SWT.WRAP);
        emptyTreeLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
        emptyTreeLabel.setBackground(YIMUI.getBgColor());
        emptyTreeLabel.setText(UITexts.mediumExplorer_emptyTreeLabelText);
        // Clicking the link runs UpdateYIM in the site shell, offering a way out when the tree is
        // empty.
        emptyTreeLabel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent evt) {
                final Shell shell= getSite().getShell();
                new UpdateYIM(shell).run();
            }
        });
    }

    private Composite createTreeComposite(final Composite parent) {
        final Composite treeComposite= new Composite(parent, SWT.NONE);
        treeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Stored in a field so updateTreeComposite can change topControl later.
        stackLayout= new StackLayout();
        treeComposite.setLayout(stackLayout);
        treeComposite.setBackground(YIMUI.getBgColor());
        return treeComposite;
    }

    //  --- Start: helper ---
    private void addTreeViewer(final Composite parent) {
        viewer= new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        hierarchicalCP= new MediumExplorerCP();
        flatCP= new MediumExplorerFlatCP();
        // The flat view gets a default ViewerSorter, while the hierarchical view is left unsorted
        // (null), keeping the order the content provider returns.
        viewer.setContentProvider(ToggleViewAction.showsFlatView() ? flatCP : hierarchicalCP);
        viewer.setSorter(ToggleViewAction.showsFlatView() ? new ViewerSorter() : null);
        setLabelProvider(new MediumExplorerLP());
        // A placeholder input; setting any input is what makes the viewer ask the content provider
        // for its first elements.
        viewer.setInput(new Object());
        // Always present and never toggled, unlike the filters driven by preferences.
        viewer.addFilter(new UnwantedFeaturesFilter());
        // Lets other workbench parts observe this tree's selection; dispose sets it back to null.
        getViewSite().setSelectionProvider(viewer);
    }

    private void setLabelProvider(final ILabelProvider provider) {
        // Wrapping the view's label provider with the workbench decorator lets registered label
        // decorators add to each element's icon and text.
        final ILabelDecorator decorator= PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
        final DecoratingLabelProvider decoLp= new DecoratingLabelProvider(provider, decorator);
        viewer.setLabelProvider(decoLp);
    }

    private void createSeparatorLabel(final Composite parent) {
        final Label sep= new Label(parent, SWT.NONE);
        final GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
        // A one-pixel high label filled with a colour acts as a horizontal rule between the tree
        // and the auto-select block.
        gridData.heightHint= 1;
        sep.setLayoutData(gridData);
        sep.setBackground(YIMUI.getDisabledLinkFgColor());
    }

    private void configureParentLayout(final Composite parent) {
        final GridLayout gridLayout= new GridLayout(1, false);
        gridLayout.marginWidth= 0;
        gridLayout.marginHeight= 0;
        gridLayout.horizontalSpacing= 0;
        gridLayout.verticalSpacing= 0;
        parent.setLayout(gridLayout);
        parent.setBackground(YIMUI.getBgColor());
    }

    /**
     * Creates the actions in the ViewPart's menu and toolbar.
     *  
     */
    private void contributeToActionBars() {
        // Must run before createMenuActions, which adds the three filter action fields to a
        // submenu; reversing the order would add null actions.
        createToolbarActions();
        createMenuActions();
        createContextMenu();
    }

    /**
     * Creates the context menu which is shown if an element of the tree was
     * right clicked.
     */
    private void createContextMenu() {
        final MenuManager manager= new MenuManager();
        final Menu ctxMenu= manager.createContextMenu(viewer.getTree());
        // The menu is emptied on every show and rebuilt by the listener, so its items always
        // reflect the current selection.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(final IMenuManager manager) {
                // With nothing selected only the additions separator is offered; "expand this"
                // appears only when at least one group is selected.
                if (getSelectedElements().length > 0) {
                    final IAction expandThisAction= createExpandThisAction();
                    if (areGroupsSelected()) {
                        manager.add(expandThisAction);
                    }
                    // Groups in the selection are expanded to their feature references by
                    // getSelectedFeatures, so a selected group schedules all features it contains.
                    final Action addToSchedule= new AddToSchedule(getSelectedFeatures());
                    addToSchedule.setText(UITexts.searchView_addToSchedule_label);
                    manager.add(addToSchedule);
                }
                // Added on every showing, because removeAllWhenShown clears it too; it is the
                // anchor for contributions registered below.
                manager.add(new Separator(GROUP_ADDITIONS));
            }
        });
        viewer.getTree().setMenu(ctxMenu);
        // Registering with the site allows object contributions from other plug-ins to appear in
        // this menu.
        getSite().registerContextMenu(manager, viewer);
    }

    private void createMenuActions() {
        final IActionBars bars= getViewSite().getActionBars();
        final IMenuManager manager= bars.getMenuManager();
        MenuManager subMenu= new MenuManager(UITexts.mediumExplorer_viewFilters);
        subMenu.add(showOnlyUpdatesAction);
        subMenu.add(hideInstalledAction);
        subMenu.add(hideSecondaryAction);
        manager.add(subMenu);
        subMenu= new MenuManager(UITexts.mediumExplorer_viewStructure);
        // Both structure actions get the viewer and both content providers, so either one can swap
        // providers on the live viewer.
        subMenu.add(new ToggleViewAction(1, viewer, flatCP, hierarchicalCP));
        subMenu.add(new ToggleViewAction(2, viewer, flatCP, hierarchicalCP));
        manager.add(subMenu);
        subMenu= new MenuManager(UITexts.mediumExplorer_viewLabel);
        IAction showNames= new ToggleLabelAction(1, viewer);
        subMenu.add(showNames);
        IAction showIds= new ToggleLabelAction(2, viewer);
        subMenu.add(showIds);
        manager.add(subMenu);
        manager.add(new Separator());
        // A separate SelectMedium instance from the toolbar's, so each contribution owns its own
        // action object.
        manager.add(new SelectMedium());
        manager.add(new GroupMarker(GROUP_ADDITIONS));
    }

    /**
     * Creates the actions in the ViewPart's toolbar.
     */
    private void createToolbarActions() {
        final IToolBarManager tbm= getViewSite().getActionBars().getToolBarManager();
        // add expand all. collapse all
        tbm.add(createExpandAllAction());
        tbm.add(createCollapseAllAction());
        tbm.add(new Separator());
        showOnlyUpdatesAction= createShowOnlyUpdatesAction();
        tbm.add(showOnlyUpdatesAction);
        hideInstalledAction= createHideInstalledAction();
        tbm.add(hideInstalledAction);
        hideSecondaryAction= createHideSecondaryAction();
        tbm.add(hideSecondaryAction);
        tbm.add(new Separator());
        tbm.add(new SelectMedium());
        tbm.add(new GroupMarker(GROUP_ADDITIONS));
    }

    private IAction createHideInstalledAction() {
        final IAction result= new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
                    // Only writes the preference; the filter itself is applied by the preference
                    // listener calling refreshFilter.
                    public void run() {
                        final IPreferenceStore prefs= getUIPrefs();
                        prefs.setValue("MEDIUM_HIDE_INSTALLED", isChecked());
                    }
                };
        result.setToolTipText(UITexts.mediumExplorer_hideInstalled_tooltip);
        final String imageKey= "HIDE_INSTALLED";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        // The checkbox starts from the stored value; run() then writes that same value back, so a
        // stored true stays true and a stored false stays false.
        result.setChecked(isFiltered("MEDIUM_HIDE_INSTALLED"));
        result.setText(UITexts.mediumExplorer_hideInstalled_actionText);
        result.run();
        return result;
    }

    private IAction createHideSecondaryAction() {
        final IAction result= new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
                    // Same pattern as the hide-installed action: the checkbox state goes to the
                    // preference, and the listener reapplies the filter.
                    public void run() {
                        final IPreferenceStore prefs= getUIPrefs();
                        prefs.setValue("MEDIUM_HIDE_SECONDARY", isChecked());
                    }
                };
        result.setToolTipText(UITexts.mediumExplorer_hideSecondary_tooltip);
        final String imageKey= "HIDE_SECONDARY";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        result.setChecked(isFiltered("MEDIUM_HIDE_SECONDARY"));
        result.setText(UITexts.mediumExplorer_hideSecondary_actionText);
        result.run();
        return result;
    }

    private IAction createExpandAllAction() {
        final Action result= new Action() {
            public void run() {
                // Does nothing on an empty tree, which avoids the busy cursor and focus change
                // when there is nothing to expand.
                if (viewer.getTree().getItemCount() > 0) {
                    final Display display= getSite().getShell().getDisplay();
                    BusyIndicator.showWhile(display, new Runnable() {
                        public void run() {
                            // Hiding the tree during expandAll avoids repainting each node as it
                            // opens; it is shown again before revealing and focusing.
                            viewer.getTree().setVisible(false);
                            viewer.expandAll();
                            viewer.getTree().setVisible(true);
                            // Expanding can push the selection out of view, so the first selected
                            // element is scrolled back into sight if there is one.
                            if (viewer.getSelection() instanceof IStructuredSelection) {
                                final IStructuredSelection sSelection= (IStructuredSelection)viewer.getSelection();
                                final Object first= sSelection.getFirstElement();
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
        final String imageKey= "EXPAND_ALL";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        return result;
    }

    private IAction createCollapseAllAction() {
        final Action result= new Action() {
            public void run() {
                // Redraw is suspended for the collapse and restored before focusing, for the same
                // reason the expand action hides the tree.
                viewer.getTree().setRedraw(false);
                viewer.collapseAll();
                viewer.getTree().setRedraw(true);
                viewer.getTree().setFocus();
            }
        };
        result.setToolTipText(UITexts.mediumExplorer_collapseAll_tooltip);
        final String imageKey= "COLLAPSE_ALL";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        return result;
    }

    private IAction createExpandThisAction() {
        final String expandThisText= UITexts.mediumExplorer_expandThis;
        final Action result= new Action(expandThisText) {
            public void run() {
                final Object[] selectedElements= getSelectedElements();
                viewer.getTree().setVisible(false);
                for (int i= 0; i < selectedElements.length; i++) {
                    final Object object= selectedElements[i];
                    // Only group elements are expanded, fully to all levels; selected features are
                    // skipped since they are leaves of the expansion.
                    if (object instanceof IGroup) {
                        viewer.expandToLevel(object, AbstractTreeViewer.ALL_LEVELS);
                    }
                }
                viewer.getTree().setVisible(true);
                viewer.getTree().setFocus();
            }
        };
        final String imgKey= "EXPAND_ALL";
        result.setImageDescriptor(UIImages.getImageDescriptor(imgKey));
        return result;
    }

    private IAction createShowOnlyUpdatesAction() {
        final IAction result= new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
                    public void run() {
                        final IPreferenceStore prefs= getUIPrefs();
                        prefs.setValue("MEDIUM_SHOW_UPDATES_ONLY", isChecked());
                    }
                };
        result.setToolTipText(UITexts.mediumExplorer_updatesOnly_tooltip);
        final String imageKey= "UPDATES_ONLY";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        result.setChecked(isFiltered("MEDIUM_SHOW_UPDATES_ONLY"));
        result.setText(UITexts.mediumExplorer_updatesOnly_actionText);
        result.run();
        return result;
    }

    /**
     * Change the top-control of the StackLayout depending on the state of the viewer.
     * If the viewer has items, it is shown, 
     * otherwise the composite containing the empty-tree label is shown.
     */
    private void updateTreeComposite() {
        // The tree counts only top-level items that survived filtering, so a filter that removes
        // every group switches to the empty-tree link.
        if (viewer.getTree().getItemCount() > 0) {
            stackLayout.topControl= viewer.getControl();
            // StackLayout only shows a new topControl after its composite is laid out; both
            // branches lay out the same tree composite, reached through different parents.
            viewer.getControl().getParent().layout();
        } else {
            stackLayout.topControl= emptyTreeLabel.getParent();
            emptyTreeLabel.getParent().getParent().layout();
        }
    }

    private Object[] getSelectedFeatures() {
        final List result= new ArrayList();
        final Object[] selectedElements= getSelectedElements();
        for (int i= 0; i < selectedElements.length; i++) {
            // Feature references are taken as they are. Groups are turned into their features by
            // ScheduleUtil.collectFeatureRefs. Any other element type is ignored.
            if (selectedElements[i] instanceof IFeatureReference) {
                final IFeatureReference ref= (IFeatureReference)selectedElements[i];
                result.add(ref);
            } else if (selectedElements[i] instanceof IGroup) {
                final IGroup group= (IGroup)selectedElements[i];
                final IGroup[] groupArray= new IGroup[] { group };
                final IFeatureReference[] featureRefs= ScheduleUtil.collectFeatureRefs(groupArray);
                // No duplicate check is made, so a feature selected directly and also reached
                // through a selected group can be added more than once.
                for (int j= 0; j < featureRefs.length; j++) {
                    result.add(featureRefs[j]);
                }
            }
        }
        return result.toArray();
    }

    private boolean areGroupsSelected() {
        boolean result= false;
        final Object[] selectedElements= getSelectedElements();
        // The loop stops at the first group, since one is enough for the result.
        for (int i= 0; !result && i < selectedElements.length; i++) {
            final Object object= selectedElements[i];
            result|= object instanceof IGroup;
        }
        return result;
    }

    final Object[] getSelectedElements() {
        Object[] result= new Object[0];
        // Returns an empty array rather than null before the viewer exists, after its control is
        // disposed, or when nothing is selected, so callers can just test length.
        if (viewer != null && !viewer.getControl().isDisposed()) {
            final ISelection selection= viewer.getSelection();
            if (selection != null && !selection.isEmpty()) {
                // The cast relies on a TreeViewer always reporting a structured selection.
                final IStructuredSelection ssel= (IStructuredSelection)selection;
                result= ssel.toArray();
            }
        }
        return result;
    }

    private void createRefreshListener() {
        refreshListener= new RefreshListener();
        // The same listener object is added to all three sources; dispose removes it from each in
        // turn.
        OperationManager.getInstance().addMediumListener(refreshListener);
        OperationManager.getInstance().addTargetListener(refreshListener);
        SubscriptionManager.getInstance().addSubscriptionDataChangedListener(refreshListener);
    }

    private void createPreferenceListener() {
        preferencesListener= new IPropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                final String prop= event.getProperty();
                // Dispatches by key to the matching refresh; changes to any other preference key
                // are ignored.
                if ("MEDIUM_SHOW_UPDATES_ONLY".equals(prop)) {
                    refreshUpdateFilter();
                } else if ("MEDIUM_HIDE_INSTALLED".equals(prop)) {
                    refreshFilter("MEDIUM_HIDE_INSTALLED", hideInstalledAction, hideInstalledFilter);
                } else if ("MEDIUM_HIDE_SECONDARY".equals(prop)) {
                    refreshFilter("MEDIUM_HIDE_SECONDARY", hideSecondaryAction, hideSecondaryFilter);
                }
            }
        };
        getUIPrefs().addPropertyChangeListener(preferencesListener);
    }

    final IPreferenceStore getUIPrefs() {
        // The single store read by isFiltered and the refresh methods and written by the checkbox
        // actions, which is what links actions, listener and filters together.
        return YIMUI.getDefault().getPreferenceStore();
    }

    /**
     * Sets the <code>ViewerFilter</code> specified by <tt>filter</tt> depending on the value received
     * by the preference store for the key <tt>prefKey</tt>. 
     */
    private void refreshFilter(final String prefKey, final IAction action, final ViewerFilter filter) {
        final boolean isEnabled= getUIPrefs().getBoolean(prefKey);
        // Syncs the checkbox as well, so a change made to the preference from elsewhere is also
        // shown on the action.
        action.setChecked(isEnabled);
        viewer.getTree().setVisible(false);
        if (isEnabled) {
            // Enabling a filter collapses the tree; disabling it just removes the filter and
            // leaves the current expansion as it is.
            viewer.addFilter(filter);
            viewer.collapseAll();
        } else {
            viewer.removeFilter(filter);
        }
        viewer.getTree().setVisible(true);
        viewer.getTree().setFocus();
        // A filter can empty or repopulate the tree, so the stack child is re-chosen afterwards.
        updateTreeComposite();
    }

    private void refreshUpdateFilter() {
        final String key= "MEDIUM_SHOW_UPDATES_ONLY";
        final boolean showUpdatesOnly= getUIPrefs().getBoolean(key);
        showOnlyUpdatesAction.setChecked(showUpdatesOnly);
        viewer.getTree().setVisible(false);
        // Unlike refreshFilter, enabling the updates filter expands everything so the remaining
        // updatable features are visible at once, and disabling collapses the tree.
        if (showUpdatesOnly) {
            viewer.addFilter(updatesOnlyFilter);
            viewer.expandAll();
        } else {
            viewer.removeFilter(updatesOnlyFilter);
            viewer.collapseAll();
        }
        viewer.getTree().setVisible(true);
        viewer.getTree().setFocus();
        updateTreeComposite();
    }

    private IFeatureReference[] getFilteredFeatureReferences() {
        // Each enabled preference adds one fresh filter instance. With all three preferences off
        // the MultiFilter holds no filters.
        final MultiFilter filter= new MultiFilter();
        if (isFiltered("MEDIUM_HIDE_INSTALLED")) {
            filter.addFilter(new HideInstalledFilter(this));
        }
        if (isFiltered("MEDIUM_HIDE_SECONDARY")) {
            filter.addFilter(new HideSecondaryFilter());
        }
        if (isFiltered("MEDIUM_SHOW_UPDATES_ONLY")) {
            filter.addFilter(new UpdatesOnlyFilter(this));
        }
        final List filteredRefs= new ArrayList();
        // Reads the site again on every call rather than using the elements already in the viewer.
        final IFeatureReference[] allRefs= MediumReader.readSite().getFeatureReferences();
        for (int i= 0; i < allRefs.length; i++) {
            final IFeatureReference featureRef= allRefs[i];
            // A null viewer and parent are passed. The three filters shown use neither when the
            // element is a feature reference, and all elements here are feature references.
            if (filter.select(null, null, featureRef)) {
                filteredRefs.add(featureRef);
            }
        }
        // A correctly sized typed array is handed to toArray, so the result is an
        // IFeatureReference[] rather than Object[].
        final IFeatureReference[] result= new IFeatureReference[filteredRefs.size()];
        return (IFeatureReference[])filteredRefs.toArray(result);
    }

    private void performRefresh() {
        // Redraw is off during the refresh to avoid flicker; afterwards the item count may have
        // become zero or non-zero, so the stack child is re-chosen.
        viewer.getTree().setRedraw(false);
        viewer.refresh();
        viewer.getTree().setRedraw(true);
        updateTreeComposite();
    }

    // --- helper methods ---

    private boolean isFiltered(final String prefKey) {
        final IPreferenceStore prefs= getUIPrefs();
        return prefs.getBoolean(prefKey);
    }

    // this method should only be called inside the UI thread
    private boolean isSelected(final Object element) {
        // Compares with == rather than equals, so a distinct but equal object counts as not
        // selected.
        boolean result= false;
        final ISelection selection= viewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            final Iterator iterator= ((IStructuredSelection)selection).iterator();
            while (!result && iterator.hasNext()) {
                result= iterator.next() == element;
            }
        }
        return result;
    }

    private static class HideEmptyFilter extends ViewerFilter {

        final MediumExplorer explorer;

        private HideEmptyFilter(final MediumExplorer explorer) {
            this.explorer= explorer;
        }

        /**
         * A feature passes only if every other filter on the viewer accepts it. A group passes if
         * any child, checked recursively, passes. Any other element is rejected. Example: a group
         * with two features, both installed, while hide-installed is on: both fail isContained, so
         * the group is hidden.
         */
        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            boolean result= false;
            if (element instanceof IFeatureReference) {
                result= isContained((IFeatureReference)element, parentElement, (StructuredViewer)viewer);
            } else if (element instanceof IGroup) {
                // Uses the hierarchical provider even in the flat view, so groups are always
                // judged by their real children.
                final Object[] children= explorer.hierarchicalCP.getChildren(element);
                for (int i= 0; !result && i < children.length; i++) {
                    result= select(viewer, element, children[i]);
                }
            }
            return result;
        }

        private boolean isContained(final IFeatureReference element, final Object parent, final StructuredViewer viewer) {
            boolean result= true;
            final ViewerFilter[] filters= viewer.getFilters();
            for (int i= 0; result && i < filters.length; i++) {
                final ViewerFilter filter= filters[i];
                // Skips itself, since calling its own select on a feature would only re-enter this
                // check.
                if (!(filter instanceof HideEmptyFilter)) {
                    result= filter.select(viewer, parent, element);
                }
            }
            return result;
        }
    }

    private static class HideInstalledFilter extends ViewerFilter {

        final MediumExplorer explorer;

        private HideInstalledFilter(final MediumExplorer explorer) {
            this.explorer= explorer;
        }

        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            boolean result= false;
            // A non-feature element is kept if any descendant feature is not installed; the loop
            // does not stop early, and a group with no children yields false.
            if (!(element instanceof IFeatureReference)) {
                Object[] children= explorer.hierarchicalCP.getChildren(element);
                for (int i= 0; i < children.length; i++) {
                    result|= select(viewer, element, children[i]);
                }
                return result;
            }
            final IFeatureReference reference= (IFeatureReference)element;
            final String featureId= ModelUtil.getFeatureId(reference);
            // A feature is kept only when the target analyzer reports its id as not installed.
            result= !TargetAnalyzer.getInstance().isInstalled(featureId);
            return result;
        }
    }

    private static class UpdatesOnlyFilter extends ViewerFilter {

        final MediumExplorer explorer;

        private UpdatesOnlyFilter(final MediumExplorer explorer) {
            this.explorer= explorer;
        }

        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            boolean result= false;
            // Same recursive rule as HideInstalledFilter: a group survives when any descendant
            // feature is updatable, and a childless group is dropped.
            if (!(element instanceof IFeatureReference)) {
                Object[] children= explorer.hierarchicalCP.getChildren(element);
                for (int i= 0; i < children.length; i++) {
                    result|= select(viewer, element, children[i]);
                }
                return result;
            }
            final IFeatureReference reference= (IFeatureReference)element;
            // Whether a feature counts as an update is decided by ScheduleUtil.isUpdatable.
            result= ScheduleUtil.isUpdatable(reference);
            return result;
        }
    }

    private class RefreshListener implements IMediumListener, ISubscriptionDataChangedListener, ITargetListener {

        public void mediumChanged() {
            refreshInUI();
        }

        public void subscriptionDataChanged() {
            refreshInUI();
        }

        public void targetChanged() {
            refreshInUI();
        }

        /**
         * Events can arrive on any thread, so the refresh is posted to the default display with
         * syncExec. This blocks the notifying thread until the tree has been refreshed.
         */
        private void refreshInUI() {
            final Runnable op= new Runnable() {
                public void run() {
                    performRefresh();
                }
            };
            Display.getDefault().syncExec(op);
        }
    }

    //----- Drag and Drop support -----
    private void createDragSource() {
        // Move, copy and link are all offered; the drop target decides which applies.
        final int operations= DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
        dragSource= new DragSource(viewer.getTree(), operations);
        // Only text transfer is offered, and the listener supplies the dragged data from the
        // viewer's selection.
        final Transfer[] types= new Transfer[] { TextTransfer.getInstance() };
        dragSource.setTransfer(types);
        dragSource.addDragListener(new ViewerDragSourceListener(viewer));
    }
}
