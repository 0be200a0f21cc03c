/*
 * Two tracing option keys; their values are camel case, unlike the constant names.
 */
package com.lorrotor.yim.ui.base;

public interface IUITracingOptions {

    public static final String SPLASH = "splash"; //$NON-NLS-1$
    public static final String RUN_INITILIAZERS_IN_RUNTIME = "runInitializersInRuntime"; //$NON-NLS-1$

}
