/*
 * Models one node of a catalogue tree: the category keeps its parent and an insertion-ordered set
 * of child items that callers fill through getChildren.
 */
package com.lorrotor.model;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A category read from the server.
 */
public class MonsoonCategory implements IMonsoonCategory {

	private final String id;
	private final String displayName;
	private final Object parent;
	/**
	 * A LinkedHashSet keeps children in the order they were added and drops an item equal to one
	 * already present.
	 */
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

	/**
	 * The same category of a catalogue read again is equal, so viewers keep its items.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof MonsoonCategory && id.equals(((MonsoonCategory) obj).id) && Objects.equals(parent, ((MonsoonCategory) obj).parent);
	}

	@Override
	public int hashCode() {
		// Hashes the id only; equal categories share an id, so they hash alike even though equals
		// also checks the parent.
		return id.hashCode();
	}

	@Override
	public String toString() {
		return displayName;
	}
}
