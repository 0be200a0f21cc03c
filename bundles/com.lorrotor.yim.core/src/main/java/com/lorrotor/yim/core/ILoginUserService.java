package com.lorrotor.yim.core;

/**
 * This service allows the internals of the lorrotor model to 
 * prompt the user for a new login event.
 * 
 * 
 */
public interface ILoginUserService {
    /**
     * Prompt the user for Lorrotor credentials.
     */
    void promptUserForLogin();
}
