package com.lorrotor.yan.core.util;

/**
 * Names of the elements and attributes of feature manifests.
 */
public interface IXMLNames {

	String FEATURE = "feature"; //$NON-NLS-1$
	String INCLUDES = "includes"; //$NON-NLS-1$
	String ID = "id"; //$NON-NLS-1$
	String VERSION = "version"; //$NON-NLS-1$
}
