/*
 * Holds a named, flat list of profiles: it never has a parent or child groups, and its ID and
 * description are the same for every instance. ProfileUtil reuses Group objects across regroupings
 * and calls clear before adding profiles again, so a group's contents can change while the object
 * stays the same. Profiles keep their insertion order, and adding the same profile twice keeps
 * both entries.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.UITexts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;

public class Group extends PlatformObject implements IGroup {
    private final String name;
    private final List<ILorrotorProfile> profiles = new ArrayList<ILorrotorProfile>();

    /**
     * Create a Group with the specified name.
     *
     * @throws NullPointerException
     *             if <code>groupName</code> is <code>null</code>
     * @throws IllegalArgumentException
     *             if <code>groupName</code> is empty
     */
    public Group(String groupName) {
        if (groupName == null) {
            throw new NullPointerException("groupName");
        }
        // A name of only spaces, such as "  ", is rejected, but an accepted name is stored as
        // given, without trimming.
        if (groupName.trim().length() == 0) {
            throw new IllegalArgumentException("empty groupName");
        }
        this.name = groupName;
    }

    public void addProfile(ILorrotorProfile profile) {
        if (profile == null) {
            throw new NullPointerException("profile");
        }
        this.profiles.add(profile);
    }

    /**
     * Remove all profiles from this group.
     */
    void clear() {
        profiles.clear();
    }

    @Override
    public String getDescription() {
        return UITexts.infoView_noDescription;
    }

    @Override
    public IGroup[] getGroups() {
        return new IGroup[0];
    }

    @Override
    public String getId() {
        return "group";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IGroup getParent() {
        return null;
    }

    @Override
    public ILorrotorProfile[] getProfiles() {
        // Each call returns a new array, so callers cannot change the group's list through it.
        return profiles.toArray(new ILorrotorProfile[profiles.size()]);
    }

}
