package com.lorrotor.yim.provisioning.team.git;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class of the Git provisioning. The page reaches its images through the
 * inherited static {@link #imageDescriptorFromPlugin(String, String)}.
 */
public class GitProvisioningPlugin extends AbstractUIPlugin {
}
