/*
 * Callback for LoginUI: tryLogin checks credentials, and showApplication follows a successful
 * login.
 */
package com.lorrotor.uilib.login;

import org.eclipse.core.runtime.IStatus;

public interface ILoginUIListener {
	
	public IStatus tryLogin(String userId, String password);
	
	public void showApplication();
}
