/*
 * Supplies credentials for java.net HTTP authentication from the plugin preferences. When the
 * requesting prompt equals the realm constant, it returns the subscription user and password.
 * Otherwise, if proxy authentication is enabled, it returns the proxy user and password. If
 * neither applies, it returns null. Passwords are stored encrypted and are decrypted through
 * Crypt. NetworkManager installs an instance as the JVM-wide default authenticator.
 */
package com.lorrotor.yim.core.internal.util.comm;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.lib.Crypt;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.core.runtime.Preferences;

/**
 * Supports proxy authentication and Lorrotor Authentication
 *
 */
public final class LorrotorAuthenticator extends Authenticator {
    
    private static final String LORROTOR_REALM = "Lorrotor";
    
    /**
     * Constructor for LorrotorAuthenticator.
     */
    public LorrotorAuthenticator() {
        trace(new StringBuffer("Instantiating ").append(LorrotorAuthenticator.class.getName()).toString());
	}

	/* (non-Javadoc)
	 * @see java.net.Authenticator#getPasswordAuthentication()
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		PasswordAuthentication result= null;
		// For HTTP basic authentication the requesting prompt carries the realm the server or
		// proxy sent, so this comparison tells the two credential sets apart.
		String realm = getRequestingPrompt();
		if (LORROTOR_REALM.equals(realm)) {
			trace("Authenticating for Lorrotor realm");
			String user= readPref("SUBSCRIPTION_USER");
			String subscrPasswdKey= "SUBSCRIPTION_PASSWORD_ENC";
			// The stored value is encrypted; decrypt keeps only the first element Crypt returns,
			// or "" when it returns none.
			String password= decrypt(getPrefs().getString(subscrPasswdKey));
			result= new PasswordAuthentication(user, password.toCharArray());
        } else {
        	// True only when both USE_PROXY and PROXY_AUTHENTICATION are set in the preferences.
        	if (NetworkManager.hasProxyAuthenhentication()) {
        		trace("Authenticating for Non-Lorrotor realm");
				String user = readPref("PROXY_USER");
				String proxyPasswdKey= "PROXY_PASSWORD_ENC";
				String password= decrypt(getPrefs().getString(proxyPasswdKey));
				result= new PasswordAuthentication(user, password.toCharArray());					
            } else {
            	trace("Authenticating: No authentication (null)");
            }
        }
        // A null result gives the JDK no credentials, so the challenge goes unanswered.
        return result;
	}
    
	private static Preferences getPrefs() {
        return YimPlugin.getDefault().getPluginPreferences();
    }

	private static String readPref(String pref) {
		String result = getPrefs().getString(pref);
		if (result == null) {
			result= "";
		}
		return result;
	}

	private static String decrypt(String toDecrypt) {
		String[] decrypt= Crypt.decrypt(toDecrypt);
		return decrypt.length > 0 ? decrypt[0] : "";
	}
	
	/**
	 * Prints only while the "proxyHandling" tracing option is on.
	 */
	private static void trace(String msg) {
		if (YimPlugin.isTracing("proxyHandling")) {
			System.out.println(msg);
		}
	}

}
