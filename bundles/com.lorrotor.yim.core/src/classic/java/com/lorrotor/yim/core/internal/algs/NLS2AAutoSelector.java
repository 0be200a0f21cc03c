package com.lorrotor.yim.core.internal.algs;

/**
 * select the nls2a commponent of a component.
 */
public class NLS2AAutoSelector extends PostfixAutoSelector{

	/**
	 * @see com.lorrotor.yim.core.internal.algs.PostfixAutoSelector#getPostfix
	 */
	String getPostfix(){
		// For "a.b" this selects "a.b.nls2a" when available.
		return ".nls2a"; //$NON-NLS-1$
	}
	
}
