/*
 * Collects element text from SAX parsing into a caller-supplied map keyed by element local name.
 * currentElement is set on each start tag and cleared on each end tag, so text after an end tag
 * and before the next start tag is dropped.
 */
package unnamed;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextHandler extends DefaultHandler {
    public final Map<String, String> valuesByElement;
    public String currentElement;

    public XmlTextHandler(Map<String, String> valuesByElement) {
        this.valuesByElement = valuesByElement;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        currentElement = localName;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentElement != null) {
            String value = new String(ch, start, length);
            // characters may deliver one text in several chunks, which are appended: "ab" then "c"
            // leave "abc". Text from a repeated element name accumulates under the same key.
            String previousValue = valuesByElement.put(currentElement, value);
            if (previousValue != null) {
                valuesByElement.put(currentElement, previousValue + value);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        currentElement = null;
    }
}
