package com.lorrotor.lib.net;

import com.lorrotor.lib.StringUtil;
import com.lorrotor.lib.net.internal.Plugin;

import java.net.URI;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ProxyUtil {
  /**
   * Command line HTTP proxy settings are not applied; this always reports success.
   * 
   * @param testUri Not used.
   * @return always true.
   */
  public boolean applyHttpCommandLineProxySettings(URI testUri) throws CoreException {
    return true;
  }

  /**
   * Command line HTTPS proxy settings are not applied; this always reports success.
   */
  public boolean applyHttpsCommandLineProxySettings() throws CoreException {
    return true;
  }

  /**
   * Copies the proxies selected for the URI into JVM-wide http.proxy* system properties, which
   * affect every later HTTP connection in the process. A null URI changes nothing and still
   * returns true.
   */
  private boolean applyHttpSettingsFromURI(URI forURI) {
    if (forURI != null) {
      IProxyService proxyService = getProxyService();
      IProxyData[] datas = proxyService.select(forURI);
      // False only when no proxy matches the URI. Otherwise the result is true, even if no
      // property was set.
      if (0 == datas.length)
        return false;
      // Each entry overwrites the properties of the previous one, so the last entry with a host or
      // nonzero port wins.
      for (IProxyData proxyData : datas) {
        if (proxyData.getHost() != null) {
          System.setProperty("http.proxySet", "true");
          System.setProperty("http.proxyHost", proxyData.getHost());
        }
        if (proxyData.getPort() != 0)
          System.setProperty("http.proxyPort", String.valueOf(proxyData.getPort()));
      }
    }
    return true;
  }

  /**
   * Uses the Eclipse IProxyData API to store a proxy configuration for the given type,
   * provided that neither host nor port is defined for it yet.
   * 
   * @param proxyType IProxyDate.HTTP_PROXY_TYPE or HTTPS_PROXY_TYPE.
   * @param host Hostname of the proxy; nothing is changed if it looks empty.
   * @param portString The port number as a string, may be null. If it cannot be converted to a number
   * the port is left unchanged and the error is logged.
   * @return true if anything has happended, false if nothing is done
   */
  public boolean applyProxySettings(String proxyType, String host, String portString) throws CoreException {
    boolean settingsApplied = false;
    // Any other proxy type returns false without touching the proxy service.
    if(IProxyData.HTTP_PROXY_TYPE.equals(proxyType) || IProxyData.HTTPS_PROXY_TYPE.equals(proxyType)) {
      IProxyService proxyService = getProxyService();
      if (proxyService == null) {
        Status status = new Status(IStatus.ERROR, "com.lorrotor.lib.net", "Failed to acquire proxy service");
        throw new CoreException(status);
      }
      // Get the original IProxyData object
      IProxyData proxyDataList[] = new IProxyData[1];
      proxyDataList[0] = proxyService.getProxyData(proxyType);
      // Change it to do our settings first
      settingsApplied = updateProxyDataPortAndHost(proxyDataList[0], host, portString);
      // Proxies are enabled only when data was changed, so a call that changes nothing leaves the
      // enabled state as it was.
      if (settingsApplied) {
        proxyService.setProxiesEnabled(true);
        proxyService.setProxyData(proxyDataList);
      }
    }
    return settingsApplied;
  }

  /**
   * Updates the IProxyData object with the host and port number params passed to this method.
   * Changes the IProxyData passed to this method only if neither port nor host is defined.
   * 
   * @param httpProxyData IProxyData to be updated. This instance is manipulated!
   * @param host Host name of the proxy.
   * @param portString The port number as string to be converted to int. The string may be null.
   * @return true if something has been changed, false if nothing needs to be done.
   */
  private boolean updateProxyDataPortAndHost(IProxyData httpProxyData, String host, String portString) {
    boolean updated = false;
    String proxyHost = httpProxyData.getHost();
    int proxyPort = httpProxyData.getPort();
    // Do nothing if host or port is already set up.
    if (proxyHost == null && proxyPort == -1) {
      if( !StringUtil.looksEmpty(host)) {
        // Host is required
        httpProxyData.setHost(host);
        if( !StringUtil.looksEmpty(portString)) {
          try {
            httpProxyData.setPort(Integer.parseInt(portString));
          }
          catch(NumberFormatException e) {
            // A bad port such as "80a" is logged only. The host stays set and the method still
            // reports an update.
            Plugin.log(e);
          }
        }
      
        updated = true;
      }
    }
    return updated;
  }

  private IProxyService getProxyService() {
    BundleContext bundleContext = Plugin.getBundleContext();
    ServiceReference reference = bundleContext.getServiceReference(IProxyService.class.getName());
    // A missing service gives null. applyProxySettings turns that into a CoreException.
    if (reference == null)
      return null;
    IProxyService proxyServices = (IProxyService) bundleContext.getService(reference);
    bundleContext.ungetService(reference);
    return proxyServices;
  }

  /**
   * Program arguments for http and https proxy settings.
   */
  public static final String HTTP_HOST_PROGRAM_ARG = "-lorrotor.http.host";
  public static final String HTTPS_HOST_PROGRAM_ARG = "-lorrotor.https.host";
  public static final String HTTP_PORT_PROGRAM_ARG = "-lorrotor.http.port";
  public static final String HTTPS_PORT_PROGRAM_ARG = "-lorrotor.https.port";

}
