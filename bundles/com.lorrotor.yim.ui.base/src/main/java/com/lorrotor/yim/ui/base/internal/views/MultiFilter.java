package com.lorrotor.yim.ui.base.internal.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Composite filter. Elements are reported by this filter if all filters,
 * added to this filter, are reported.
 * Filters can be dynamically added and removed.
 */
public class MultiFilter extends ViewerFilter 
{
	/**
	 * Adding the same filter twice keeps one copy, and filters run in no particular order.
	 */
	private Set filters = new HashSet();
	
	/**
	 * Adds a filter to this filter.
	 *
	 * @param filter the filter
	 */
	public void addFilter(ViewerFilter filter)
	{
		if (filter == null) {
			throw new NullPointerException();
		}
		filters.add(filter);
	}
	
	
	/**
	 * Removes a filter to this filter
	 * 
	 * @param filter the filter to remove
	 */
	public void removeFilter(ViewerFilter filter)
	{
		filters.remove(filter);
	}
	

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		// With no filters, every element is selected.
		boolean result = true;
		Iterator iter = filters.iterator();
		// Stops at the first filter that rejects the element.
		while (iter.hasNext() && result == true) {
			ViewerFilter filter = (ViewerFilter) iter.next();
			result = result && filter.select(viewer, parentElement, element);
		}
		return result;
	}

	
	
	
	
}
