/*
 * Serializes a DOM node and its subtree into UTF-8 XML bytes, using an identity Transformer with
 * the xml output method.
 */
package com.lorrotor.yim.core.cyfes;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

class XmlGenerator {

    private static final String ENCODING = "UTF-8";

    static byte[] generateXml(final Node content) throws Exception {
        // UTF-8 bytes are the form that callers wrap in a ByteArrayInputStream for their parsers.
        return generate(content).getBytes(ENCODING);
    }

    private static String generate(final Node content) throws Exception {
        final StringWriter writer = new StringWriter();
        final StreamResult streamResult = new StreamResult(writer);

        // A new Transformer is created on each call, so no instance is shared between calls.
        final Transformer m_transformer = createTransformer();
        m_transformer.transform(new DOMSource(content), streamResult);

        return writer.toString();
    }

    private static Transformer createTransformer() throws Exception {
        final Transformer result = TransformerFactory.newInstance().newTransformer();
        result.setOutputProperty(OutputKeys.METHOD, "xml");
        return result;
    }

}
