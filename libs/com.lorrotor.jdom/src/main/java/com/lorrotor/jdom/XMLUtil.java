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
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs referenced by the text
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		return builder.build(new StringReader(xml));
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
