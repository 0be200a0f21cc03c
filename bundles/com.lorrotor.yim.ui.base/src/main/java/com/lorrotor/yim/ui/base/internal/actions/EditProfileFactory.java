/*
 * Supplies the provisioning viewers used for profile editing, through a factory contributed to the
 * editProfileActions extension point. getInstance looks the factory up lazily and keeps it in a
 * static field, and the contributed class implements the abstract creation methods.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.ProvisioningViewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

public abstract class EditProfileFactory {

    private static final String EXTENSION_PT_EDIT_PROFILE = "com.lorrotor.yim.ui.base.editProfileActions";
    private static final String ATT_CLASS = "class";
    private static EditProfileFactory _instance;

    public static EditProfileFactory getInstance() {
        // The first contribution that instantiates as an EditProfileFactory wins, and a failed
        // contribution is logged before the next one is tried. If none fits, the result is null
        // and the lookup is repeated on the next call.
        if (_instance == null) {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_PT_EDIT_PROFILE);
            for (int i = 0; _instance == null && i < config.length; i++) {
                Object initializer;

                try {
                    initializer = config[i].createExecutableExtension(ATT_CLASS);
                    if (initializer instanceof EditProfileFactory) {
                        _instance = (EditProfileFactory) initializer;
                    }
                } catch (CoreException cex) {
                    UIPlugin.log("Could not get extensions.", cex);
                }
            }
        }
        return _instance;
    }

    public abstract ProvisioningViewer createProvisioningViewer(Composite parent);

    public abstract ProvisioningViewer createProvisioningViewer(Composite parent, boolean mulitselect,
            boolean editActionAllowed);
}
