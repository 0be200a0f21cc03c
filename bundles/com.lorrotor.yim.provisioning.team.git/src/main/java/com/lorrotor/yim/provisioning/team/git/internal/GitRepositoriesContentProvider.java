/*
 * Feeds a JFace tree viewer with repositories as top-level nodes and each repository's workspace
 * projects as their children. The repositories come from the page passed as the viewer input, so
 * inputChanged must run before getElements reads the still-null page field.
 */
package com.lorrotor.yim.provisioning.team.git.internal;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class GitRepositoriesContentProvider implements ITreeContentProvider{

	GitCustomizerPage gitCustomizerPage = null; 

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer input must be a GitCustomizerPage, or this cast throws.
		gitCustomizerPage = (GitCustomizerPage) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return gitCustomizerPage.getRepositories();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof GitRepository) 
		{
			return ((GitRepository)parentElement).getProjects().toArray();
		}
		// Projects and any other element are leaves.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		// Parents are not tracked, so the viewer cannot walk up from a project to its repository.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof GitRepository) 
		{
			return !((GitRepository)element).getProjects().isEmpty();
		}
		return false;
	}
}
