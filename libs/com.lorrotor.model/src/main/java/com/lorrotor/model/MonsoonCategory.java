package com.lorrotor.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A category read from the server.
 */
public class MonsoonCategory implements IMonsoonCategory {

	private final String id;
	private final String displayName;
	private final Object parent;
	private final Set<IMonsoonItem> children = new LinkedHashSet<IMonsoonItem>();

	public MonsoonCategory(String id, String displayName, Object parent) {
		this.id = id;
		this.displayName = displayName;
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public Set<IMonsoonItem> getChildren() {
		return children;
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public String toString() {
		return displayName;
	}
}
