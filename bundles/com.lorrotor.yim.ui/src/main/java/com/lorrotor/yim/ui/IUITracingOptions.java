/*
 * Declares the names of the plugin's tracing options as string constants.
 */
package com.lorrotor.yim.ui;

public interface IUITracingOptions {

	public static final String SPLASH = "splash"; //$NON-NLS-1$
	public static final String MEDIUM_CHECK = "mediumCheck"; //$NON-NLS-1$
}
