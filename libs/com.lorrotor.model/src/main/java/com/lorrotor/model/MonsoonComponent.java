/*
 * Represents one catalogue component as an immutable id, name, version, popularity and slice, with
 * a parent set after construction and a site list callers fill through getSites. Identity ignores
 * name, popularity, sites and parent.
 */
package com.lorrotor.model;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.framework.Version;

/**
 * A component read from a slice's catalogue. Equal by id, version and slice.
 */
public class MonsoonComponent implements IMonsoonComponent {

	private final String id;
	private final String name;
	private final Version version;
	private final long popularity;
	private final ISlice slice;
	private final Collection<ISite> sites = new ArrayList<ISite>();
	private Object parent;

	public MonsoonComponent(String id, String name, Version version, long popularity, ISlice slice) {
		this.id = id;
		// A missing name falls back to the id, so getName and toString show the id when no name
		// was given.
		this.name = name == null ? id : name;
		// A null version becomes the empty version, so equals and hashCode can use it unchecked.
		this.version = version == null ? Version.emptyVersion : version;
		this.popularity = popularity;
		this.slice = slice;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public long getPopularity() {
		return popularity;
	}

	@Override
	public Collection<ISite> getSites() {
		return sites;
	}

	@Override
	public ISlice getSlice() {
		return slice;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MonsoonComponent)) return false;
		MonsoonComponent other = (MonsoonComponent) obj;
		return id.equals(other.id) && version.equals(other.version) && slice.equals(other.slice);
	}

	@Override
	public int hashCode() {
		// Leaves the slice out of the hash; this stays consistent because equal components share
		// id and version.
		return id.hashCode() * 31 + version.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
