package com.lorrotor.yim.core.internal.util.comm;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;

import java.io.IOException;
import java.net.Authenticator;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Version;

/**
 * Set up for communication with Lorrotor server
 * Including proxy settings.
 * This is the single point of truth for information about
 * Lorrotor servers.
 * Update in this class because of renaming or moving
 * of servers or dist folders!
 *
 */
public final class NetworkManager implements IPreferenceNames{
    
    /**
     * JVM system properties read by the java.net HTTP protocol handler, so they affect every HTTP
     * connection in the process.
     */
    private static final String SP_PROXY_HOST 		= "http.proxyHost";
    private static final String SP_PROXY_PORT 		= "http.proxyPort";
    private static final String FALLBACK_LORROTOR_HOST = "update2.vendor.example";
    private static final String LORROTOR_HOST			= "update1.vendor.example";
    private static final String LORROTOR_UPDATE_SITE	= "/dist/";
    private static final String LORROTOR_FEATUREDB 	= "/featuredb/briefing.php";
    private static final String YIM_UPDATE_SITE		= "/yim/";
    private static final String YIM_MI_UPDATE_SITE	= "/yimmi/";
    
    /**
     * Set once by initHost under getServer's lock and not reset anywhere here, so the host choice
     * holds for the rest of the session.
     */
    private static String server; 
    
    /**
     * Clearing uses "" because System.setProperty rejects null. The authenticator is installed
     * only when proxy credentials or subscription info exist; otherwise any previous default is
     * removed.
     */
    public static void updateProxySettings() {
		if (getPrefs().getBoolean("USE_PROXY")) {
			System.setProperty(SP_PROXY_HOST, readPref("PROXY_HOST"));
			System.setProperty(SP_PROXY_PORT, readPref("PROXY_PORT"));			
		} else {
			System.setProperty(SP_PROXY_HOST, "");
			System.setProperty(SP_PROXY_PORT, "");		    
		}		
		if (hasProxyAuthenhentication() || 
			SubscriptionManager.getInstance().hasSubscriptionInfo()) {
			Authenticator.setDefault(new LorrotorAuthenticator());
		} else {
			Authenticator.setDefault(null);
		}
    }
    
    public static boolean usesMilestoneStream() {
    	if (getYIMUpdateURL().indexOf(YIM_MI_UPDATE_SITE) > 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public static boolean hasProxyAuthenhentication() {
        if (getPrefs().getBoolean("USE_PROXY") && getPrefs().getBoolean("PROXY_AUTHENTICATION")) {
        	return true;
		} else {
			return false;
		}
    }

	public static String getYIMUpdateURL() {
		return getYIMUpdateURL(getVersion());
	}
	
	public static String getYIMUpdateURL(Version yimVersion) {
		return new StringBuffer(getServer())
							.append(getYIMUpdateSite(yimVersion))
							.append(MediumReader.getPlatformString())
							.toString();
	}

	/**
	 * With version 1.2.3, the result is server + "/dist/1.2.3/" + platform.
	 */
	public static String getDistUpdateURL() {
		return new StringBuffer(getServer())
						.append(LORROTOR_UPDATE_SITE)
						.append(getVersionString())
						.append("/")
						.append(MediumReader.getPlatformString())
						.toString();			
	}
	
	public static String getDistUpdateURL(String version) {
		return new StringBuffer(getServer())
						.append(LORROTOR_UPDATE_SITE)
						.append(version)
						.append("/")
						.append(MediumReader.getPlatformString())
						.toString();			
	}
	
	public static String getFeatureDocsBaseURL() {
		return getServer() ;
	}

	public static String getFeatureDBURL() {
		
		// The result is server + "/featuredb/briefing.php?platform=" + platform string.
		return new StringBuffer(getServer())
						.append(LORROTOR_FEATUREDB)
						.append("?").append(BriefingQueryParams.PARAM_PLATFORM).append("=").append(MediumReader.getPlatformString())
						.toString();
	}

    public static boolean isServerCommunicationPermitted() {
		Preferences prefs= YimPlugin.getDefault().getPluginPreferences();
		return prefs.getBoolean("NETWORK_COMMUNICATION_PERMITTED");		
	}

	public static void setServerCommunicationPermitted(boolean ok) {
	    // Writes and saves the preferences only when the value actually changes.
	    if (ok != isServerCommunicationPermitted()) {
	        Preferences prefs= YimPlugin.getDefault().getPluginPreferences();
			prefs.setValue("NETWORK_COMMUNICATION_PERMITTED", ok);
			YimPlugin.getDefault().savePluginPreferences();
	    }
	}
	
	private static String readPref(String pref) {
		String result = getPrefs().getString(pref);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	private static Preferences getPrefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}
	
	/**
	 * If the plugin version is unknown, versionStr is null and Version.parseVersion returns the
	 * empty version 0.0.0.
	 */
	private static Version getVersion() {
		PluginVersionIdentifier pvi= KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim.yfes");
		String versionStr = pvi != null ? pvi.toString() : null;
		Version result= Version.parseVersion(versionStr);
		return result;
	}
	
	private static String getVersionString() {
		return getVersion().toString();
	}
	
	/**
	 * Synchronized so that concurrent first callers run initHost, and its network pings, only
	 * once; that first call can block until the pings finish.
	 */
	private static synchronized String getServer() {
		if (server == null) {
			initHost();
		}
		return server;
	}
	
	private static void initHost() {
		// Refreshes the proxy properties and the authenticator from the current preferences before
		// any host is contacted.
		updateProxySettings();	// JIC there have been new values entered.
		String mainServer = LORROTOR_HOST;
		String fallbackServer = FALLBACK_LORROTOR_HOST;
		// A non-empty enterprise server replaces the main host and turns off the fallback attempt.
		if (readPref("ENTERPRISE_LORROTOR_SERVER").length() > 0) {
			mainServer = readPref("ENTERPRISE_LORROTOR_SERVER");
			fallbackServer = null;
		}
		// Returns the main host unless it fails and a fallback is allowed and answers; if both
		// fail, the main host is still used.
		String result = pingHosts(mainServer, fallbackServer);
	    server = new StringBuffer("http://").append(result).toString();
	}

	private static String pingHosts(String mainServer, 
							 String fallbackServer) {
		String result = mainServer;
		// SitePingHelper joins this to the host, so the request targets host + "/dist/site.xml".
		String testPath = "dist/site.xml";
		try {
			SitePingHelper.pingSite(result, testPath);
			trace("Lorrotor server available: " + result, null);
		} catch (IOException ioex) {
			trace("Main Lorrotor server NOT available: " + result, ioex);
			if (fallbackServer != null) {
				trace("Trying fallback server", null);
				try {
					// The fallbackServer argument only decides whether this attempt happens; the
					// host pinged and returned is the fallback constant.
					SitePingHelper.pingSite(FALLBACK_LORROTOR_HOST, testPath);
					result = FALLBACK_LORROTOR_HOST;
				} catch (IOException ioex2) {
					trace("Fallback server not available.", ioex2);		
					trace("No Lorrotor servers available.", null);
				}			
			}
		}
		return result;
	}

	private static void trace(String msg, IOException ex) {
		if (YimPlugin.isTracing("servers")) {
			System.out.println(msg);
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}
    
	private static String getYIMUpdateSite(Version yimVersion) {
		boolean useMiStream = getPrefs().getBoolean("USE_MILESTONE_STREAM");
		// A micro version above 99, for example 3.1.100, selects the milestone site, as does the
		// USE_MILESTONE_STREAM preference.
		boolean haveMiStream = yimVersion.getMicro() > 99;
		return (useMiStream || haveMiStream) ? YIM_MI_UPDATE_SITE : YIM_UPDATE_SITE;
	}
}
