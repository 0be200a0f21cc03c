package com.lorrotor.jdom;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Converts between XML text and JDOM documents and elements.
 */
public class XMLUtil {

	public static Document String2XmlDocument(String xml) throws JDOMException, IOException {
		return new SAXBuilder().build(new StringReader(xml));
	}

	/**
	 * @return the root element of the text, still attached to its document
	 */
	public static Element String2XmlElement(String xml) throws JDOMException, IOException {
		return String2XmlDocument(xml).getRootElement();
	}

	public static String xmlDocument2String(Document document) {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(document);
	}

	public static String xmlDocument2String(Element element) {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(element);
	}

	/**
	 * @return the text without the characters XML does not allow, NUL among them
	 * @throws IOException declared for the callers, which handle a text that cannot be filtered
	 */
	public static String filterNullBytes(String text) throws IOException {
		return text == null ? null : text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
