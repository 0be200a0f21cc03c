/*
 * Contract for anything a Disposables collection releases when its dispose method runs.
 */
package com.lorrotor.uilib.dispose;

public interface IDisposable {

	
	public void dispose();
}
