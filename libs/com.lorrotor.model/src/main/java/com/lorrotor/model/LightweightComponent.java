package com.lorrotor.model;

import java.util.Collection;
import java.util.Collections;

import org.osgi.framework.Version;

/**
 * A component asked for by id that the slice's catalogue does not hold: it has no sites and is
 * left out of planning.
 */
public class LightweightComponent implements IMonsoonComponent {

	private final String id;
	private final ISlice slice;

	public LightweightComponent(String id, ISlice slice) {
		this.id = id;
		this.slice = slice;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return id;
	}

	@Override
	public Version getVersion() {
		return Version.emptyVersion;
	}

	@Override
	public long getPopularity() {
		return 0;
	}

	@Override
	public Collection<ISite> getSites() {
		return Collections.emptyList();
	}

	@Override
	public ISlice getSlice() {
		return slice;
	}

	@Override
	public Object getParent() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LightweightComponent && id.equals(((LightweightComponent) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
