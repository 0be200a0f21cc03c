/*
 * Merges the auto selectors that AlgsManager reports into one selector. autoSelectFor asks each
 * enabled selector for ids and collects them in a set, so an id proposed by several selectors
 * appears once. isMatch reports whether any registered selector matches, and it consults disabled
 * selectors as well. When the "autoselect" trace option is on, the merged result is printed to
 * standard output.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.algs.AlgsManager;
import com.lorrotor.yim.core.algs.AutoSelector;
import com.lorrotor.yim.core.algs.IDistributionLiaison;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * By using the AlgsManager in this "virtual" AutoSelector,
 * all selected features of all plugin-wide registered autoselectors 
 * are used.
 */
public class CompositeAutoSelector extends AutoSelector {

	public String[] autoSelectFor(String elementId,IDistributionLiaison liaison) {

		// A set drops duplicate ids, so the returned order follows HashSet iteration and not the
		// order of the selectors.
		Set idSet = new HashSet();
		AutoSelector[] selectors = AlgsManager.getInstance().getAllAutoSelectors();
		for(int i = 0; i < selectors.length; i++){
			if (selectors[i].isEnabled()) {
				String[] ids = selectors[i].autoSelectFor(
					elementId,
					liaison);
				for (int j = 0; j < ids.length; j++) {
					idSet.add(ids[j]);
				}
			}
		}		
		traceResults(elementId, idSet);
		
		return toStringArray(idSet);
	}

	/**
	 * @see com.lorrotor.yim.core.algs.AutoSelector#isMatch(String)
	 */
	public boolean isMatch(String elementId) {
		boolean result = false;
		AutoSelector[] selectors = AlgsManager.getInstance().getAllAutoSelectors();
		// The loop stops at the first match. Unlike autoSelectFor, it does not check isEnabled.
		for (int i = 0; !result && i < selectors.length; i++) {
			result = selectors[i].isMatch(elementId);
		}
		return result;
	}
	
	/**
	 * @param idSet the set
	 * @return an array with all objects in the set
	 */
	private String[] toStringArray(Set idSet) {
		String[] result = new String[idSet.size()];
		idSet.toArray(result);
		return result;
	}
	
	private void traceResults(String id, Set result){
		if (YimPlugin.isTracing("autoselect")){
			// The trace line reads "id ++ [a, b]"; an empty result prints "id ++ []".
			StringBuffer sb = new StringBuffer(id);
			sb.append(" ++ [");
			for (Iterator it = result.iterator(); it.hasNext();) {
				sb.append((String) it.next());
				if (it.hasNext()){
					sb.append(", ");
				}
			}
			sb.append("]");
			System.out.println(sb.toString());
		}
		
	}
}
