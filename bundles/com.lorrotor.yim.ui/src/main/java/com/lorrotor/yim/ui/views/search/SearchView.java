/*
 * Searches feature references by text and shows the matches in a sortable, filterable table.
 * Typing in the text field schedules a delayed background job that calls runSearch, which reads
 * the field and both check boxes on the UI thread and puts the Search result into the viewer.
 * Ticking a check box, or a subscription or medium change reported by the registered listeners,
 * triggers runSearch directly. The sort and hide-secondary menu actions only write preference
 * values, and the preference listener turns each change into a new sorter or a filter toggle.
 * dispose cancels pending search jobs and unregisters every listener that createPartControl added.
 */
package com.lorrotor.yim.ui.views.search;

import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.search.Search;
import com.lorrotor.yim.core.search.SearchInfo;
import com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.actions.ShowInMediumExplorer;
import com.lorrotor.yim.ui.internal.util.ViewerDragSourceListener;
import com.lorrotor.yim.ui.views.FeatureDoubleClickListener;
import com.lorrotor.yim.ui.views.FeatureRefLP;
import com.lorrotor.yim.ui.views.HideSecondaryFilter;
import com.lorrotor.yim.ui.views.UnwantedFeaturesFilter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;

public final class SearchView extends ViewPart {

    /* Job family of the delayed search jobs */
    static final Object SEARCH_JOB_FAMILY = new Object();

    private TableViewer tableViewer;
    private Text txtSearchText;
    private Button cbSearchDescriptions;
    private Button cbSearchIds;
    private ISubscriptionDataChangedListener subscriptionListener;
    private IMediumListener mediumListener;
    private IPropertyChangeListener preferencesListener;
    /**
     * One shared instance, so removeFilter in the preference listener removes the same object that
     * createList or an earlier change added.
     */
    private ViewerFilter hideSecondaryFilter = new HideSecondaryFilter();
    private IAction hideSecondaryAction;
    private DragSource dragSource;

    public SearchView() {
    }

    /**
     * Setting the text fires the text field's modify listener, which schedules the search. Both
     * check boxes are ticked so that ids and descriptions are searched. A null or blank text
     * leaves the view unchanged.
     */
    public void search(String text) {
        if (text != null && text.trim().length() > 0) {
            txtSearchText.setText(text);
            if (cbSearchIds.getSelection() == false) {
                cbSearchIds.setSelection(true);
            }
            if (cbSearchDescriptions.getSelection() == false) {
                cbSearchDescriptions.setSelection(true);
            }
        }
    }

    /**
     * Order matters: the viewer must exist before contributeActions, which sets its sorter and
     * builds its context menu. The listeners are registered only after the widgets they refresh
     * exist, because each of them ends in runSearch.
     */
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        composite.setBackground(YIMUI.getBgColor());

        createSearchControls(composite);

        createList(composite);

        contributeActions();

        registerSubscriptionListener();
        registerMediumListener();
        registerPreferenceListener();

        createDragSource();
    }

    public void dispose() {
        // Cancelled first so that a delayed search job cannot call runSearch after the widgets are
        // gone.
        Job.getJobManager().cancel(SEARCH_JOB_FAMILY);
        if (dragSource != null) {
            if (dragSource.isDisposed() == false) {
                dragSource.dispose();
            }
            dragSource = null;
        }
        if (preferencesListener != null) {
            getPrefs().removePropertyChangeListener(preferencesListener);
        }
        if (subscriptionListener != null) {
            SubscriptionManager subManager = SubscriptionManager.getInstance();
            subManager.removeSubscriptionDataChangedListener(subscriptionListener);
            subscriptionListener = null;
        }
        if (mediumListener != null) {
            OperationManager.getInstance().removeMediumListener(mediumListener);
            mediumListener = null;
        }
        super.dispose();
    }

    public void setFocus() {
        if (txtSearchText != null && txtSearchText.isDisposed() == false) {
            txtSearchText.setFocus();
        }
    }

    private void contributeActions() {
        hideSecondaryAction = createHideSecondaryAction();
        contributeToViewMenu();
        contributeToContextMenu();
        contributeToToolbar();
    }

    private void createSearchControls(Composite composite) {
        Composite comp = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        comp.setBackground(YIMUI.getBgColor());

        // 1st and only row of search fields
        txtSearchText = new Text(comp, SWT.BORDER);
        // Debounces typing: each change cancels any search job still waiting and schedules a new
        // one 200 ms later. For example, typing "abc" quickly creates three jobs, but only the job
        // scheduled after "c" gets to run.
        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                Job job = new Job(UITexts.searchView_searchingJobName) {
                    protected IStatus run(IProgressMonitor monitor) {
                        // The monitor is checked once before searching, so a job cancelled between
                        // its scheduling and its start does nothing. Once runSearch has started,
                        // cancellation no longer stops it.
                        boolean cancelled = false;
                        if (monitor != null) {
                            cancelled = monitor.isCanceled();
                        }
                        if (monitor == null || cancelled == false) {
                            runSearch();
                        }
                        return Status.OK_STATUS;
                    }
                    public boolean belongsTo(Object family) {
                        if (family == SEARCH_JOB_FAMILY) {
                            return true;
                        }
                        return false;
                    }
                };
                // A system job, so these short-lived searches do not show up as user jobs.
                job.setSystem(true);
                Job.getJobManager().cancel(SEARCH_JOB_FAMILY);
                job.schedule(200);
            }
        };
        txtSearchText.addModifyListener(listener);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        txtSearchText.setLayoutData(gridData);

        cbSearchDescriptions = createCheckBox(comp, UITexts.searchView_searchDescriptions);
        cbSearchIds = createCheckBox(comp, UITexts.searchView_searchIds);
    }

    /**
     * Each box starts ticked and reruns the search at once on every toggle, without the typing
     * delay.
     */
    private Button createCheckBox(Composite comp, String text) {
        Button result = new Button(comp, SWT.CHECK | SWT.FLAT);
        result.setText(text);
        result.setBackground(YIMUI.getBgColor());
        result.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                runSearch();
            }
        });
        result.setSelection(true);
        return result;
    }

    private void createList(Composite composite) {
        tableViewer = new TableViewer(composite,
                SWT.MULTI | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tableViewer.getControl().setLayoutData(gd);

        tableViewer.setContentProvider(new SearchListCP());

        setLabelProvider(new FeatureRefLP());

        tableViewer.addFilter(new UnwantedFeaturesFilter());

        // The initial hide-secondary state comes from the preference; later changes arrive through
        // the preference listener.
        if (isFiltered("SEARCH_HIDE_SECONDARY")) {
            tableViewer.addFilter(hideSecondaryFilter);
        }

        getViewSite().setSelectionProvider(tableViewer);

        tableViewer.addDoubleClickListener(
                new FeatureDoubleClickListener(tableViewer));

        // The Delete key removes the selected rows from the current result list only. The next
        // search brings them back.
        tableViewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.keyCode == SWT.DEL) {
                    removeCurrentlySelectedFromSearch();
                }
            }
        });
    }

    private void setLabelProvider(ILabelProvider provider) {
        // Wraps the label provider with the workbench decorator manager's label decorator, so
        // registered decorators are applied to each row.
        ILabelDecorator decorator = PlatformUI.getWorkbench()
                .getDecoratorManager().getLabelDecorator();
        DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider,
                decorator);
        tableViewer.setLabelProvider(decoLp);
    }

    private void contributeToToolbar() {
        IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
        tbm.add(hideSecondaryAction);
    }

    private void contributeToContextMenu() {
        // setRemoveAllWhenShown means the menu is rebuilt from scratch each time it opens. Its
        // actions therefore always reflect the selection at that moment and are only added when
        // something is selected.
        MenuManager manager = new MenuManager();
        Menu ctxMenu = manager.createContextMenu(tableViewer.getTable());
        tableViewer.getTable().setMenu(ctxMenu);
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ISelection selection = tableViewer.getSelection();
                if (selection != null && selection.isEmpty() == false) {
                    ShowInMediumExplorer showInMediumExplorer = new ShowInMediumExplorer();
                    showInMediumExplorer.setSelection(selection);
                    manager.add(showInMediumExplorer);

                    manager.add(new Separator());
                    Action addToSchedule = new AddToSchedule(getSelectedElements());
                    addToSchedule.setText(UITexts.searchView_addToSchedule_label);
                    manager.add(addToSchedule);

                    manager.add(createRemoveAction());
                }
                // The "additions" group is always added, so contributions registered through
                // registerContextMenu have a place even when the selection is empty.
                manager.add(new Separator("additions"));
            }
        });
        getSite().registerContextMenu(manager, tableViewer);
    }

    /**
     * Works on the viewer's current input, not on a new search. The set keeps the input's elements
     * minus the selected ones, then becomes the new input. For example, input [A, B, C] with B
     * selected becomes {A, C}. The set does not keep the input's order and collapses any duplicate
     * entries.
     */
    final void removeCurrentlySelectedFromSearch() {
        Object[] elems = getSelectedElements();
        Object[] input = (Object[]) tableViewer.getInput();
        // nothing searched yet
        if (input == null) {
            return;
        }
        Set set = new HashSet();
        for (int i = 0; i < input.length; i++) {
            set.add(input[i]);
        }
        for (int i = 0; i < elems.length; i++) {
            set.remove(elems[i]);
        }
        IFeatureReference[] newInput = new IFeatureReference[set.size()];
        set.toArray(newInput);
        tableViewer.setInput(newInput);
    }

    private void contributeToViewMenu() {
        IMenuManager menu = getViewSite().getActionBars().getMenuManager();

        // sort by...
        MenuManager subMenu = new MenuManager(UITexts.searchView_sortByMenu);
        Action sortById = new Action(UITexts.searchView_sortByFeatureId) {
            // The actions only store the sort type; the preference listener installs the matching
            // sorter when the value changes.
            public void run() {
                int sortType = 0;
                getPrefs().setValue("SEARCH_SORT_TYPE", sortType);
            }
        };
        Action sortByName = new Action(UITexts.searchView_sortByFeatureName) {
            public void run() {
                int sortType = 1;
                getPrefs().setValue("SEARCH_SORT_TYPE", sortType);
            }
        };
        // Any stored value other than 0, such as 1 or an unexpected 5, is treated as sort by name
        // (1) at startup. The menu item matching the resulting type is passed true.
        int prefSortType = getPrefs().getInt("SEARCH_SORT_TYPE");
        boolean isSortById = (prefSortType == 0);
        int sortType = isSortById
                                 ? 0
                                 : 1;
        tableViewer.setSorter(new FeatureRefSorter(sortType));
        subMenu.add(new ActionContributionItem(sortById, isSortById));
        subMenu.add(new ActionContributionItem(sortByName, isSortById == false));
        menu.add(subMenu);

        // filters...
        subMenu = new MenuManager(UITexts.searchView_filtersMenu);
        subMenu.add(hideSecondaryAction);
        menu.add(subMenu);
    }

    private IAction createHideSecondaryAction() {
        // Toggling only writes the preference; the preference listener adds or removes the filter
        // and syncs the checked state.
        IAction result = new Action(
                UITexts.searchView_hideSecondary_actionText, IAction.AS_CHECK_BOX) {
            public void run() {
                IPreferenceStore prefs = getPrefs();
                prefs.setValue("SEARCH_HIDE_SECONDARY", isChecked());
            }
        };
        result.setToolTipText(UITexts.searchView_hideSecondary_tooltip);
        String imageKey = "HIDE_SECONDARY";
        result.setImageDescriptor(UIImages.getImageDescriptor(imageKey));
        result.setChecked(isFiltered("SEARCH_HIDE_SECONDARY"));
        // run() writes the current checked state back to the preference store. Because
        // contributeActions runs before registerPreferenceListener, this write is not seen by this
        // view's own preference listener.
        result.run(); // trigger bookkeeping

        return result;
    }

    private boolean isFiltered(String key) {
        return getPrefs().getBoolean(key);
    }

    final IPreferenceStore getPrefs() {
        return YIMUI.getDefault().getPreferenceStore();
    }

    /**
     * Can be called from the job thread and from the subscription and medium listeners, so all
     * widget access is moved onto the UI thread with syncExec. On the UI thread itself the
     * runnable executes immediately.
     */
    final void runSearch() {
        Display display = tableViewer.getControl().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // The text and check-box states are read inside syncExec because SWT widgets may
                // only be read on the UI thread.
                final String changedText = txtSearchText.getText();
                final boolean searchDescriptions = cbSearchDescriptions.getSelection();
                final boolean searchIds = cbSearchIds.getSelection();
                // Search.runSearch runs on the UI thread, so the busy cursor is shown for its
                // whole duration.
                BusyIndicator.showWhile(display, new Runnable() {
                    public void run() {
                        SearchInfo info = new SearchInfo(changedText,
                                searchDescriptions,
                                searchIds);
                        IFeatureReference[] searchResult = Search.runSearch(info);
                        // Redraw is turned off while the new input is set, so the table refreshes
                        // once instead of row by row.
                        tableViewer.getTable().setRedraw(false);
                        tableViewer.setInput(searchResult);
                        tableViewer.getTable().setRedraw(true);
                    }
                });
            }
        });
    }

    /**
     * Never returns null: an empty array stands for a missing or disposed viewer and for an empty
     * selection. This lets callers loop over the result without checks.
     */
    private Object[] getSelectedElements() {
        Object[] result = new Object[0];
        if (tableViewer != null &&
            tableViewer.getControl().isDisposed() == false) {
            ISelection selection = tableViewer.getSelection();
            if (selection != null && selection.isEmpty() == false) {
                // The table viewer provides structured selections, so this cast holds for
                // selections read from it.
                IStructuredSelection ssel = (IStructuredSelection)selection;
                result = ssel.toArray();
            }
        }
        return result;
    }

    private void registerSubscriptionListener() {
        // refresh the view's content when the subscription is changed
        this.subscriptionListener = new ISubscriptionDataChangedListener() {
            public void subscriptionDataChanged() {
                runSearch();
            }
        };
        SubscriptionManager subManager = SubscriptionManager.getInstance();
        subManager.addSubscriptionDataChangedListener(subscriptionListener);
    }

    private void registerMediumListener() {
        // refresh the view's content when the medium is changed
        this.mediumListener = new IMediumListener() {
            public void mediumChanged() {
                runSearch();
            }
        };
        OperationManager.getInstance().addMediumListener(mediumListener);
    }

    private void registerPreferenceListener() {
        // Brings the viewer in line with the preferences that the menu and toolbar actions write.
        this.preferencesListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String prop = event.getProperty();
                if ("SEARCH_HIDE_SECONDARY".equals(prop)) {
                    boolean isEnabled = getPrefs().getBoolean(prop);
                    tableViewer.getTable().setRedraw(false);
                    if (isEnabled) {
                        tableViewer.addFilter(hideSecondaryFilter);
                    } else {
                        tableViewer.removeFilter(hideSecondaryFilter);
                    }
                    tableViewer.getTable().setRedraw(true);
                    // Keeps the toolbar and menu check state equal to the preference, even when
                    // the preference is changed outside this view.
                    hideSecondaryAction.setChecked(isEnabled);
                } else if ("SEARCH_SORT_TYPE".equals(prop)) {
                    // Values other than 0 (id) and 1 (name) are ignored, and the current sorter
                    // stays in place.
                    int sortType = getPrefs().getInt(prop);
                    // only the known sort types are applied
                    if (sortType == 1 ||
                        sortType == 0) {
                        tableViewer.setSorter(new FeatureRefSorter(sortType));
                    }
                }
            }
        };
        getPrefs().addPropertyChangeListener(preferencesListener);
    }

    /**
     * A fresh action is created each time the context menu is rebuilt. It removes the rows that
     * are selected when it runs.
     */
    private IAction createRemoveAction() {
        String text = UITexts.searchView_removeFromSearch_label;
        Action removeFromSearch = new Action(text) {
            public void run() {
                removeCurrentlySelectedFromSearch();
            }
        };
        String imgKey = "REMOVE";
        removeFromSearch.setImageDescriptor(UIImages.getImageDescriptor(imgKey));
        return removeFromSearch;
    }

    private void createDragSource() {
        // Rows are offered as text for copy, move or link drops. ViewerDragSourceListener supplies
        // the dragged data from the viewer. The DragSource is kept in a field so that dispose can
        // release it.
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        this.dragSource = new DragSource(tableViewer.getTable(), operations);

        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};

        dragSource.setTransfer(types);
        DragSourceListener listener = new ViewerDragSourceListener(tableViewer);
        dragSource.addDragListener(listener);
    }

}
