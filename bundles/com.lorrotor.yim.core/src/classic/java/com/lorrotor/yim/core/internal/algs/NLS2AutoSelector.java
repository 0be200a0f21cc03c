package com.lorrotor.yim.core.internal.algs;

/**
 * select the nls2 commponent of a component.
 */
public class NLS2AutoSelector extends PostfixAutoSelector{

	/**
	 * @see com.lorrotor.yim.core.internal.algs.PostfixAutoSelector#getPostfix
	 */
	String getPostfix(){
		// For "a.b" this selects "a.b.nls2"; "a.b.nls2a" does not match this postfix.
		return ".nls2"; //$NON-NLS-1$
	}
	
}
