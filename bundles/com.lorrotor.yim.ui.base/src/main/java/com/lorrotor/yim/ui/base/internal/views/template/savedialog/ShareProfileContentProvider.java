/*
 * Groups the user's profiles for a JFace tree viewer: folder names are the root elements, and
 * their profiles are the children. The profile list is fetched once in the constructor; when
 * showProfiles is false the folders still appear, but with no children.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ShareProfileContentProvider implements ITreeContentProvider {
	
	/**
	 * Keys are folder names; as a HashMap it leaves the order of root elements unspecified.
	 */
	private Map<String, List<ILorrotorProfile>> profileTree = new HashMap<String, List<ILorrotorProfile>>();
	private final boolean showProfiles;

	public ShareProfileContentProvider(IMonsoon monsoon, boolean showProfiles, ITeam team) {
	    
		this.showProfiles = showProfiles;
		// Loaded once here; inputChanged does nothing, so the tree never reloads.
		initializeProfileTree(monsoon.getMyProfiles(team));
	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputElement) {
		return profileTree.keySet().toArray();
	}
	
	/**
	 * Profiles with an empty folder go under "uncategorized". For example, folders "a", "a" and ""
	 * give roots "a" and "uncategorized". A list is made for each folder even when profiles are
	 * not added.
	 */
	private void initializeProfileTree(List<ILorrotorProfile> myProfiles) {
		for (ILorrotorProfile profile : myProfiles) {
			
			String folder = profile.getFolder();
			if (folder.isEmpty()) {
				folder = "uncategorized";
			}
			
			List<ILorrotorProfile> list = profileTree.get(folder);
			if (list == null) {
				list = new ArrayList<ILorrotorProfile>();
				profileTree.put(folder, list);
			}
			if (showProfiles) {
			    list.add(profile);
			}
		}
	}

	/**
	 * Profiles are leaves, so any element that is not a folder name gets null.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof String) {
			return profileTree.get(parentElement).toArray();
		}
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof String) {
			// A folder whose list is empty, always the case when showProfiles is false, reports no
			// children.
			if (profileTree.get(element).size() > 0) {
				return true;
			}
			return false;
		}
		return false;
	}

}
