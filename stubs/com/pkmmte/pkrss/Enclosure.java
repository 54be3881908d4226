// Replacement for PkRSS's enclosure (com.pkmmte.pkrss.Enclosure): the attributes of an enclosure tag.
package com.pkmmte.pkrss;

import org.xmlpull.v1.XmlPullParser;

public class Enclosure {
    public final String url;
    public final String type;
    public final String length;

    public Enclosure(XmlPullParser parser) {
        url = parser.getAttributeValue(null, "url");
        type = parser.getAttributeValue(null, "type");
        length = parser.getAttributeValue(null, "length");
    }
}
