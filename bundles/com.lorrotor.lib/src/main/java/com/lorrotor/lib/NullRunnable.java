package com.lorrotor.lib;

/**
 * This class implements a runnable which does nothing!
 * 
 *
 */
public class NullRunnable implements Runnable {

	@Override
	public void run() {
	}
}
