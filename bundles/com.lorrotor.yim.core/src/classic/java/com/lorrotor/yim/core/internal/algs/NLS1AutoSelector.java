package com.lorrotor.yim.core.internal.algs;

/**
 * select the nls1 commponent of a component.
 */
public class NLS1AutoSelector extends PostfixAutoSelector{

	/**
	 * @see com.lorrotor.yim.core.internal.algs.PostfixAutoSelector#getPostfix
	 */
	String getPostfix(){
		// For "a.b" this selects "a.b.nls1" when available.
		return ".nls1"; //$NON-NLS-1$
	}
	
}
