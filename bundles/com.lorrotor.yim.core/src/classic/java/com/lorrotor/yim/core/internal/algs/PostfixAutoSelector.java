package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.algs.IDistributionLiaison;

/**
 * Abstract super class for auto selectors, which base on the 
 * postfix rule: for an element id, the id with the postfix appended
 * is selected, if it is available.
 */
abstract class PostfixAutoSelector extends AutoSelector {
	/**
	 * returns the postfix
	 */
	abstract String getPostfix();

	/**
	 * @see com.lorrotor.yim.core.algs.AutoSelector#autoSelectFor
	 */
	public String[] autoSelectFor(String elementId,IDistributionLiaison ansprechPartner){
		// Null, empty or blank ids yield an empty array, never null.
		String[] result = new String[0];
		if (elementId != null && elementId.trim().length() > 0){
			
			// The untrimmed id is used, e.g. "a.b" plus ".source" gives "a.b.source".
			String whatIWouldLike = 
				new StringBuffer(elementId).append(getPostfix()).toString();
			
			if (ansprechPartner.isAvailable(whatIWouldLike)){
				result = new String[]{whatIWouldLike};
			}
		}
		return result;
	}

	/**
	 * @see com.lorrotor.yim.core.algs.AutoSelector#isMatch
	 */
	public boolean isMatch(String elementId){
		// Only the suffix is tested; availability is not checked, and an id equal to the bare
		// postfix also matches.
		if (elementId != null 
			&& (elementId.endsWith(getPostfix()))){
			return true;
		}
		else {
			return false;
		}
	}

}
