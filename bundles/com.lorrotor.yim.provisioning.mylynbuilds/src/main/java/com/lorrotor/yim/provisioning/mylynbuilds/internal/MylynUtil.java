/*
 * Parses a URL query into decoded name/value properties. A token followed by = is a name, and the
 * next token is its value, or an empty string if there is no next token or it is a delimiter. For
 * example "?a=1&b=&c" gives a=1 and b="", and c is dropped because no = follows it.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;

public class MylynUtil {

	public static Properties parseUrlQuery(String query) {
		StringTokenizer st = new StringTokenizer(query, "?&=", true);
		Properties params=new Properties();
		String previous=null;
		while (st.hasMoreTokens()) {
			String current=st.nextToken();
			if ("?".equals(current) || "&".equals(current))
				continue;
			if ("=".equals(current)) {
				try{
					String name=previous;
					String value=st.hasMoreTokens() ? st.nextToken() : "";
					if ("&".equals(value) || "?".equals(value))
						value="";
					params.setProperty(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (UnsupportedEncodingException uee) {
					// parameter is skipped
				}
			} else 
				previous=current;
		}
		return params;
	}
}
