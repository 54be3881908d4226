/*
 * Robolectric shadow that replaces the stream form of Xml.parse with the JVM's SAX parser. It
 * hands over the given content handler and takes the charset from the Encoding constant.
 */
package com.nordezo.frontpageslib;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The host has no native Expat parser: Xml.parse reads streams with the JVM's SAX parser. */
@Implements(Xml.class)
public class ExpatShadow {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the handler receive namespace URIs and local names.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        // expatName is read by reflection from the Encoding constant and names the charset of the
        // input.
        source.setEncoding(ReflectionHelpers.getField(encoding, "expatName"));
        reader.parse(source);
    }
}
