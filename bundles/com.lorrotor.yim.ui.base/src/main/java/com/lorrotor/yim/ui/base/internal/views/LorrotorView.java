/*
 * Switches a workbench view between a loading indicator, offline controls and subclass-supplied
 * online content, based on the slice reported by the operation manager. The view reads the current
 * slice on creation and also listens for medium changes. Each change is applied on the display
 * thread through syncExec. A different slice object rebuilds or updates the content, while the
 * same object only re-selects the online or offline composite. The medium and login listeners are
 * registered as part creation and removed when the view is disposed.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.internal.commands.LoginContextSetter;
import com.lorrotor.yim.ui.base.internal.views.template.UIUtil;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

/**
 * Provides LORROTOR-specific default view that handles offline / online mode automatically:
 * It handles proxy configuration and handles offline cases.
 */
public abstract class LorrotorView extends ViewPart implements IMediumListener {

    /**
     * Holds the undo actions for the listener registrations; dispose runs them, and mediumChanging
     * checks isDisposed so it does not touch a disposed view.
     */
    private final Disposables disposables = new Disposables();

    private final IOperationManager oma;
    /**
     * Last slice passed to setDistribution, compared by reference; it starts as null, so the first
     * slice always takes the full path.
     */
    private ISlice alreadyKnown = null;

    private StateComposites stateComposites;

    public LorrotorView(final boolean showProxyConfigWhenOffline) {
        this(YimPlugin.getOperationManager(), showProxyConfigWhenOffline);
    }

    /**
     * @param oma
     *            must not be null
     */
    public LorrotorView(final IOperationManager oma, final boolean showProxyConfigWhenOffline) {
        this.oma = oma;
        this.showProxyConfigWhenOffline = showProxyConfigWhenOffline;
    }

    @Override
    public final void createPartControl(final Composite parent) {
        // The composites must exist before the listener and the initial read, because
        // mediumChanging, setDistribution and getDisplay all use them.
        this.stateComposites = new StateComposites(parent);
        setupMediumListener();
        readDistribution();
        setupLoginListener();
    }

    /**
     * Set by the first online slice so the subclass builds its controls only once; every later
     * online slice goes to newSite instead.
     */
    private boolean clientPartsCreated = false;
    private final boolean showProxyConfigWhenOffline;

    protected abstract void newSite(ISlice site);

    protected abstract void createPartControl(Composite parent, ISlice site);

    @Override
    public void setFocus() {
        // default implementation does nothing.
    }

    @Override
    public void dispose() {
        disposables.dispose();
        super.dispose();
    }

    /**
     * The caller blocks until the UI thread has applied the slice, because setDistribution uses
     * Display.syncExec rather than asyncExec.
     */
    public final void mediumChanged(final ISlice newSlice) {
        setDistribution(newSlice);
    }

    public void mediumChangeRequested() {
        // nothing happens after a request.
    }

    public void mediumChanging() {
        // Does nothing if called before createPartControl or after dispose, when there are no live
        // composites to switch.
        if (stateComposites != null && !disposables.isDisposed()) {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    stateComposites.loading();
                }
            });
        }
    }

    private void createLoadingControls(final Composite parent) {
        parent.setLayout(new GridLayout());

        final Composite controlsParent = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(controlsParent);
        controlsParent.setLayout(new GridLayout());

        final ProgressIndicator bar = new ProgressIndicator(controlsParent);
        bar.beginAnimatedTask();
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(bar);

        final Label label = new Label(controlsParent, SWT.WRAP);
        label.setText("Processing repository. Please wait."); //$NON-NLS-1$
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(label);
    }

    private void readDistribution() {
        // create initial UI stuff, that doesn't block

        stateComposites.loading();
        // Places the progress indicator and message under the top composite before the slice is
        // read, so the view shows activity meanwhile.
        createLoadingControls(stateComposites.getTop());

        final ISlice slice = oma.getSlice();

        setDistribution(slice);

    }

    private synchronized void setOnlineSite(final ISlice newSlice) {
        // For example, the first defined slice finds clientPartsCreated false, so it sets the
        // flag, lets the subclass build its controls and lays them out. A second, different
        // defined slice only calls newSite.
        stateComposites.online();
        if (!clientPartsCreated) {
            clientPartsCreated = true;
            createPartControl(stateComposites.getTop(), newSlice);
            stateComposites.getTop().layout();
        } else {
            newSite(newSlice);
        }
    }

    private void setDistribution(final ISlice newSlice) {
        // This is an identity check, not equals, so an equal but distinct slice object still goes
        // through the full rebuild path.
        if (newSlice == alreadyKnown) {
            // if pointers are the same, we can save the hard stuff...
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    adjustUIState();
                }
            });
            return;
        }

        // Recorded before the UI work runs, so a repeated notification with the same object takes
        // the shortcut above.
        this.alreadyKnown = newSlice;

        getDisplay().syncExec(new Runnable() {
            public void run() {
                setDistributionInUIThread(newSlice);
            }
        });
    }

    private Display getDisplay() {
        // Prefers the workbench display and falls back to the composite's display when the part
        // has no site.
        if (getSite() != null) {
            return getSite().getWorkbenchWindow().getWorkbench().getDisplay();
        }
        return this.stateComposites.getTop().getDisplay();
    }

    private void setDistributionInUIThread(final ISlice newSlice) {
        // may be executed multiple times (make sure we're only called once in UI thread).
        if (newSlice.isUndefined()) {
            showOfflineMessage();
        } else {
            setOnlineSite(newSlice);
        }
    }

    /**
     * Fills the site with offline controls. Called on startup or whenever the slice
     * changes to "undefined". Subclasses may overwrite this method to provide additional
     * UI elements, call super, first!
     */
    protected void showOfflineMessage() {
        stateComposites.offline();
        Composite parent = stateComposites.getTop();
        // Earlier offline controls are removed first, so repeated offline notifications do not
        // stack duplicate widgets.
        UIUtil.disposeChildren(parent);
        new OfflineControls(showProxyConfigWhenOffline).createControls(parent);
        parent.layout(true, true);
    }

    private void setupMediumListener() {
        oma.addMediumListener(this);
        disposables.add(new IDisposable() {
            public void dispose() {
                oma.removeMediumListener(LorrotorView.this);
            }
        });
    }

    private void setupLoginListener() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IContextService contextService = (IContextService) workbench.getService(IContextService.class);

        final ILoginManager loginManager = YimPlugin.getLoginManager();
        // The listener is seeded with the current login state, so the context matches before any
        // login event arrives.
        final LoginContextSetter listener = new LoginContextSetter(contextService, workbench.getDisplay(), loginManager
                .isLoggedIn());
        loginManager.addLoginListener(listener);
        disposables.add(new IDisposable() {
            public void dispose() {
                loginManager.removeLoginListener(listener);
            }
        });
    }

    /*
     * Called if the slice did not change; syncs the offline/online state of the composites.
     */
    private void adjustUIState() {
        // Only selects which composite is shown. No controls are created, disposed or passed to
        // the subclass here.
        if (this.alreadyKnown.isUndefined()) {
            stateComposites.offline();
        } else {
            stateComposites.online();
        }
    }

}
