package com.lorrotor.yim.core;

public interface ITracingOptions {

    /**
     * Appended to "<plugin id>/trace/" by YimPlugin.isTracing to form the debug option name.
     */
    public static final String INSTALL_PATH_CHECKS = "installPathChecks";
    
}
