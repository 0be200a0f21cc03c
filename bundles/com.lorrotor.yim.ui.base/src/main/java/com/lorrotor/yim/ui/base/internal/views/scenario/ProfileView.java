/*
 * Workbench view that lists profiles in a ProfileViewer and offers a RemoveProfile action from the
 * toolbar, the view menu and the Delete key. createPartControl lays out the parent and builds the
 * viewer. It then publishes the viewer's JFace viewer as the site's selection provider, and only
 * after that creates the actions, because RemoveProfile is built with the site's selection
 * provider. newSite passes each new slice to the viewer, and refresh reloads the viewer later on
 * the UI thread.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ISlice;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.actions.RemoveProfile;
import com.lorrotor.yim.ui.base.internal.views.LorrotorView;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This view class shows the profiles in a profile viewer.
 */
public class ProfileView extends LorrotorView {
    public static final Object LOGIN_HINT = new Object();

    /**
     * Property that is send prior to dispose
     */
    public static final int DISPOSE_PROPERTY = 42;

    private ProfileViewer scenarioViewer;
    private RemoveProfile removeAction;

    public ProfileView() {
        super(true);
    }

    @Override
    public void createPartControl(final Composite parent,
                                  final ISlice slice) {
        configureParentLayout(parent);
        scenarioViewer = new ProfileViewer(parent, this);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // With a single column, the viewer spans two rows and fills the space above the separator
        // label.
        gridData.verticalSpan = 2;
        gridData.verticalIndent = 0;
        scenarioViewer.setLayoutData(gridData);
        UIPlugin.createSeparatorLabel(parent);
        // This must come before createActions, which reads the selection provider back from the
        // site.
        getViewSite().setSelectionProvider(scenarioViewer.getViewer());
        createActions(parent);
    }

    @Override
    public void dispose() {
        // The selection provider is detached first. DISPOSE_PROPERTY is then fired before
        // super.dispose, so listeners hear of it while the view is still intact.
        getViewSite().setSelectionProvider(null);
        firePropertyChange(DISPOSE_PROPERTY);
        super.dispose();
    }

    @Override
    public void setFocus() {
        // Focus may be requested before the viewer exists or after it is disposed. Both cases
        // return without doing anything.
        if (scenarioViewer == null || scenarioViewer.isDisposed()) {
            return;
        }

        Control control = scenarioViewer.getViewer().getControl();
        if (control == null || control.isDisposed())
            return;
        control.setFocus();
    }

    public void refresh() {
        // The refresh is queued on the shell's UI thread, so callers on any thread can request it.
        // The reload happens after this method returns.
        getSite().getShell().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                scenarioViewer.getViewer().refresh();
            }
        });
    }

    private void configureParentLayout(final Composite parent) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        parent.setLayout(gridLayout);
    }

    private void createActions(final Control parent) {
        ISelectionProvider selProvider = getSite().getSelectionProvider();
        removeAction = new RemoveProfile(parent, selProvider);
        fillViewToolbar();
        fillViewMenu();
        addKeyListener();
    }

    private void fillViewToolbar() {
        IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
        // The additions marker comes first, so items contributed to that group appear before the
        // remove action.
        tbm.add(new GroupMarker("additions"));
        tbm.add(removeAction);
        tbm.add(new Separator());
    }

    private void fillViewMenu() {
        IMenuManager mm = getViewSite().getActionBars().getMenuManager();
        mm.add(new GroupMarker("additions"));
        mm.add(removeAction);
        mm.add(new Separator());
    }

    private void addKeyListener() {
        scenarioViewer.getViewer().getControl().addKeyListener(
        new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent evt) {
                // The Delete key runs the same action instance as the toolbar and menu entries.
                if (evt.keyCode == SWT.DEL) {
                    removeAction.run();
                }
            }
        });
    }

    @Override
    protected void newSite(final ISlice slice) {
        // The viewer receives every new slice the base view delivers.
        scenarioViewer.setSlice(slice);
    }
}
