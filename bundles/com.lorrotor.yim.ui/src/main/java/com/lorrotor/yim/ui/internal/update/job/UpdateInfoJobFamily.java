/*
 * Singleton token that identifies the update-info job family for belongsTo checks.
 */
package com.lorrotor.yim.ui.internal.update.job;

public class UpdateInfoJobFamily {

	public static final UpdateInfoJobFamily INSTANCE = new UpdateInfoJobFamily();
	
	private UpdateInfoJobFamily() {
		super();
	}
}
