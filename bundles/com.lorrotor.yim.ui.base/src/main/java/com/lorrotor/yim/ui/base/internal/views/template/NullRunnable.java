/*
 * Runnable whose run does nothing at all.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

public class NullRunnable implements Runnable {

	public void run() {
	}

}
