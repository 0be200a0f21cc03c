/*
 * Builds an Eclipse view that shows the operation schedule as a tree, with a heading, a schedule
 * bar, and a footer holding a download-size label and an install button. createPartControl creates
 * these widgets in order, and the tree viewer must exist before the context menu and drop target
 * are made, because both attach to its tree. The tree shows either a dependency structure or a
 * distribution structure, chosen by the "SCHEDULE_SHOW_DEPENDS" preference, and ViewDependencies
 * and ViewDistribution toggle between them through the package-private switch methods. A listener
 * registered with the OperationManager singleton refreshes the tree and size label on the UI
 * thread, and dispose unregisters it along with the drop target.
 */
package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.RemoveFromSchedule;
import com.lorrotor.yim.ui.actions.StartInstallation;
import com.lorrotor.yim.ui.components.ScheduleBar;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.views.UnwantedFeaturesFilter;
import com.lorrotor.yim.ui.views.medium.MediumExplorerCP;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;

/**
 * A view containing dependencies of the whole operation schedule. Within this
 * view the user can add further units of content to the schedule and/or remove
 * some from the set of selected content.
 * 
 */
public class ScheduleView extends ViewPart {

    /**
     * Created last in createPartControl and released in dispose.
     */
    private DropTarget dropTarget;
    /**
     * Kept so dispose can remove it from the OperationManager singleton, which outlives this view.
     */
    private IScheduleListener scheduleListener;
    /**
     * Rewritten each time the schedule changes.
     */
    private Label lblSize;
    private Button btnInstall;

    TreeViewer viewer;
    /**
     * One instance lives as long as the view, so switching back to dependency mode reuses it and
     * dispose can unregister its listeners; distribution mode instead gets a fresh
     * MediumExplorerCP on each switch.
     */
    private DependenciesCP dependenciesContentProvider = new DependenciesCP();

    /**
     * {@inheritDoc}
     */
    public void createPartControl(final Composite parent) {

        Composite composite = new Composite (parent, SWT.NONE);
        // Two columns; the heading and the footer each span both columns.
        GridLayout gridLayout = new GridLayout (2, false);
        composite.setLayout (gridLayout);
        composite.setBackground (YIMUI.getBgColor());

        createHeadLabel (composite);
        createScheduleBar (composite);
        createTreeViewer (composite);

        // The footer has its own two-column grid: the size label fills the left column and the
        // button sits at the right.
        Composite footer = createFooter (composite);
        createLblSize (footer);
        createButtonInstall (footer);

        // Must follow createTreeViewer, because the context menu is attached to the viewer's tree.
        contributeToActionBars ();
        dropTarget = createDropTarget ();
    }

    /**
     * {@inheritDoc}
     */
    public void dispose () {

        // The null checks let dispose run even when createPartControl never completed.
        if (dropTarget != null) {
            dropTarget.dispose ();
            dropTarget = null;
        }
        if (scheduleListener != null) {
            // Without this the singleton would keep a reference to the view and keep posting
            // refreshes after it is closed.
            OperationManager.getInstance().removeScheduleListener (scheduleListener);
            scheduleListener = null;
        }
        // Undoes the registration made in createTreeViewer.
        getViewSite().setSelectionProvider (null);
        dependenciesContentProvider.unregisterListeners ();
        super.dispose ();
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {

        // Focus goes to the install button, not to the tree.
        btnInstall.setFocus ();
    }

    /**
     * Reveals the given object in this view
     * @param object The object to reveal
     */
    public void reveal (final Object object) {

        viewer.reveal (object);
    }

    // helping methods
    /////////////////

    void switchToDependencies() {

        // The sorter is built around the same provider instance that feeds the tree.
        viewer.setContentProvider (dependenciesContentProvider);
        viewer.setSorter (new DependenciesSorter (dependenciesContentProvider));
    }

    void switchToDistribution() {

        // Distribution mode shows its elements unsorted.
        viewer.setSorter(null);
        viewer.setContentProvider (new MediumExplorerCP());
    }

    private void createHeadLabel (final Composite composite) {

        Label label = new Label (composite, SWT.NONE);
        label.setText (UITexts.scheduleView_message);
        label.setBackground (YIMUI.getBgColor());
        GridData gridData = new GridData();
        // Spans both grid columns so the heading takes a whole row.
        gridData.horizontalSpan = 2;
        label.setLayoutData (gridData);
    }

    private void createScheduleBar (final Composite composite) {

        // The bar attaches itself to the composite and gets this view; no reference is kept here.
        new ScheduleBar (composite, this);
    }

    private void contributeToActionBars () {

        IActionBars actionBars = getViewSite().getActionBars();
        IMenuManager menu = actionBars.getMenuManager();
        // The sub-menu holds the two radio actions, each of which reads the same preference, so
        // exactly one is checked when the menu is built.
        MenuManager subMenu
          = new MenuManager (UITexts.scheduleView_viewStructure);
        subMenu.add (new ViewDependencies (this));
        subMenu.add (new ViewDistribution (this));
        menu.add (subMenu);
        createContextMenu();
    }

    private void createContextMenu() {

        MenuManager menuMgr = new MenuManager();
        Menu ctxMenu = menuMgr.createContextMenu (viewer.getTree());
        viewer.getTree().setMenu (ctxMenu);
        // The menu is emptied before every showing, so menuAboutToShow rebuilds it from the
        // selection at that moment.
        menuMgr.setRemoveAllWhenShown (true);
        menuMgr.addMenuListener (new IMenuListener() {

            public void menuAboutToShow (final IMenuManager manager) {

                // The "additions" group lets other contributions registered through
                // registerContextMenu appear in this menu.
                manager.add(new Separator("additions")); //$NON-NLS-1$
                // A new action is built for each showing so it holds the current selection; it is
                // added only when that selection is non-empty.
                IAction action = createRemoveFromScenarioAction();
                if (action.isEnabled()) {
                    manager.add (action);
                }
            }
        });
        getSite().registerContextMenu (menuMgr, viewer);
    }

    private IAction createRemoveFromScenarioAction() {

        // The selection is captured when the action is created, not when it runs.
        final ISelection selection = viewer.getSelection();
        Action result = new Action (UITexts.scheduleView_removeItem) {

            public void run() {

                // Redraw is suspended while the items are removed and is turned back on
                // afterwards.
                viewer.getTree().setRedraw (false);
                if (selection != null && selection instanceof IStructuredSelection) {
                    IStructuredSelection strSelection = (IStructuredSelection) selection;
                    if (!strSelection.isEmpty()) {
                        // Maps the selected tree elements to the feature references that
                        // RemoveFromSchedule works on.
                        IFeatureReference[] refs
                          = ScheduleUtil.collectRefsForRemoval (strSelection.toArray());
                        new RemoveFromSchedule (refs).run();
                    }
                }
                viewer.getTree().setRedraw(true);
            }
        };

        String imgKey = "SCHEDULE_REMOVE";
        result.setImageDescriptor(UIImages.getImageDescriptor (imgKey));
        // The context menu uses this enabled state to decide whether to show the item at all.
        result.setEnabled (selection != null && !selection.isEmpty());
        return result;
    }

    private void createTreeViewer (final Composite composite) {

        // MULTI lets the Delete key and the remove action act on several elements at once.
        viewer = new TreeViewer (composite, SWT.MULTI | SWT.BORDER);

        // The starting mode comes from the preference, with the same provider and sorter pairing
        // that the switch methods use.
        if (showDependencies()) {
            viewer.setContentProvider (dependenciesContentProvider);
            viewer.setSorter (new DependenciesSorter (dependenciesContentProvider));
        } else {
          viewer.setContentProvider (new MediumExplorerCP());
          viewer.setSorter (null);
        }

        setLabelProvider (new ScheduleLP (viewer));
        // An element is shown only if both filters accept it.
        viewer.addFilter (new ScheduleFilter ());
        viewer.addFilter (new UnwantedFeaturesFilter ());

        // A new plain Object is the input; setInput triggers the first fill of the tree from the
        // content provider.
        viewer.setInput (new Object());
        // specify how the view should use the available space in the pane
        viewer.getControl().setLayoutData (new GridData (GridData.FILL_BOTH));
        viewer.getControl().addKeyListener (createKeyListener());
        // Publishes the tree selection to the workbench; dispose clears it again.
        getViewSite().setSelectionProvider (viewer);
        viewer.addDoubleClickListener (new ExpandDoubleClickListener (viewer));

        scheduleListener = createScheduleListener();
        // Registered before the footer exists, which is why the listener checks lblSize for null.
        OperationManager.getInstance ().addScheduleListener (scheduleListener);
    }

    private void setLabelProvider (final ILabelProvider provider) {

        // Wraps ScheduleLP with the workbench decorator, so label decorations contributed to the
        // workbench appear on the tree items.
        ILabelDecorator decorator = PlatformUI.getWorkbench()
                                              .getDecoratorManager()
                                              .getLabelDecorator();
        DecoratingLabelProvider decoLp
          = new DecoratingLabelProvider (provider, decorator);
        viewer.setLabelProvider (decoLp);
    }

    private Composite createFooter (final Composite parent) {

        Composite footer = new Composite (parent, SWT.NONE);
        GridLayout footerLayout = new GridLayout (2, false);
        // Zero margins keep the footer's contents aligned with the edges of the tree above it.
        footerLayout.marginWidth = 0;
        footerLayout.marginHeight = 0;
        footer.setLayout (footerLayout);
        footer.setBackground (YIMUI.getBgColor());
        GridData gridData = new GridData (GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        footer.setLayoutData (gridData);
        return footer;
    }

    private void createLblSize (final Composite parent) {

        lblSize = new Label (parent, SWT.NONE);
        lblSize.setBackground (YIMUI.getBgColor());
        // The text is empty unless YFES is in use.
        lblSize.setText (createDownloadSizeString());
        GridData gridData = new GridData (GridData.FILL_HORIZONTAL);
        lblSize.setLayoutData (gridData);
    }

    private void createButtonInstall (final Composite parent) {

        btnInstall = new Button (parent, SWT.PUSH|SWT.FLAT);
        btnInstall.setText (UITexts.scheduleView_btnInstall);
        btnInstall.addSelectionListener (new SelectionAdapter() {

            public void widgetSelected (final SelectionEvent event) {

                new StartInstallation().run();
            }

            public void widgetDefaultSelected (final SelectionEvent evt) {

                // Default selection (for example, pressing Enter on the button) starts the same
                // installation as a click.
                widgetSelected (evt);
            }
        });

        // Keeps the button at the right end while lblSize takes the remaining width.
        GridData gridData = new GridData (GridData.HORIZONTAL_ALIGN_END);
        btnInstall.setLayoutData (gridData);
   }

    private IScheduleListener createScheduleListener() {

        IScheduleListener listener = new IScheduleListener() {

            // The change may arrive on any thread, so the UI work is posted to the display thread
            // through asyncExec.
            public void scheduleChanged() {

                Runnable op = new Runnable() {

                    public void run() {

                        // The runnable can run after the view has closed, hence the disposal
                        // check.
                        if (!viewer.getControl().isDisposed()) {
                            // The expanded elements are saved and then restored so the refresh
                            // does not collapse the tree.
                            Object[] expanded = viewer.getExpandedElements();
                            viewer.getControl().setRedraw(false);
                            viewer.refresh();
                            viewer.setExpandedElements(expanded);
                            viewer.getControl().setRedraw(true);
                        }
                        // lblSize may not exist yet or may already be disposed when this runs.
                        if (lblSize != null && !lblSize.isDisposed()) {
                            lblSize.setText (createDownloadSizeString());
                        }
                    }
                };
                Display.getDefault().asyncExec(op);
            }
        };

        return listener;
    }

    private KeyAdapter createKeyListener() {

        return new KeyAdapter() {

            public void keyPressed (final KeyEvent evt) {

                // Delete removes the selected elements in the same way as the context-menu item,
                // but without that item's empty-selection check.
                if (evt.keyCode == SWT.DEL) {
                    IStructuredSelection scheduleSelection = (IStructuredSelection) viewer.getSelection();
                    IFeatureReference[] refs
                      = ScheduleUtil.collectRefsForRemoval (scheduleSelection.toArray());
                    new RemoveFromSchedule(refs).run();
                }
            }
        };
    }

    private boolean showDependencies() {

        IPreferenceStore prefs = YIMUI.getDefault().getPreferenceStore();
        // The same key is read and written by ViewDependencies and ViewDistribution.
        return prefs.getBoolean ("SCHEDULE_SHOW_DEPENDS"); //$NON-NLS-1$
    }

    private String createDownloadSizeString() {

        String result = ""; //$NON-NLS-1$
        // When YFES is off the label stays blank; otherwise it reads the size text, a space, and
        // the formatted byte count from DownloadSizeCalculator.
        if (OperationManager.getInstance().isUseYFES()) {
            long size = DownloadSizeCalculator.getDownloadSize();
            String sizeString = YIMUI.formatSize (size);
            result = new StringBuffer (String.valueOf (UITexts.scheduleView_lblSize))
                         .append (" ") //$NON-NLS-1$
                         .append (sizeString)
                         .toString();
        }
        return result;
    }

    private DropTarget createDropTarget () {

        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        // Copy, move and link drops are all accepted, but only as text, and ScheduleDropListener
        // handles the drop.
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        DropTarget result = new DropTarget (viewer.getTree(), operations);
        result.setTransfer (types);
        result.addDropListener (new ScheduleDropListener());
        return result;
    }
}
