/*
 * Callback with no arguments, fired when the stored subscription user or encrypted password
 * preference changes.
 */
package com.lorrotor.yim.core.subscription;

public interface ISubscriptionDataChangedListener {

	void subscriptionDataChanged();
}
