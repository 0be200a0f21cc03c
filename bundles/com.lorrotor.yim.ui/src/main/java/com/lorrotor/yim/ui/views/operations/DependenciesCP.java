package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.internal.util.DependencyGraph;
import com.lorrotor.yim.core.internal.util.IDependencyGraphInfo;
import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.DependencyFinderUtil;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.core.IFeatureReference;

/**
 * Internal content provider class for the dependency tree.
 */
public class DependenciesCP implements ITreeContentProvider {
	private DependencyGraph depGraph;
	private IScheduleListener listener;
	private Viewer viewer;
	private IDependencyGraphInfo info;

	/**
	 * Creates a new DependenciesCP and registers a schedule listener.
	 */
	DependenciesCP() {
		// createInfo must run before reloadDependencyGraph, because the graph is built with the
		// info object and would otherwise receive null.
		createInfo();
		reloadDependencyGraph();
		listener = new IScheduleListener() {
			public void scheduleChanged() {
				reloadDependencyGraph();
				refreshViewer();
			}
		};
		// The manager now holds a reference to this provider. unregisterListeners must be called
		// when the view goes away, or every later schedule change keeps rebuilding this graph.
		OperationManager.getInstance().addScheduleListener(listener);
	}
	
	/**
	 * Removes the schedule listener registered during creation.
	 */
	void unregisterListeners() {
		OperationManager.getInstance().removeScheduleListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object element) {
		// Children are the objects the current graph reports as dependents of the element.
		return depGraph.getDependents(element);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		Object result = null;
		Object[] parents = depGraph.getDependencies(element);
		// A parent is returned only when exactly one candidate exists. With zero or several
		// candidates the result is null.
		if (parents.length == 1) {
			result = parents[0];
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		return depGraph.getRoots();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, 
	 * java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}

	/**
	 * Update the viewer. Method will be called by schedule listener.
	 */
	private void refreshViewer() {
		if (viewer != null) {
			// The refresh is posted to the UI thread, so the viewer is only touched from the
			// display thread, whichever thread reported the schedule change.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The control may be disposed between posting and running, so the check is
					// repeated here.
					if (viewer != null && !viewer.getControl().isDisposed()) {
						viewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * Creates a new info object that is used for lazily loading the dependencies of a single
	 * Object.
	 */
	private void createInfo() {
		info = new IDependencyGraphInfo() {
			public Object[] getDependenciesFor(Object element) throws CoreException {
				// Anything that is not a feature reference gets an empty array and therefore has
				// no dependencies in the graph.
				Object[] result = new Object[0];
				if (element instanceof IFeatureReference) {
					IFeatureReference ref = (IFeatureReference) element;
					Object[] wrapped = { ref };
					Set deps = DependencyFinderUtil.findFirstLevelDependencies(wrapped);
					result = deps.toArray();
				}
				return result;
			}

		};
	}

	/**
	 * Reloads the internal dependency graph. This method may be computational expensive and should
	 * therefore only be called if the schedule has been changed.
	 */
	private void reloadDependencyGraph() {
		// The graph is rebuilt from scratch and swapped in as a whole, so readers see either the
		// old graph or the new one.
		Object[] elements = OperationManager.getInstance().getScheduledObjects();
		depGraph = new DependencyGraph(elements, info);
	}


}
