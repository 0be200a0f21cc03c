package com.lorrotor.yim.ui.base.internal.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Handles the state composites as a stack for the visibility
 * which one is currenlty active
 * and creates the default composites.
 */
public class StateComposites
{
	private Composite online;
	private Composite offline;
	private Composite loading;
	private StackLayout layout;

	private final Composite parent;

	/**
	 * Takes over the parent's layout. StackLayout shows only topControl, so exactly one of the
	 * three composites is visible, starting with offline.
	 */
	public StateComposites(Composite parent)
	{
		this.parent = parent;
		layout = new StackLayout();
		parent.setLayout(layout);
		offline = new Composite(parent, SWT.NONE);
		offline.setLayout(new FillLayout());
		online = new Composite(parent, SWT.NONE);
		online.setLayout(new FillLayout());
		loading = new Composite(parent, SWT.NONE);
		loading.setLayout(new FillLayout());
		layout.topControl = offline;
	}

	public Composite getTop()
	{
		return (Composite) layout.topControl;
	}

	public void offline()
	{
		setTop(offline);
	}

	public void loading()
	{
		setTop(loading);
	}

	public void online()
	{
		setTop(online);
	}

	/**
	 * @param onTop the composite to show
	 */
	private void setTop(Composite onTop)
	{
		layout.topControl = onTop;
		// A switch has no visible effect until the parent is laid out again. The check avoids
		// laying out a disposed parent.
		if (!parent.isDisposed())
		{
			parent.layout();
		}
	}

}
