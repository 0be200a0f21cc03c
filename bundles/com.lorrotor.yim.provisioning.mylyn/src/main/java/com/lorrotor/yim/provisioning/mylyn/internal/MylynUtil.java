/*
 * Splits a URL query string into name and value pairs, URL-decoding both sides as UTF-8.
 */
package com.lorrotor.yim.provisioning.mylyn.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;

public class MylynUtil {

	public static Properties parseUrlQuery(String query) {
		// Delimiters come back as tokens, so "?a=1&b=&c" gives a=1 and b empty, because the token
		// after '=' is '&', while c, with no '=', is dropped. Text before '?' is overwritten as
		// previous, so a full URL may be passed; a repeated name keeps its last value.
		final StringTokenizer st = new StringTokenizer(query, "?&=", true);
		final Properties params = new Properties();
		String current;
	    String previous = null;
		while( st.hasMoreTokens() ) {
			current = st.nextToken();
			if("?".equals(current)) { //$NON-NLS-1$
				continue;
			} else if("&".equals(current)) { //$NON-NLS-1$
				continue;
			} else if("=".equals(current)) { //$NON-NLS-1$
				try {
					String value = st.hasMoreTokens() ? st.nextToken() : ""; //$NON-NLS-1$
					if("&".equals(value)) { //$NON-NLS-1$
						value = ""; //$NON-NLS-1$
					}
					params.setProperty(URLDecoder.decode(previous, "UTF-8"), URLDecoder.decode(value, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (UnsupportedEncodingException exc) {
				}
				continue;
			}
			previous = current;
		}
		return params;
	}

}
