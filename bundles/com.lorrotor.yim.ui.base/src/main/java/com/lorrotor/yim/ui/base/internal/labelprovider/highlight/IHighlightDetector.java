package com.lorrotor.yim.ui.base.internal.labelprovider.highlight;

/**
 * Common detector for highlighted content
 *
 */
public interface IHighlightDetector {
	/**
	 * Decides per element whether the label provider should emphasise it.
	 */
	boolean isHighlight(Object element);
}
