/*
 * A tree node that gathers the slices sharing one Version. It exposes those slices as children and
 * adapts to the newest of them. Equality, hashing and ordering all use only the version, so two
 * nodes with the same version are equal even if their slices differ. Nodes sort by ascending
 * version.
 */
package com.lorrotor.yim.ui.base.internal.views.template.slicetree;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.Version;

/**
 * A tree node container. It contains all slices with the same version.
 */
public class SliceTreeParent implements IAdaptable, Comparable<SliceTreeParent> {
    
    /**
     * Hashes only the version, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((grouping == null) ? 0 : grouping.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SliceTreeParent other = (SliceTreeParent) obj;
        if (grouping == null) {
            if (other.grouping != null)
                return false;
        } else if (!grouping.equals(other.grouping))
            return false;
        return true;
    }

    /**
     * Slices are kept in insertion order; add appends duplicates without checking.
     */
    private List<ISlice> slices = new ArrayList<>();
    private final Version grouping;
    
    public SliceTreeParent(Version grouping) {
        this.grouping = grouping;
    }

    public void add(ISlice each) {
        this.slices.add(each);
    }
    
    /**
     * @return the version this parent groups its slices by.
     */
    public Version getVersion() {
        return grouping;
    }
    
    public Collection<ISlice> getChildren() {
        // Returns a copy, so callers cannot change this node's slices through it.
        return new ArrayList<ISlice>(slices);
    }
    
    @Override
    public String toString() {
        return getVersion().toString();
    }
    
    public ISlice getLatestSlice() {
        // Which slice counts as latest is decided by Place after all of this node's slices are
        // added to it.
        Place place = new Place();
        place.addAll(slices);
        return place.getLatestSlice();
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object getAdapter(Class adapter) {
        if (adapter == ISlice.class)
            return getLatestSlice();
        return null;
    }

    @Override
    public int compareTo(SliceTreeParent that) {
        // Sorts nodes by ascending version, so 1.0.0 sorts before 1.2.0.
        return grouping.compareTo(that.grouping);
    }
}
