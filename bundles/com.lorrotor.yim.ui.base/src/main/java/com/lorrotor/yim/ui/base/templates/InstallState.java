package com.lorrotor.yim.ui.base.templates;

import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.core.operation.MediumAdapter;
import com.lorrotor.yim.core.operation.PlanException;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.core.util.ScheduleUtil;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;

/**
 * <p>
 * Tracks the install state and notifies dirty state listeners about changes
 * </p>
 * 
 */
public class InstallState extends MediumAdapter implements IEditInstallState, IDisposable {

    private final IWorkbenchSite site;

    private final List<IDirtyStateListener> listeners = new ArrayList<IDirtyStateListener>();

    private final IOperationManager oma;

    private final Disposables disposables = new Disposables();

    private Display display;

    private ISlice lastSliceFromOperationManager;

    private ISlice lastSelection;

    private final IPlatformUtil platformUtil;

    /**
     * has initialization been done, so that calls are propagated to listeners?
     */
    private boolean initialized = false;

    /**
     * Nesting counter. Each ignoreChanges() adds one, and each reactOnChanges() later removes one
     * on the display thread, never going below zero. Notifications are dropped while it is above
     * zero.
     */
    private int ignoreCalls = 0;

    public InstallState(IWorkbenchSite site) {
        this(site, YimPlugin.getOperationManager(), PlatformUtil.getInstance());
    }

    public InstallState(IWorkbenchSite site, IOperationManager oma, IPlatformUtil platformUtil) {
        this.platformUtil = platformUtil;
        this.lastSelection = platformUtil.getSelectedSlice();
        // The check comes after the slice lookup but before the Display is captured. That Display
        // is reused by the later asyncExec calls.
        checkCalledFromUIThread();
        display = Display.getCurrent();

        this.site = site;
        this.oma = oma;

        // Each registration is paired with its removal, which is kept in disposables.
        setupPlanListener();
        setupMediumListener();
    }

    @Override
    public IWorkbenchSite getSite() {
        return site;
    }

    @Override
    public void addFeaturesForInstallation(String[] requiredFeatureIds, IProgressMonitor monitor) {
        try {
            ISlice slice = oma.getSlice();
            IMonsoonComponent[] onsites = ScheduleUtil.collectInstallables(requiredFeatureIds, slice);
            oma.getPlanManager().add(onsites);
        } catch (PlanException caught) {
            UIPlugin.log("Unable to plan features installation: " + Arrays.toString(requiredFeatureIds), caught);
        }
    }

    @Override
    public void saved() {
        // Dropped, not queued: listeners never learn of calls made before initialization or while
        // changes are ignored.
        if (!initialized || isIgnoreCalls()) {
            return;
        }
        checkCalledFromUIThread();

        // SafeRunner isolates each listener, so one that throws does not stop the rest; the
        // exception is only logged.
        for (final IDirtyStateListener each : listeners) {

            SafeRunner.run(new ISafeRunnable() {

                @Override
                public void run() throws Exception {
                    each.notifySaved();
                }

                @Override
                public void handleException(Throwable exception) {
                    UIPlugin.log(exception.getMessage(), exception);
                }
            });
        }
    }

    @Override
    public void changed() {
        if (!initialized || isIgnoreCalls()) {
            return;
        }
        checkCalledFromUIThread();

        for (final IDirtyStateListener each : listeners) {

            SafeRunner.run(new ISafeRunnable() {

                @Override
                public void run() throws Exception {
                    each.notifyDirty();
                }

                @Override
                public void handleException(Throwable exception) {
                    UIPlugin.log(exception.getMessage(), exception);
                }
            });
        }
    }

    public void addDirtyListener(IDirtyStateListener listener) {
        // No duplicate check is made: a listener added twice is notified twice, and one remove
        // takes out only one instance.
        listeners.add(listener);
    }

    public void removeDirtyListener(IDirtyStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Verify that the caller runs in the Display thread
     * 
     * @throws IllegalStateException
     *             if not called from display thread
     */
    private void checkCalledFromUIThread() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Must be called from Display thread");
        }
    }

    /**
     * Register a plan listener at the plan manager; plan changes are
     * propagated as {@link #changed()} in the UI thread
     */
    private void setupPlanListener() {
        final IPlanListener listener = new IPlanListener() {

            @Override
            public void planChanged() {
                callChangedInUiThread();
            }

            @Override
            public void resolutionChanged(IResolution currentResolution) {
            }
        };
        oma.getPlanManager().addPlanListener(listener);

        disposables.add(new IDisposable() {

            @Override
            public void dispose() {
                oma.getPlanManager().removePlanListener(listener);
            }
        });
    }

    /**
     * Register a medium listener to operation manager. The callback will
     * propagate up the gui these recently changed values
     */
    private void setupMediumListener() {
        oma.addMediumListener(this);
        disposables.add(new IDisposable() {

            @Override
            public void dispose() {
                oma.removeMediumListener(InstallState.this);
            }
        });

    }

    @Override
    public void mediumChangeRequested() {
        ISlice currentSelection = platformUtil.getSelectedSlice();
        // currentSelection must not be null. Reselecting the same slice stays silent.
        if (!currentSelection.equals(lastSelection)) {
            callChangedInUiThread();
            lastSelection = currentSelection;
        }
    }

    private void callChangedInUiThread() {

        // syncExec blocks the calling thread until changed() has run on the display thread, where
        // its thread check passes.
        site.getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                changed();
            }
        });
    }

    @Override
    public void mediumChanged(ISlice newSlice) {
        // Undefined slices are skipped and are not remembered. The first defined slice only sets
        // the baseline without notifying.
        if (newSlice.isUndefined()) {
            return;
        }
        // only accept change calls here after we would have been called "before"
        if (lastSliceFromOperationManager != null) {
            callChangedInUiThread();
        }
        lastSliceFromOperationManager = newSlice;

    }

    /**
     * Removes the plan and medium listeners; the view that created this state calls it when it
     * is disposed.
     */
    @Override
    public void dispose() {
        disposables.dispose();
    }

    /**
     * Called by editor after all form parts are created and everything is
     * initialized. This is done to signal that any changesd calls from now on
     * should be propagated to listeners
     */
    public void initializionDone() {
        // Deferred with asyncExec, so changed() calls made before the display runs this, such as
        // those in the current setup, are still dropped.
        display.asyncExec(new Runnable() {

            @Override
            public void run() {
                initialized = true;
            }
        });
    }

    /**
     * From now on action and callbacks eventually calling {@link #changed()}
     * shall be propagated to listeners. This re-enabling action is counted
     * 
     */
    public void reactOnChanges() {
        // Release is deferred the same way, so changes raised synchronously right after this call
        // stay suppressed. ignoreChanges() takes effect at once.
        display.asyncExec(new Runnable() {

            @Override
            public void run() {
                releaseCalls();
            }
        });

    }

    /**
     * From now on action and callbacks eventually calling {@link #changed()}
     * shall not be propagated to listeners. This suppression mechanism is
     * counted
     * 
     */
    public void ignoreChanges() {
        ignoreCalls();
    }

    private boolean isIgnoreCalls() {
        if (ignoreCalls > 0) {
            return true;
        }
        return false;
    }

    private void releaseCalls() {
        // Stops the counter going negative when releases outnumber ignores. An extra release
        // therefore cannot cancel a later ignoreChanges().
        if (ignoreCalls > 0) {
            --ignoreCalls;
        }
    }

    private void ignoreCalls() {
        ++ignoreCalls;
    }

}
