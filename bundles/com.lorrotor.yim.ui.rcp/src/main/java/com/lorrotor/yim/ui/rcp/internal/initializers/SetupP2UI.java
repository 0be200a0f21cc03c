/*
 * Initializer that decides whether the p2 install and update UI is shown, and does nothing when
 * the launcher started the application. Otherwise it reads the server-side permission and, if that
 * is granted, the local profile's own setting. Disabling locks p2 down through the install
 * manager, then removes the enablep2ui activity and the Help menu's update and install entries on
 * the UI thread. Enabling only adds the activity back. A missing or null local profile leaves the
 * current state untouched.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class SetupP2UI implements Runnable {
    /**
     * Contribution ids of the p2 entries removed from the Help menu when p2 is disabled.
     */
    private static final String CHECK_FOR_UPDATE = "org.eclipse.equinox.p2.ui.sdk.update"; //$NON-NLS-1$
    private static final String INSTALL_NEW_SOFTWARE = "org.eclipse.equinox.p2.ui.sdk.install"; //$NON-NLS-1$
    
    @Override
    public void run() {
        if (PlatformUtil.getInstance().isLorrotorLauncher())
            return; // never hide the P2UI when starting from the launcher
        
        boolean canEnableP2UI = false;
        try {
            canEnableP2UI = YimPlugin.getOperationManager().getMonsoon()
                                    .getConfiguration().getCanEnableP2UI();
        } catch (OfflineException e) {
            // offline: treat the P2 UI as not enableable
        }

        // Without the server-side permission the UI is disabled whatever the local profile says.
        if (!canEnableP2UI){
            disableP2UI();
            return;
        }
        
        // Enable the p2ui, if the canEnableP2UI-requirement is met and the user configuration allows it
        try {
            // With no local profile the method returns without enabling or disabling, so whatever
            // state the workbench already has is kept.
            if (!ProvisioningUtil.hasLocalProfile()) {
                return;
            }
            ILocalProfile profile = ProvisioningUtil.getLocalProfile(YimPlugin.getOperationManager().getMonsoon());
            if (profile == null) {
                return;
            }
            // canEnableP2UI is already true at this point, so the profile's flag alone decides.
            boolean enableP2UI = canEnableP2UI && profile.getLorrotorProfile().getP2UIEnabled();
            
            if (enableP2UI) {
                enableP2UI();
            } else {
                disableP2UI();
            }
        } catch (UnreadableProfileException e) {
            // A profile that cannot be read is treated as not allowing the p2 UI.
            disableP2UI();
            e.printStackTrace();
        }
    }

    /**
     * lockDownP2 runs on the calling thread first; syncExec then blocks that thread until the
     * activity and both menu entries are removed on the UI thread.
     */
    public void disableP2UI() {
        YimPlugin.getOperationManager().getInstallManager().lockDownP2(YimPlugin.getOperationManager().getMonsoon());
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // disable p2ui
                final IWorkbench wb = PlatformUI.getWorkbench();
                final IWorkbenchActivitySupport activitySupport = wb.getActivitySupport();
                IActivityManager activityManager = activitySupport.getActivityManager();
                final Set<String> activities = new HashSet<String>(activityManager.getEnabledActivityIds());
                if (activities.remove("com.lorrotor.yim.ui.rcp.enablep2ui")) //$NON-NLS-1$
                    activitySupport.setEnabledActivityIds(activities);
                
                // disable the menu items, as well
                disableP2MenuItemsRestart(CHECK_FOR_UPDATE);
                disableP2MenuItemsRestart(INSTALL_NEW_SOFTWARE);
            }
        });
    }
    
    /**
     * Only the activity is enabled here; menu entries removed by an earlier disable are not added
     * back.
     */
    private void enableP2UI(){
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbench wb = PlatformUI.getWorkbench();
                final IWorkbenchActivitySupport activitySupport = wb.getActivitySupport();
                IActivityManager activityManager = activitySupport.getActivityManager();
                final Set<String> activities = new HashSet<String>(activityManager.getEnabledActivityIds());
                if (activities.add("com.lorrotor.yim.ui.rcp.enablep2ui")) //$NON-NLS-1$
                    activitySupport.setEnabledActivityIds(activities);
            }
        });
    }

    /**
     * Must run on the UI thread with an active workbench window. In the Help menu it removes and
     * disposes the first contribution with the given id and then stops; if the id is absent,
     * nothing happens.
     */
    private void disableP2MenuItemsRestart(final String ID) {
        final IWorkbench wb = PlatformUI.getWorkbench();
        MenuItem[] items = wb.getActiveWorkbenchWindow().getShell().getMenuBar()
                .getItems();
        for (MenuItem menuItem : items) {
            if ((menuItem.getData() instanceof MenuManager)) {
                if (((MenuManager) menuItem.getData()).getId().equals(
                        IWorkbenchActionConstants.M_HELP)) {
                    MenuManager fileMenu = (MenuManager) menuItem.getData();
                    for (IContributionItem iContributionItem : fileMenu.getItems()) {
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
}
