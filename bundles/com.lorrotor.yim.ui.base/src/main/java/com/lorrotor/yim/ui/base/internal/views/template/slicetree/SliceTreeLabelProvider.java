/*
 * Maps slice groupings to a folder icon and a label built from their version, and slices to a
 * slice icon and their ID; anything else falls back to the default LabelProvider behaviour.
 */
package com.lorrotor.yim.ui.base.internal.views.template.slicetree;

/**
 * The standard label provider to map slices and slice groupings to corresponding icons and texts.
 */
public class SliceTreeLabelProvider extends org.eclipse.jface.viewers.LabelProvider implements org.eclipse.jface.viewers.IBaseLabelProvider
{
	@Override
	public org.eclipse.swt.graphics.Image getImage(Object element)
	{
		org.eclipse.swt.graphics.Image result = null;

		if (element instanceof SliceGrouping)
			result = com.lorrotor.yim.ui.base.UIImages.getImage("OBJ_SLICEFOLDER");

		else if (element instanceof com.lorrotor.model.ISlice)
			result = com.lorrotor.yim.ui.base.UIImages.getImage("OBJ_SLICE");

		else
			result = super.getImage(element);

		return result;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof SliceGrouping)
		{
			SliceGrouping treeParent = (SliceGrouping) element;
			// A grouping's label is its version's text with "Eclipse " in front.
			return "Eclipse " + treeParent.getVersion().toString();
		}

		else if (element instanceof com.lorrotor.model.ISlice)
		{
			com.lorrotor.model.ISlice slice = (com.lorrotor.model.ISlice) element;
			// For example, an UNSTABLE slice whose ID prints as X is shown as "X (experimental)";
			// slices in other stages show the ID alone.
			String result = slice.getSliceID().toString();

			if (slice.getStage() == com.lorrotor.model.ISlice.Stage.UNSTABLE)
				result += " (experimental)";

			return result;
		}

		return super.getText(element);
	}
}
