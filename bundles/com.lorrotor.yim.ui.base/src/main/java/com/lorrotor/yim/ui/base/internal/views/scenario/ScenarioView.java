/*
 * Workbench view that hosts a ScenarioViewer filling the part and registers that viewer as the
 * site's selection provider. One remove-profile action is reached from the view toolbar, the view
 * menu and the Delete key. Slice changes reach the viewer through newSite, and refresh queues a
 * viewer refresh on the UI thread. On dispose, the selection provider is cleared and listeners get
 * DISPOSE_PROPERTY before the base class tears down.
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
 * Eclipse view that displays the scenarios (profiles).
 */
public class ScenarioView extends LorrotorView {
  /**
   * Marker object used as login hint.
   */
  public static final Object LOGIN_HINT=new Object();
  /**
   * Property changed when page gets disposed.
   */
  public static final int DISPOSE_PROPERTY = 42;

  private ScenarioViewer scenarioViewer;
  private RemoveProfile removeAction;

  public ScenarioView() {
    super(true);
  }

  /**
   * @see LorrotorView#createPartControl(Composite, ISlice)
   */
  @Override
  public void createPartControl(Composite parent, ISlice slice) {
    configureParentLayout(parent);
    scenarioViewer = new ScenarioViewer(parent, this);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.verticalSpan = 2;
    gridData.verticalIndent = 0;
    scenarioViewer.setLayoutData(gridData);
    UIPlugin.createSeparatorLabel(parent);
    // This must happen before createActions, which reads the selection provider back from the site
    // and passes it to RemoveProfile.
    getViewSite().setSelectionProvider(scenarioViewer.getViewer());
    createActions(parent);
  }

  @Override
  public void dispose() {
    // Cleared first so the site stops querying a viewer that is about to go away; listeners then
    // see DISPOSE_PROPERTY while the view is still intact.
    getViewSite().setSelectionProvider(null);
    firePropertyChange(DISPOSE_PROPERTY);
    super.dispose();
  }

  @Override
  public void setFocus() {
    // Focus may be requested before createPartControl has run or after the viewer widget is gone;
    // both cases return without acting.
    if (scenarioViewer == null || scenarioViewer.isDisposed()) return;

    Control control = scenarioViewer.getViewer().getControl();

    if (control == null || control.isDisposed()) return;

    control.setFocus();
  }

  /**
   * Refreshes the content of the view asynchronously in the UI thread.
   */
  public void refresh() {
    // asyncExec lets this be called from any thread. The refresh runs later on the display thread
    // and needs scenarioViewer to exist by then.
    getSite().getShell().getDisplay().asyncExec(
        new Runnable() {
          public void run() {
            scenarioViewer.getViewer().refresh();
          }
        });
  }

  private void configureParentLayout(Composite parent) {
    // Zero margins and spacing let the viewer sit flush with the view's edges.
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    parent.setLayout(gridLayout);
  }

  private void createActions(Control parent) {
    // Create actions
    ISelectionProvider selProvider = getSite().getSelectionProvider();

    removeAction = new RemoveProfile(parent, selProvider);

    fillViewToolbar();
    fillViewMenu();
    addKeyListener();
  }

  private void fillViewToolbar() {
    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    // The "additions" marker placed before the remove action gives contributed items a slot ahead
    // of it; the menu uses the same order.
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
        public void keyPressed(KeyEvent evt) {
          // Delete runs the same action instance as the toolbar and menu entries, so all three
          // share one selection provider.
          if (evt.keyCode == SWT.DEL) {
            removeAction.run();
          }
        }
      }
    );
  }

  @Override
  protected void newSite(ISlice slice) {
    // Relies on createPartControl having already built scenarioViewer.
    scenarioViewer.setSlice(slice);
  }
}
