/*
 * Receives a login attempt for a user id, optionally skipping the password request.
 */
package com.lorrotor.yim.ui.base.identity;

public interface TryLoginListener {

    void tryLogin(final String userId, final boolean skipPasswordRequest);
}
