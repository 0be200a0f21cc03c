package com.lorrotor.yim.core.internal.algs;

/**
 * select the .source-companion of the component or feature.
 */
public class SourceAutoSelector extends PostfixAutoSelector{

	/**
	 * @see com.lorrotor.yim.core.internal.algs.PostfixAutoSelector#getPostfix
	 */
	String getPostfix(){
		// For "a.b" this selects "a.b.source" when available.
		return ".source"; //$NON-NLS-1$
	}
	
}
