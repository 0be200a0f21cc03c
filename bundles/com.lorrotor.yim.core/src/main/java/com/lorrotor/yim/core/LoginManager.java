package com.lorrotor.yim.core;

/**
 * Manages plugins that can prompt users for login 
 * 
 *
 */
public class LoginManager {
    
    /** The currently bound login component */
    private static ILoginUserService loginUserService;
    
    /**
     * Get the service that allows prompting for user credentials
     * @return a component that can prompt users for a login
     */
    public static ILoginUserService getLoginUserService(){
        return loginUserService;
    }
    
    /**
     * Stores into a static field, so the last bind wins for every instance.
     */
    public void bindLoginComponent(final ILoginUserService value){
        loginUserService = value;
    }
    
    /**
     * Clears the binding regardless of which component is passed in.
     */
    public void unbindLoginComponent(final ILoginUserService value){
        loginUserService = null;
    }

}
