/*
 * Opens a compressed feature set and turns it into an update site. The file is opened as a JAR,
 * the entry named cyfes is parsed into a Cyfes, and the archive is closed again. getSite returns
 * null when the file is null or missing, has no cyfes entry, or cannot be read or parsed; read and
 * parse failures are logged.
 */
package com.lorrotor.yim.core.cyfes;

import com.lorrotor.yim.core.YimPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.update.core.ISite;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CyfesSiteManager {

    public static ISite getSite(final File file) {
        ISite result = null;

        try {
            final Cyfes cyfes = loadCyfes(file);
            if (cyfes != null) {
                result = new CyfesSite(cyfes);
            }
        } catch (final IOException ioex) {
            final String msg = "Problem loading compressed feature set";
            YimPlugin.log(msg, ioex);
        } catch (final SAXException saxex) {
            // SAX errors get their own message, which adds the failing line and column when these
            // are known.
            handle(saxex);
        } catch (final ParserConfigurationException pacox) {
            YimPlugin.log("Unexpected problem.", pacox);
        }

        return result;
    }

    private static void handle(final SAXException saxex) {
        String msg = "Problem loading compressed feature set.\r\n";
        if (saxex instanceof SAXParseException) {
            final SAXParseException saxpax = (SAXParseException) saxex;
            msg = new StringBuffer().append(msg).append("At position ").append(
                    saxpax.getLineNumber()).append(":").append(saxpax.getColumnNumber()).toString();
        }
        YimPlugin.log(msg, saxex);
    }

    private static Cyfes loadCyfes(final File file) throws IOException, ParserConfigurationException, SAXException {
        Cyfes result = null;

        if (file != null && file.exists()) {
            final JarFile jarFile = new JarFile(file);
            try {
                // The entry must sit at the archive root under the exact name cyfes.
                final ZipEntry entry = jarFile.getEntry(Cyfes.CYFES);
                if (entry != null) {
                    final InputStream is = jarFile.getInputStream(entry);
                    result = new Cyfes(is);
                }
            } finally {
                // The document is fully read by Cyfes, so the archive can be released.
                jarFile.close();
            }
        }

        return result;
    }

}
