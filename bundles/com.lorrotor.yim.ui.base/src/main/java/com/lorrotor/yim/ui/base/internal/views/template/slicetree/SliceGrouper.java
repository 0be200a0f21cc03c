/*
 * Groups slices into SliceTreeParent nodes keyed by the OSGi Version parsed from each slice ID's
 * mandatory part. Groups appear in the order their first slice is met, and slices keep their input
 * order within each group.
 */
package com.lorrotor.yim.ui.base.internal.views.template.slicetree;

import com.lorrotor.model.ISlice;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.osgi.framework.Version;

public class SliceGrouper {

    private final Collection<? extends ISlice> slices;

    public SliceGrouper(Collection<? extends ISlice> slices) {
        this.slices = slices;
    }

    public Collection<SliceTreeParent> group() {
        // A LinkedHashMap keeps groups in first-seen order. The returned values collection is a
        // view backed by this map.
        Map<Version, SliceTreeParent> result = new LinkedHashMap<>();
        for (ISlice each : slices) {
            Version grouping = computeGrouping(each);
            if (!result.containsKey(grouping)) {
                result.put(grouping, new SliceTreeParent(grouping));
            }
            result.get(grouping).add(each);
        }
        return result.values();
    }

    private Version computeGrouping(ISlice each) {
        // Version parsing treats "1.2" and "1.2.0" as equal, so both land in one group. A string
        // that is not a valid version makes the constructor throw IllegalArgumentException.
        return new Version(each.getSliceID().getMandatoryPart());
    }
}
