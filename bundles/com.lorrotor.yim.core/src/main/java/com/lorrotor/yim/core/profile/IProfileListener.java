package com.lorrotor.yim.core.profile;

/**
 * Told when profiles are created, changed or deleted, or the user logs in or out.
 */
public interface IProfileListener {

	void profilesChanged();
}
