/*
 * At early startup this keeps only the restart entry that fits how the workbench was launched,
 * logs in with persisted credentials, and then creates and runs every Runnable contributed to the
 * initializers extension point. Activity changes copy the enabled id set and write it back on the
 * UI thread with syncExec, while the File menu entry is removed later through asyncExec. Each
 * initializer runs inside SafeRunner through a wrapper that logs its failure, so one failing
 * initializer does not stop the ones after it. A proxy watcher reruns the whole set after
 * cancelling jobs of INITIALIZERS_FAMILY.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.model.persistence.proxy.ProxyWatcher;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public final class RunInitializersOnStartup implements IStartup {

    /**
     * Job family token, matched by object identity; when the proxy settings change, jobs that
     * report belonging to this family are cancelled before the initializers run again.
     */
    public static final Object INITIALIZERS_FAMILY = new Object();

    /** Id of the extension point where all initializers register their implementation of Runnable */
    private static final String EXTENSION_PT_INITIALIZERS = "com.lorrotor.yim.ui.base.initializers"; //$NON-NLS-1$

    /**
     * Ids of the two restart contributions in the File menu; disableRestart removes the one that
     * does not fit the launch mode.
     */
    private static final String RESTART_WORKBENCH = "org.eclipse.ui.file.restartWorkbench"; //$NON-NLS-1$
    private static final String RESTART_WITH_LAUNCHER = "com.lorrotor.yim.ui.rcp.restartwithlauncher"; //$NON-NLS-1$
    
    /**
     * Activity ids switched together with the menu entries: the one for the current launch mode is
     * enabled and the other is disabled.
     */
    private static final String RESTART_WORKBENCH_ACTIVITY = "com.lorrotor.yim.ui.rcp.disableWorkbenchRestart"; //$NON-NLS-1$
    private static final String RESTART_WITH_LAUNCHER_ACTIVITY = "com.lorrotor.yim.ui.rcp.disableWorkbenchWithLauncherRestart"; //$NON-NLS-1$

    /** Name of the attribute in the extension point where all initializers register their implementation of Runnable */
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$

    @Override
    public void earlyStartup() {
        // keep only the restart menu item that matches how the workbench was started
        if (UIPlugin.getDefault().startedWithLauncher()) {
            enableActivity(RESTART_WITH_LAUNCHER_ACTIVITY);
            disableActivity(RESTART_WORKBENCH_ACTIVITY);
            disableRestart(RESTART_WORKBENCH);
        } else {
            enableActivity(RESTART_WORKBENCH_ACTIVITY);
            disableActivity(RESTART_WITH_LAUNCHER_ACTIVITY);
            disableRestart(RESTART_WITH_LAUNCHER);
        }
        
        // Called before runInitializers, so the initializers run only after this call returns.
        YimPlugin.getDefault().loginWithPersistedCredentials();

        UIPlugin.getDefault();
        runInitializers();
        
        // rerun all initializers whenever the proxy settings change
        new ProxyWatcher().addNotifiable(new Runnable() {
            @Override
            public void run(){
                // Cancelling first drops waiting jobs of the family and asks running ones to stop,
                // so a rerun does not overlap with work started for the old proxy settings.
                Job.getJobManager().cancel(INITIALIZERS_FAMILY);
                runInitializers();
            }
        });
    }
    
    /**
     * The enabled ids are copied into a mutable set on the calling thread, and the change is
     * applied on the UI thread; the set is written back only when remove returns true, so
     * disabling an id that is not enabled changes nothing.
     */
    private void disableActivity(final String activityID){
        final IWorkbench wb = PlatformUI.getWorkbench();
        final IWorkbenchActivitySupport activitySupport = wb.getActivitySupport();
        IActivityManager activityManager = activitySupport.getActivityManager();
        final Set<String> activities = new HashSet<String>(activityManager.getEnabledActivityIds());
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (activities.remove(activityID)){
                    activitySupport.setEnabledActivityIds(activities);
                }
            }
        });
    }

    /**
     * Mirror of disableActivity: the set is written back only when add returns true, so enabling
     * an id that is already enabled is a no-op.
     */
    private void enableActivity(final String activityID){
        final IWorkbench wb = PlatformUI.getWorkbench();
        final IWorkbenchActivitySupport activitySupport = wb.getActivitySupport();
        IActivityManager activityManager = activitySupport.getActivityManager();
        final Set<String> activities = new HashSet<String>(activityManager.getEnabledActivityIds());
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (activities.add(activityID)){
                    activitySupport.setEnabledActivityIds(activities);
                }
            }
        });
    }

    /**
     * Runs later on the UI thread and needs an active workbench window with a menu bar at that
     * time. Among menu bar items whose data is a MenuManager with the File menu id, it removes and
     * disposes the first contribution with the given id and stops; if none matches, nothing
     * changes.
     */
    private void disableRestart(final String ID) {
        final IWorkbench wb = PlatformUI.getWorkbench();
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                MenuItem[] items = wb.getActiveWorkbenchWindow().getShell()
                        .getMenuBar().getItems();
                for (MenuItem menuItem : items) {
                    if ((menuItem.getData() instanceof MenuManager)) {
                        if (((MenuManager) menuItem.getData()).getId().equals(
                                IWorkbenchActionConstants.M_FILE)) {
                            MenuManager fileMenu = (MenuManager) menuItem
                                    .getData();
                            for (IContributionItem iContributionItem : fileMenu
                                    .getItems()) {
                                if (ID.equals(iContributionItem.getId())) {
                                    fileMenu.remove(iContributionItem);
                                    iContributionItem.dispose();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, in the order the registry returns the elements.
     * Objects that are not Runnable are skipped without a log entry. A CoreException while
     * creating one is logged with its status, and the loop goes on with the next element.
     */
    private void runInitializers() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] config = registry
                .getConfigurationElementsFor(EXTENSION_PT_INITIALIZERS);
        for (int i = 0; i < config.length; i++) {
            try {
                Object initializer = config[i].createExecutableExtension(ATT_CLASS);

                if (initializer instanceof Runnable) {
                    ISafeRunnable safeRunnable = new SafeRunnableWrapper((Runnable) initializer);
                    SafeRunner.run(safeRunnable);
                }
            } catch (CoreException cex) {
                UIPlugin.getDefault().getLog().log(cex.getStatus());
            }
        }
    }

    /**
     * Adapts a plain Runnable to ISafeRunnable so SafeRunner can catch whatever it throws and pass
     * it to handleException.
     */
    private class SafeRunnableWrapper implements ISafeRunnable {
        private final Runnable operation;

        SafeRunnableWrapper(Runnable operation) {
            this.operation = operation;
        }

        /**
         * A CoreException is logged with its own status; anything else is logged with a message
         * naming the initializer class, for example "Initializer com.example.Foo caused an
         * exception".
         */
        @Override
        public void handleException(Throwable throwable) {
            if (throwable instanceof CoreException) {
                UIPlugin.getDefault().getLog().log(((CoreException) throwable).getStatus());
            } else {
                String msg = new StringBuilder().append("Initializer ").append(operation.getClass().getName()).append(
                        " caused an exception").toString();
                UIPlugin.log(msg, throwable);
            }
        }

        @Override
        public void run() throws Exception {
            operation.run();
        }
    }
}
