/*
 * Decides whether the info view offers a subscription purchase link: only in the end-user UI, for
 * a feature reference selection, when SubscriptionManager reports isContainedOnly and YFES use is
 * enabled.
 */
package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.update.core.IFeatureReference;

/**
 * Helper class for the InfoView.
 * 
 */
public class InfoViewUtil {

	public static boolean showBuySubscriptionLink(final Object selection) {
		
		boolean result = false;
		
		if (YIMUI.isEndUserUI() 
				&& SubscriptionManager.getInstance().isContainedOnly()
				&& selection instanceof IFeatureReference
				&& OperationManager.getInstance().isUseYFES()) {
			result = true;
		}
		return result;
	}
}
