/*
 * Feeds a tree viewer from a SliceGrouping, shaped by the current update strategy, which is
 * CRITICAL until setStrategy is called. The input kept by inputChanged is what getParent searches
 * for a slice's container.
 */
package com.lorrotor.yim.ui.base.internal.views.template.slicetree;

public class SlicesAsTreeContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider
{
	private com.lorrotor.model.LorrotorProfile.UpdateStrategy strategy = com.lorrotor.model.LorrotorProfile.UpdateStrategy.CRITICAL;
	private SliceGrouping input;

	@Override
	public void dispose()
	{
	}

	@Override
	public void inputChanged(org.eclipse.jface.viewers.Viewer viewer, Object oldInput, Object newInput)
	{
		input = (SliceGrouping) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement)
	{
		SliceGrouping element = (SliceGrouping) inputElement;

		// ALL and MAJOR show a single root proxy; any other strategy lists the groupings the input
		// returns for that strategy.
		if (strategy.equals(com.lorrotor.model.LorrotorProfile.UpdateStrategy.ALL) || strategy.equals(com.lorrotor.model.LorrotorProfile.UpdateStrategy.MAJOR))
			return new Object[]{element.getRootNodeProxy(element)};
		else
			return element.getGrouping(strategy);
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		SliceGrouping element = (SliceGrouping) parentElement;

		if (element.hasLeafNodes())
			return element.getLeafNodes();
		else
			return element.getChildren().toArray(new SliceGrouping[element.getChildren().size()]);
	}

	@Override
	public Object getParent(Object element)
	{
		if (element instanceof com.lorrotor.model.ISlice)
			return input.findContainer(org.osgi.framework.Version.parseVersion(((com.lorrotor.model.ISlice)element).getSliceID().getID()), com.lorrotor.model.LorrotorProfile.UpdateStrategy.STICKY);

		return ((SliceGrouping)element).getParent();
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Only under STICKY do groupings report children, so under other strategies the viewer
		// shows the top-level elements without expanding them.
		if (strategy.equals(com.lorrotor.model.LorrotorProfile.UpdateStrategy.STICKY) && element instanceof SliceGrouping)
			return true;
		else
			return false;
	}

	public void setStrategy(com.lorrotor.model.LorrotorProfile.UpdateStrategy updateStrategy)
	{
		// Takes effect on the viewer's next query, for example after a refresh.
		strategy = updateStrategy;
	}
}
