/*
 * Parses a lorrotor.xml stream with a namespace-aware SAX parser into a LorrotorMetaData tree.
 * When tracing is on for "yoxosmetadata", it prints trace output to standard out. load never
 * throws: any parse or I/O error is traced and the root is returned, so callers always get a
 * non-null object.
 */
package com.lorrotor.yim.core.internal.util;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.ILorrotorMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LorrotorMetaDataLoader {
	
	private final static String TRACE_PREFIX = "[LorrotorMetaData] ";
	
	/**
	 * If parsing fails partway, the returned root still holds the nodes read up to that point.
	 */
	public static ILorrotorMetaData load(final InputStream is) {
		final LorrotorMetaData result = new LorrotorMetaData();
		try {
			LorrotorMetaDataLoader.parseContent(is, result);
		} catch (Exception ex) {
			LorrotorMetaDataLoader.traceError(ex);
		}
		return result;
	}
	
	public static void traceRequest(final String featureId) {
		if (YimPlugin.isTracing("yoxosmetadata")) {
			final String msg = "Meta data requested for feature " + featureId;
			System.out.println(TRACE_PREFIX + msg);
		}
	}
	
	public static void traceNotAvailable(final String featureId) {
		if (YimPlugin.isTracing("yoxosmetadata")) {
			final String msg = "No meta data available for feature "
					+ featureId;
			System.out.println(TRACE_PREFIX + msg);
		}
	}
	
	public static void traceFailure(final String featureId, final Exception ex) {
		if (YimPlugin.isTracing("yoxosmetadata")) {
			System.out.println(TRACE_PREFIX
					+ "Failed to load meta data for feature " + featureId);
			ex.printStackTrace();
		}
	}

	private static void traceError(final Exception ex) {
		if (YimPlugin.isTracing("yoxosmetadata")) {
			ex.printStackTrace();
		}
	}

	private static void parseContent(final InputStream is,
			final LorrotorMetaData data) throws ParserConfigurationException,
			SAXException, IOException {
		final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// do not resolve external entities from the feature's meta data
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final SAXParser parser = parserFactory.newSAXParser();
		final DefaultHandler handler = new YMDHandler(data);
		parser.parse(new InputSource(is), handler);
	}

	/**
	 * The stack mirrors element nesting, and its top is the node that new child elements are
	 * attached to.
	 */
	private static class YMDHandler extends DefaultHandler {

		private final LorrotorMetaData data;

		private final Stack stack = new Stack();

		YMDHandler(final LorrotorMetaData data) {
			this.data = data;
		}

		public void startElement(final String uri, final String localName,
				final String qName, final Attributes attributes) {
			// An empty stack means the document's root element, which maps onto the given data
			// object itself rather than onto a new node.
			if (!stack.isEmpty()) {
				final LorrotorMetaData newData = new LorrotorMetaData(localName);
				for (int i = 0; i < attributes.getLength(); i++) {
					final String name = attributes.getLocalName(i);
					final String value = attributes.getValue(i);
					// Attributes are keyed by local name, so when two attributes share a local
					// name in different namespaces, only the later one is kept.
					if (name != null && value != null) {
						newData.putAttribute(name, value);
					}
				}
				final LorrotorMetaData parent = (LorrotorMetaData) stack.peek();
				// The child is filed under the element's local name rather than its qName, so
				// <x:item> is filed under item.
				parent.putChildNode(localName, newData);
				stack.push(newData);
			} else {
				stack.push(data);
				// Only the root element's feature attribute is kept; its other attributes are
				// dropped.
				final String featureId = attributes.getValue("feature");
				if (featureId != null) {
					data.putAttribute("feature", featureId);
				}
			}
		}

		public void endElement(final String uri, final String localName,
				final String qName) {
			// Each end tag pops the node its start tag pushed, ending with the root.
			stack.pop();
		}

	}
	
}
