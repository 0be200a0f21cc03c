/*
 * Keeps one ExtensionConfigurationControls for each SWT Display; createControls registers it, and
 * fillInto, merge and clear look it up by display. If no controls are registered for a display,
 * those three calls do nothing. Calling createControls again on the same display replaces the
 * earlier entry. On the launcher, createControls also schedules the configured template profile.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.views.template.ListFolder;
import com.lorrotor.yim.ui.base.templates.IEditInstallState;
import com.lorrotor.yim.ui.base.templates.ITemplateConfigurationService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class TemplateConfigurationService implements ITemplateConfigurationService {
    
    /**
     * Keyed by the display of the folder passed to createControls.
     */
    private Map<Display, ExtensionConfigurationControls> allControls = new HashMap<Display, ExtensionConfigurationControls>();
    
    @Override
    public void createControls(ListFolder parent, IEditInstallState environment) {
        IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
        // The controls start from a fresh profile with a computed UUID and an empty CustomizeInfo.
        ILorrotorProfile lorrotorProfile = new LorrotorProfile(monsoon.computeUUID());
        EditProfileInfo info = new EditProfileInfo(lorrotorProfile);
        info.setCustomizeInfo(new CustomizeInfo());
        
        ExtensionConfigurationControls controls = new ExtensionConfigurationControls(info, environment);
        controls.createItemsFromExtensions(parent);
        
        // Registered only after all tabs have been built.
        allControls.put(parent.getClientArea().getDisplay(), controls);
        
        //if this template should be added to schedule, do it and provision it
        try {
            // An OfflineException from getConfiguration ends the method quietly. Scheduling
            // happens only on the launcher when a template profile id is configured and the lookup
            // finds a profile; a MonsoonException from the lookup is printed and skips scheduling.
            final String profileID = monsoon.getConfiguration().getTemplateProfileID();
            if (PlatformUtil.getInstance().isLorrotorLauncher() && profileID != null) {
    
                ILorrotorProfile templateProfile = null;
                try {
                    templateProfile = monsoon.getTeamDB("userdata").getProfile(profileID);
                } catch (MonsoonException e) {
                    e.printStackTrace();
                }
                if (templateProfile != null) {
                    new AddToSchedule(new ILorrotorProfile[] {templateProfile}, parent.getClientArea().getShell()).run(false);
        
                }
            }
        } catch (OfflineException e1) {
            //nothing will happen here
        }
    }

    @Override
    public void fillInto(Display display, ILorrotorProfile collector) {
        if(allControls.containsKey(display)){
            // Runs on the calling thread, unlike merge.
            allControls.get(display).fillInto(collector);
        }
    }

    @Override
    public void merge(Display display, ILorrotorProfile info) {
        // The short form always sends dirty notifications.
        merge(display, info, true);
    }

    @Override
    public void merge(final Display display, ILorrotorProfile contents, final boolean sendDirtyNotifications) {
        // Converted on the calling thread; syncExec then blocks until the display's UI thread has
        // merged the result into the page widgets, since SWT allows widgets to be touched only on
        // that thread.
        final CustomizeInfo customizeInfo = new CustomizeInfo(contents.getConfigurations());
        if(allControls.containsKey(display)){
            display.syncExec(new Runnable() {
                
                @Override
                public void run() {
                    allControls.get(display).merge(customizeInfo, sendDirtyNotifications);
                }
            });
        }
    }

    @Override
    public void clear(Display display) {
        if(allControls.containsKey(display)){
            // Runs directly on the calling thread, without syncExec.
            allControls.get(display).clear();
        }
    }
}
