package com.lorrotor.yim.core.internal.algs;

/**
 * select the nlsBidi commponent of a component.
 */
public class NLSBidiAutoSelector extends PostfixAutoSelector{

	/**
	 * @see com.lorrotor.yim.core.internal.algs.PostfixAutoSelector#getPostfix
	 */
	String getPostfix(){
		// For "a.b" this selects "a.b.nlsBidi" when available.
		return ".nlsBidi"; //$NON-NLS-1$
	}
	
}
