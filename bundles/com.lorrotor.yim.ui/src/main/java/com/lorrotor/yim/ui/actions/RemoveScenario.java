/*
 * Deletes the user-defined scenarios in the current selection. It works both as a JFace action fed
 * by a selection provider and as a view action delegate. Each selection callback stores the
 * selection and checks enablement again, so the action is enabled only when every selected object
 * is a scenario that is not built in.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RemoveScenario extends UIAction implements ISelectionChangedListener, IViewActionDelegate {
	private ISelection selection;

	public RemoveScenario(){
		super();
		// No selection has arrived yet, so this evaluates to false and the action starts disabled.
		setEnabled(containsOnlyUserdefined());
		setImageDescriptor(
				UIImages.getImageDescriptor("REMOVE")); 
		setText(UITexts.removeScenario_text);
		setToolTipText(UITexts.removeScenario_tooltip);
	}
	
	@Override
	public void run() {
		if(isSelectionOk()){
			IStructuredSelection ssel = (IStructuredSelection)selection;
			Iterator it = ssel.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof IScenario){
					IScenario delinquent = (IScenario)obj;
					// Built-in scenarios are skipped even if run is called while the selection
					// holds some.
					if(!delinquent.isBuiltIn()){
						ScenarioManager.getInstance().removeUserDefined(delinquent);
					}
				}
			}
		}
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		selection = event.getSelection();
		setEnabled(containsOnlyUserdefined());
	}
	
	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// Enables the delegate's proxy action passed in, not this instance.
		action.setEnabled(containsOnlyUserdefined());		
	}
	
	/**
	 * Returns false for a missing, empty or non-structured selection, and otherwise true only if
	 * every element is an IScenario that is not built in. Example: one user scenario plus one
	 * built-in scenario gives false.
	 */
	private boolean containsOnlyUserdefined(){
		boolean result = true;
		if(isSelectionOk()){
			IStructuredSelection ssel = (IStructuredSelection)selection;
			Iterator it = ssel.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof IScenario){
					result &= (obj instanceof IScenario ? !((IScenario)obj).isBuiltIn() : false);
				}
				else{
					result &= false;
				}
			}
		} 
		else{
			result = false;
		}
			
		return result;
	}
	
	private boolean isSelectionOk(){
		return (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection);
	}
}
