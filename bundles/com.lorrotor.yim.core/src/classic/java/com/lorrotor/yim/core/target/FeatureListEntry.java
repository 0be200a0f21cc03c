/*
 * Immutable record of one installed feature's id, version and enabled flag, created by the feature
 * list parser. It adapts to IFeatureReference by looking the id up on the medium, and otherwise
 * defers to the platform adapter mechanism.
 */
package com.lorrotor.yim.core.target;

import com.lorrotor.yim.core.util.ModelUtil;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.update.core.IFeatureReference;

/**
 * An IFeatureListEntry implementation.
 */
class FeatureListEntry extends PlatformObject implements IFeatureListEntry {

	private final String id;
	private final String version;
	private final boolean enabled;
	/**
	 * Lazily filled and shared by all entries, this holds the IFeatureReference class used to
	 * compare adapter requests.
	 */
	static Class featureReferenceClass;

	FeatureListEntry(String id, String version, boolean enabled) {
		this.id = id;
		this.version = version;
		this.enabled = enabled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String enablement = String.valueOf(this.enabled ? "enabled" : "disabled");
		// Example: id "org.x", version "1.0.0" and enabled give "org.x 1.0.0 enabled"; a null id
		// or version prints as "null".
		return new StringBuffer(String.valueOf(this.id)).append(" ").append(this.version).append(" ").append(enablement).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrotor.yim.core.target.IFeatureListEntry#isEnabled()
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrotor.yim.core.target.IFeatureListEntry#getId()
	 */
	public String getId() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrotor.yim.core.target.IFeatureListEntry#getVersion()
	 */
	public String getVersion() {
		return this.version;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		Object result = null;
		Class c = featureReferenceClass;
		if (c == null) {
			try {
				c = Class.forName("org.eclipse.update.core.IFeatureReference");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			featureReferenceClass = c;
		}
		// Only the IFeatureReference request is answered here; a null lookup also falls through to
		// the superclass, so a feature absent from the medium behaves like an unsupported adapter.
		if (adapter == c) result = findFeatureReference();
		if (result == null) result = super.getAdapter(adapter);
		return result;
	}

	private IFeatureReference findFeatureReference() {
		return ModelUtil.getFeatureRefFromMedium(getId());
	}

}
