/*
 * Static helpers that turn a JFace selection into its selected elements: the first one, an array
 * of all of them, or a list filtered by type.
 */
package com.lorrotor.uilib;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class Selections {

	public static Object getFirstSelected(ISelection toInspect) {
		if (toInspect instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) toInspect;
			return structuredSelection.getFirstElement();
		}
		return null;
	}
	
	public static Object[] getAllSelected(ISelection selection){
		Object[] result = new Object[]{};
		// A null or empty selection returns the empty array; any other selection is cast straight
		// to IStructuredSelection.
		if (selection == null || selection.isEmpty()){
			return result;
		}
		IStructuredSelection ssel = (IStructuredSelection) selection; 
		result = ssel.toArray();
		return result;
	}
	
	public static <T>List<T> getSelectedOfType(ISelection selection, Class<T> type){
		ArrayList<T> result = new ArrayList<>();
		Object[] selected = getAllSelected(selection);
		for (Object each : selected) {
			// isInstance is false for null elements, so nulls and elements of other types are
			// dropped while the rest keep their selection order.
			if (type.isInstance(each)){
				result.add(type.cast(each));
			}
		}
		return result;
	}
	
}
