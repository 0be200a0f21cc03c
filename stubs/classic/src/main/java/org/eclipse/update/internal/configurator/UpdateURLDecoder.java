/*
 * Stand-in, part of the classic target Eclipse (stubs/classic): the URL decoder of Eclipse 3.x's
 * org.eclipse.update.configurator, with which the Update Manager's standalone "install" and
 * "search" commands (org.eclipse.update.core 3.2.800) decode their -from site; today's
 * configurator no longer has it. TargetEclipse.java puts it into a fragment of
 * org.eclipse.update.configurator.
 */
package org.eclipse.update.internal.configurator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the %-escapes of a URL; unlike {@link URLDecoder}, a '+' stays a '+'.
 */
public class UpdateURLDecoder {

	/**
	 * Decodes the string.
	 *
	 * @param s the encoded string
	 * @param enc the name of the character encoding of the escaped bytes
	 * @return the decoded string
	 * @throws UnsupportedEncodingException if the encoding is not supported
	 */
	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		return URLDecoder.decode(s.replace("+", "%2B"), enc); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
