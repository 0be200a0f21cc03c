/*
 * Supplies a tree viewer with scenarios as roots, taken from the scenario manager whatever the
 * viewer input, and with each scenario's resolved feature references as its children. Feature ids
 * that resolve to null are dropped, so a scenario may show fewer children than the ids it lists.
 * hasChildren recomputes the children on every call.
 */
package com.lorrotor.yim.ui.components.scenario;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Content provider for Scenarios
 */
class ScenarioCP implements ITreeContentProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input element is ignored; the roots come from the scenario manager.
		return ScenarioManager.getInstance().getAll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Non-scenario elements, such as feature references, get this empty array and so are
		// leaves.
		Object[] result = {};
		if (parentElement instanceof IScenario) {
			List list = new ArrayList();
			IScenario scenario = (IScenario) parentElement;
			String[] featureIds = scenario.getFeatures();
			for (int i = 0; i < featureIds.length; i++) {
				// With three ids where the second resolves to null, the result holds two
				// references.
				Object elem = ModelUtil.getFeatureRefFromMedium(featureIds[i]);
				if (elem != null) {
					list.add(elem);
				}
			}
			result = list.toArray();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// A null parent means the viewer cannot trace a feature reference back to its scenario.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Builds the whole child list only to test its size, so a scenario whose ids all fail to
		// resolve shows no expand arrow.
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 * java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}
}
