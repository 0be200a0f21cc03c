/*
 * Abstract base that pairs a subclass-defined status with an empty id and a do-nothing customizer
 * page. Each call to getCustomizerPage returns a new anonymous page that creates no control,
 * always reports the empty configuration and OK status, and ignores every setter except
 * setRequiredFeatureIds.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.ui.base.templates.IEditInstallState;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class StatusProvider {
    
    abstract IStatus getStatus();
    
    /**
     * Always the empty string, both here and in the page returned below.
     */
    String getId() {
        return "";
    }

    IProfileCustomizerPage getCustomizerPage() {
        // A new page is built on each call, so feature ids set on one page are not seen by the
        // page returned by a later call.
        return new IProfileCustomizerPage() {

            // Starts as an empty array, so getRequiredFeatureIds returns a non-null array until a
            // caller sets something else.
            private String[] featureIds = new String[0];

            public Control createControl(Composite parent) {
                return null;
            }

            public ILorrotorProfileConfiguration getCustomization() {
                return LorrotorProfileConfiguration.EMPTY;
            }

            public String[] getRequiredFeatureIds() {
                return featureIds;
            }

            public IStatus getStatus() {
                return Status.OK_STATUS;
            }

            public void setReadOnly(boolean isReadOnly) {
            }

            public void triggerChanged() {
            }

            public void clear() {
            }

            public void setRequiredFeatureIds(String[] featureIds) {
                this.featureIds = featureIds;
            }

            public void setInstallationEnvironment(IEditInstallState environment) {
            }

            public void mergeCustomization(ILorrotorProfileConfiguration customization, boolean sendDirtyNotifications) {
            }

            public void mergeCustomizations(ILorrotorProfileConfiguration customization) {
            }

            public void setCustomization(ILorrotorProfileConfiguration conf) {
            }

            public String getId() {
                return "";
            }

            public void setId(String id) {
            }
            
        };
    }
    
}
