package com.lorrotor.yim.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PlatformEnvironmentUtil {

	private PlatformEnvironmentUtil() {
		// should not be instantiated
	}

	/**
	 * @param os to be part of the environment filter
	 * @param ws to be part of the environment filter
	 * @param arch to be part of the environment filter
	 * @return the environment filter for the current platform
	 */
	public static String createEnvironmentFilter(String os, String ws, String arch) {
		// os="win32,linux", ws=null, arch="x86" gives "(& (| (osgi.os=win32) (osgi.os=linux) )
		// (osgi.arch=x86) )". With all three null or blank the result is "". Values are inserted
		// without escaping.
		StringBuilder resultBuilder = new StringBuilder();
		StringBuilder conditionsBuilder = new StringBuilder();

		// an empty filter is used when no os/ws/arch is set, so empty properties are filtered here
		conditionsBuilder.append(createFilterCondition("osgi.os", os));
		conditionsBuilder.append(createFilterCondition("osgi.ws", ws));
		conditionsBuilder.append(createFilterCondition("osgi.arch", arch));
		
		String conditions = conditionsBuilder.toString().trim();
		// Even a single condition is wrapped in "(& ... )".
		if (conditions.length()>0) {
			resultBuilder.append("(& ").append(conditions).append(" )");
		}

		String result = resultBuilder.toString();
		return result;
	}

	/**
	 * @param currents
	 * @param candidates
	 * @return true if each of the candidates equals one of the currents
	 */
	public static boolean isEqualEnvironment(IPlatformEnvironment[] currents, IPlatformEnvironment[] candidates) {
		// Every candidate needs some equal current. An empty candidate array gives true; empty
		// currents with any candidate give false.
		boolean result = true;
		for (IPlatformEnvironment candidate : candidates) {
			boolean foundInCurrent = false;
			for (int i = 0; !foundInCurrent && i < currents.length; i++) {
				IPlatformEnvironment current = currents[i];
				foundInCurrent = isEqualEnvironment(current, candidate);
			}
			result &= foundInCurrent;
		}
		
		return result;
	}
	
	/**
	 * @param current
	 * @param candidate
	 * @return true if current equals the indicated candidate in os, ws and arch
	 */
	public static boolean isEqualEnvironment(IPlatformEnvironment current, IPlatformEnvironment candidate) {
		// Null and blank count as equal. Comparison is case-sensitive, unlike isMatching.
		boolean result = isEqual(current.getOS(), candidate.getOS()) && isEqual(current.getWS(), candidate.getWS()) && isEqual(current.getOSArch(), candidate.getOSArch());
		return result;
	}

	/**
	 * @param env
	 * @param candidate has to be valid on the indicated platform
	 * @return true if candidate is valid on the indicated platform
	 */
	public static boolean isValidEnvironment(IPlatformEnvironment env, IPlatformEnvironment candidate) {
		// NL is ignored. A blank candidate field matches any env value. An env field of null
		// fails, while "*" or "" matches anything.
		if (null==env)
			return false;
		// don't care about NL
		String os = candidate.getOS();
		if (notEmpty(os) && !isMatching(env.getOS(), os))
			return false;

		String ws = candidate.getWS();
		if (notEmpty(ws) && !isMatching(env.getWS(), ws))
			return false;

		String arch = candidate.getOSArch();
		if (notEmpty(arch) && !isMatching(env.getOSArch(), arch))
			return false;

		return true;
	}
	
	/**
	 * @param name
	 * @param os
	 * @param ws
	 * @param arch
	 * @return the new IPlatformEnvironment
	 */
	public static IPlatformEnvironment createPlatformEnvironment(final String name, final String os, final String ws, final String arch) {
		// NL is always "" for environments built here.
		IPlatformEnvironment result = new IPlatformEnvironment() {
			public String getWS() {
				return ws;
			}
			public String getOS() {
				return os;
			}
			public String getNL() {
				return "";
			}
			public String getOSArch() {
				return arch;
			}
			public String getName() {
				return name;
			}
		};
		return result;
	}

	private static boolean isEqual(String current, String candidate) {
		boolean result = false;
		if (notEmpty(current) && notEmpty(candidate) && current.equals(candidate)) {
			result = true;
		} else if (!notEmpty(current) && !notEmpty(candidate)) {
			result = true;
		}
		return result;
	}

	private static boolean notEmpty(String str) {
		if (null!=str && str.trim().length() > 0)
			return true;
		return false;
	}

	/**
	 * @param key of the filter
	 * @param candidate to be part of the filter
	 * @return the grouped filter condition
	 */
	public static String createFilterCondition(String key, String candidate) {
		// null gives "". A single value needs no "(| ... )" group: key "k", value "a" gives "(k=a)
		// ". The trailing space separates conditions when they are concatenated.
		StringBuilder resultBuilder = new StringBuilder();
		if (candidate == null) {
			return resultBuilder.toString();
		}
		String[] values = split(candidate);
		if (values.length > 1) {
			resultBuilder.append("(| ");
		}
		for (String value : values) {
			resultBuilder.append("(" + key + "=" + value + ") ");
		}
		if (values.length > 1) {
			resultBuilder.append(") ");
		}
		return resultBuilder.toString();
	}

	/**
	 * @param value
	 * @return the split value
	 */
	private static String[] split(String value) {
		List<String> resultList = new ArrayList<String>();
		// Tokens are trimmed and blank ones dropped: " x, ,y" gives ["x", "y"].
		StringTokenizer tokenizer = new StringTokenizer(value, ",", false);
		while (tokenizer.hasMoreElements()) {
			String token = (String) tokenizer.nextElement();
			if (token != null && !"".equals(token.trim())) {
				resultList.add(token.trim());
			}
		}
		return resultList.toArray(new String[resultList.size()]);
	}

	/**
	 * @param candidateValues
	 * @param siteValues
	 * @return true if candidate equals one of the site values
	 */
	private static boolean isMatching(String candidateValues, String siteValues) {
		// The first argument is the environment's value (see isValidEnvironment). Only it gets the
		// "*" and "" wildcards. Tokens are compared ignoring case but untrimmed, so "linux, win32"
		// has the token " win32", which does not match "win32".
		if (candidateValues == null)
			return false;
		if ("*".equals(candidateValues))
			return true;
		if ("".equals(candidateValues))
			return true;
		StringTokenizer siteTokens = new StringTokenizer(siteValues, ",");
		while (siteTokens.hasMoreTokens()) {
			StringTokenizer candidateTokens = new StringTokenizer(candidateValues, ",");
			String siteValue = siteTokens.nextToken();
			while (candidateTokens.hasMoreTokens()) {
				String candidateToken = candidateTokens.nextToken();
				if (siteValue.equalsIgnoreCase(candidateToken)) {
					return true;
				}
			}
		}
		return false;
	}
}
