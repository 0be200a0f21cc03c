/*
 * Names the areas that can be traced; each constant is the suffix that selects one debug option.
 */
package com.lorrotor.yim.core;

public interface ITracingOptions {

    /**
     * Appended to "<plugin id>/trace/" by YimPlugin.isTracing to form the debug option name.
     */
    public static final String INSTALL_PATH_CHECKS = "installPathChecks";
    public static final String AUTOSELECT = "autoselect";
    public static final String DEPENDENCY_ANALYSIS = "dependencyAnalysis";
    /**
     * The value "yoxosmetadata" differs from the constant's name, and the debug option to switch
     * on must use that value.
     */
    public static final String LORROTOR_META_DATA = "yoxosmetadata";
    public static final String MEDIUM_IDS = "mediumIds";
    public static final String BATCH_COMMANDS = "batchCommands";
    public static final String STANDALONE_UPDATE_COMMANDS = "standaloneUpdateCommands";
    public static final String UPDATE_MANAGER_RESPONSES = "updateManagerResponses";
    public static final String COLLECT_UPDATES = "collectUpdates";
    public static final String SERVERS = "servers";
    public static final String PROXY_HANDLING = "proxyHandling";
    
}
