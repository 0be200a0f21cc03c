/*
 * Parses XML streams into DOM documents and escapes text so it can be written into XML.
 */
package com.lorrotor.yan.core.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * DOM helpers.
 */
public class XMLUtil {

	public static Document read(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		// A new factory with default settings is made on each call.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * @return the text with the characters that XML reserves written as entities
	 */
	public static String escape(String text) {
		// Null passes through as null rather than failing.
		if (text == null) return null;
		// The input length is only a starting size; each entity grows the output, e.g. "a<b"
		// becomes "a&lt;b", six characters.
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				result.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				result.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				result.append("&gt;"); //$NON-NLS-1$
				break;
			// Both quote characters are escaped, so the result fits inside an attribute in either
			// kind of quotes.
			case '"':
				result.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				result.append("&apos;"); //$NON-NLS-1$
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
