/*
 * Holds one node of a metadata tree: a name, string attributes by name, and child nodes grouped by
 * name in insertion order.
 */
package com.lorrotor.yim.core.internal.util;

import com.lorrotor.yim.core.model.ILorrotorMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LorrotorMetaData implements ILorrotorMetaData {
	
	private final String name;
	
	private final Map attributes = new HashMap();
	
	private final Map nodes = new HashMap();
	
	public LorrotorMetaData() {
		// Name given to the root node that the loader fills.
		this.name = "lorrotorMetaData";
	}
	
	public LorrotorMetaData(String name) {
		this.name = name;
	}
	
	public void putAttribute(final String name, final String attribute) {
		attributes.put(name, attribute);
	}
	
	/**
	 * Children with the same name share one list, so getNodes returns them in the order they were
	 * added.
	 */
	void putChildNode(final String name, final ILorrotorMetaData child) {
		List list = (List) nodes.get(name);
		if (list == null) {
			list = new ArrayList();
			nodes.put(name, list);
		}
		list.add(child);
	}
	
	public void putChildNode(ILorrotorMetaData child) {
		// A null child is ignored; any other child is filed under its own getName().
		if (child != null) {
			putChildNode(child.getName(), child);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorrotor.yim.core.model.ILorrotorMetaData#getName()
	 */
	public String getName() {
		return name;
	}
	
	 /* (non-Javadoc)
     * @see com.lorrotor.yim.core.model.ILorrotorMetaData#getAttribute(java.lang.String)
     */
	public String getAttribute(final String name) {
		return (String) attributes.get(name);
	}
	
	/* (non-Javadoc)
     * @see com.lorrotor.yim.core.model.ILorrotorMetaData#getNodes(java.lang.String)
     */
	public ILorrotorMetaData[] getNodes(final String name) {
		// An unknown name yields an empty array; a known one yields a new array copied from the
		// list.
		ILorrotorMetaData[] result = new ILorrotorMetaData[0];
		final List list = (List) nodes.get(name);
		if (list != null) {
			result = new ILorrotorMetaData[list.size()];
			list.toArray(result);
		}
		return result;
	}

}
