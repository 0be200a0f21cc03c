package com.lorrotor.yim.ui.rcp.internal.views.welcome;

/**
 * An interface that defines an entry in the welcome view.
 * 
 */
public interface IWelcomeEntry {
	/**
	 * When this returns true, the start page shows a "new" icon to the left of the link.
	 */
	boolean isNew();

	String getLinkText();

	String getLinkTooltip();

	void execute();
}
