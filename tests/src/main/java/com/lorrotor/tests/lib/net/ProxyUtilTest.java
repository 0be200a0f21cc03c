/*
 * Checks ProxyUtil.applyProxySettings against the OSGi proxy service. Each test calls it and then
 * reads the service back to check the host, the port and the global enabled flag. Before each test
 * the service is looked up from this bundle's context and every proxy entry is disabled, so each
 * test starts with no host set. This reset matters because a second call leaves a host that is
 * already set in place.
 */
package com.lorrotor.tests.lib.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.lorrotor.lib.net.ProxyUtil;

/**
 * ProxyUtil writes proxy settings into the platform's proxy service.
 */
class ProxyUtilTest {

	private IProxyService service;

	@BeforeEach
	void clearProxies() throws CoreException {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		// The field is set here, in the first step of every test, so the tests and restore can use
		// it.
		service = context.getService(context.getServiceReference(IProxyService.class));
		IProxyData[] proxies = service.getProxyData();
		for (IProxyData data : proxies) {
			data.disable();
		}
		// The disabled entries are handed back through setProxyData so that the service holds them
		// without a host.
		service.setProxyData(proxies);
	}

	@AfterEach
	void restore() throws CoreException {
		clearProxies();
		// Clearing the entries does not touch the service-wide switch, and a successful apply
		// turns that switch on, so it is turned off here.
		service.setProxiesEnabled(false);
	}

	@Test
	void appliesHostAndPortWhenNoneIsSet() throws CoreException {
		// The port string is parsed, so "3128" becomes 3128, and only the named type is written.
		assertTrue(new ProxyUtil().applyProxySettings(IProxyData.HTTP_PROXY_TYPE, "proxy.example.org", "3128"));
		IProxyData http = service.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		assertEquals("proxy.example.org", http.getHost());
		assertEquals(3128, http.getPort());
		assertTrue(service.isProxiesEnabled());
		assertNull(service.getProxyData(IProxyData.HTTPS_PROXY_TYPE).getHost());
	}

	@Test
	void keepsAProxyThatIsAlreadySet() throws CoreException {
		new ProxyUtil().applyProxySettings(IProxyData.HTTPS_PROXY_TYPE, "first.example.org", "8443");
		// A second call for a type that already has a host returns false and keeps the first host.
		assertFalse(new ProxyUtil().applyProxySettings(IProxyData.HTTPS_PROXY_TYPE, "second.example.org", "1"));
		assertEquals("first.example.org", service.getProxyData(IProxyData.HTTPS_PROXY_TYPE).getHost());
	}

	@Test
	void ignoresOtherTypesAndEmptyHosts() throws CoreException {
		assertFalse(new ProxyUtil().applyProxySettings(IProxyData.SOCKS_PROXY_TYPE, "socks.example.org", "1080"));
		// A host of only spaces counts as empty and is refused.
		assertFalse(new ProxyUtil().applyProxySettings(IProxyData.HTTP_PROXY_TYPE, "  ", "3128"));
		assertNull(service.getProxyData(IProxyData.SOCKS_PROXY_TYPE).getHost());
		assertNull(service.getProxyData(IProxyData.HTTP_PROXY_TYPE).getHost());
	}

	@Test
	void aBadPortKeepsTheHostAndLeavesThePortUnset() throws CoreException {
		// A port that does not parse, such as "80a", still stores the host and returns true, and
		// the port stays -1.
		assertTrue(new ProxyUtil().applyProxySettings(IProxyData.HTTP_PROXY_TYPE, "proxy.example.org", "80a"));
		IProxyData http = service.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		assertEquals("proxy.example.org", http.getHost());
		assertEquals(-1, http.getPort());
	}
}
