package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IScenario;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.update.core.IFeatureReference;

/**
 * This abstract class serves as base class for actions which depend
 * only on a structured selection in a viewer. The selection type
 * can look for is one of the types <code>IFeatureReference</code> or
 * <code>IScenario</code>.
 */
abstract class StructuredSelectionAction extends Action
{
	private final ISelectionProvider provider;
	
	/**
	 * The text serves as both label and tooltip. A null provider is rejected here rather than at
	 * the first selection lookup.
	 */
	StructuredSelectionAction(final String text, final ISelectionProvider provider)
	{
		super(text);
		setToolTipText(text);
		if (provider == null)
			throw new IllegalArgumentException();
		this.provider = provider;
	}
	
	/**
	 * Returns the IFeatureReference elements in selection order and skips all other elements; an
	 * empty selection yields an empty list.
	 */
	protected final List getSelectedFeatureReferences()
	{
		final List featureRefs = new ArrayList();
		final Iterator iter = getSelection().iterator();
		while (iter.hasNext())
		{
			final Object obj = iter.next();
			if (obj instanceof IFeatureReference)
			{
				featureRefs.add(obj);
			}
		}
		
		return featureRefs;
	}
	
	/**
	 * Returns the IScenario elements in selection order and skips all other elements.
	 */
	protected final List getSelectedScenarios()
	{
		final List scenarios = new ArrayList();
		final Iterator iter = getSelection().iterator();
		while (iter.hasNext())
		{
			final Object obj = iter.next();
			if (obj instanceof IScenario)
			{
				scenarios.add(obj);
			}
		}
		return scenarios;
	}
	
	/**
	 * Liefert die aktuelle Selektion des <code>ISelectionProviders</code>;
	 * diese wird in das Format <code>IStructuredSelection</code> umgewandelt.
	 */
	protected IStructuredSelection getSelection()
	{
		// This throws ClassCastException if the provider returns a selection that is not
		// structured.
		return (IStructuredSelection) this.provider.getSelection();
	}
}
