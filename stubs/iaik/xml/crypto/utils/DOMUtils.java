// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.DOMUtils: static DOM helpers on the JDK's DOM, javax.xml.datatype and Base64.
package iaik.xml.crypto.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static DOM helpers.
 */
public class DOMUtils {

    private static final String XMLNS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

    private DOMUtils() {
    }

    /**
     * Returns the document of the given node (the node itself if it is a document).
     */
    public static Document getOwnerDocument(Node node) {
        return (node instanceof Document) ? (Document) node : node.getOwnerDocument();
    }

    /**
     * Appends a text node holding <code>text</code> to the element.
     */
    public static void addTextToElement(Element element, String text) {
        element.appendChild(getOwnerDocument(element).createTextNode(text));
    }

    /**
     * Appends the date as xsd:dateTime (UTC) to the element.
     */
    public static void addDateTimeToElement(Element element, Date date) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        addTextToElement(element, datatypeFactory().newXMLGregorianCalendar(calendar).toXMLFormat());
    }

    /**
     * Appends the decimal value to the element.
     */
    public static void addBigIntegerToElement(Element element, BigInteger value) {
        addTextToElement(element, value.toString());
    }

    /**
     * Returns the concatenated text of the element's text (and CDATA) children.
     */
    public static String getAllTextFromChildren(Element element) {
        StringBuffer text = new StringBuffer();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }

    /**
     * Parses the element's text as xsd:dateTime.
     *
     * @throws ParseException if the text is not an xsd:dateTime
     */
    public static Date getDateTimeFromElementChildren(Element element) throws ParseException {
        String text = getAllTextFromChildren(element).trim();
        try {
            return datatypeFactory().newXMLGregorianCalendar(text).toGregorianCalendar().getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Not an xsd:dateTime: '" + text + "'", 0);
        }
    }

    /**
     * Parses the element's text as decimal integer.
     */
    public static BigInteger getBigIntegerFromElementChildrens(Element element) {
        return new BigInteger(getAllTextFromChildren(element).trim());
    }

    /**
     * Base64 encodes the bytes, breaking lines after 76 characters with <code>lineSeparator</code>
     * unless it is <code>null</code>.
     */
    public static String bytesToBase64String(byte[] bytes, String lineSeparator) throws IOException {
        return (lineSeparator == null) ? Base64.getEncoder().encodeToString(bytes)
            : Base64.getMimeEncoder(76, lineSeparator.getBytes("US-ASCII")).encodeToString(bytes);
    }

    /**
     * Declares <code>namespaceURI</code> on the element under the prefix the context assigns to it
     * and returns the declaration attribute.
     */
    public static Attr createNSDeclAttribute(DOMCryptoContext context, Element element, String namespaceURI) {
        String prefix = context.getNamespacePrefix(namespaceURI, context.getDefaultNamespacePrefix());
        String name = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
        element.setAttributeNS(XMLNS, name, namespaceURI);
        return element.getAttributeNodeNS(XMLNS, name.equals("xmlns") ? "xmlns" : prefix);
    }

    /**
     * Declares on the element and on every element below it each namespace in scope there that the
     * element does not declare itself, so that each subtree carries its namespace context when it is
     * processed out of context. Returns the added declaration attributes.
     */
    public static List distributeNSDeclarations(Element element) {
        Map inScope = new HashMap();
        List ancestors = new ArrayList();
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            ancestors.add(0, n);
        }
        for (Iterator it = ancestors.iterator(); it.hasNext();) {
            inScope = declarations((Element) it.next(), inScope);
        }
        List added = new ArrayList();
        distribute(element, inScope, added);
        return added;
    }

    private static Map declarations(Element element, Map inherited) {
        Map inScope = new HashMap(inherited);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            if (XMLNS.equals(attr.getNamespaceURI())) {
                inScope.put(attr.getName(), attr.getValue());
            }
        }
        return inScope;
    }

    private static void distribute(Element element, Map inherited, List added) {
        for (Iterator it = inherited.entrySet().iterator(); it.hasNext();) {
            Map.Entry decl = (Map.Entry) it.next();
            String name = (String) decl.getKey();
            String localName = name.equals("xmlns") ? "xmlns" : name.substring(6);
            if (!element.hasAttributeNS(XMLNS, localName) && !(localName.equals("xmlns") && "".equals(decl.getValue()))) {
                element.setAttributeNS(XMLNS, name, (String) decl.getValue());
                added.add(element.getAttributeNodeNS(XMLNS, localName));
            }
        }
        Map inScope = declarations(element, inherited);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                distribute((Element) child, inScope, added);
            }
        }
    }

    /**
     * Removes the declaration attributes returned by {@link #distributeNSDeclarations(Element)}.
     */
    public static void withdrawDistributedNSDeclarations(Element element, List distributedNSDeclarations) {
        for (Iterator it = distributedNSDeclarations.iterator(); it.hasNext();) {
            Attr attr = (Attr) it.next();
            if (attr.getOwnerElement() != null) {
                attr.getOwnerElement().removeAttributeNode(attr);
            }
        }
    }

    /**
     * Tells whether the dotted version (e.g. "1.4.2") is at least <code>minimumVersion</code>.
     */
    public static boolean isAtLeastVersion(String version, String minimumVersion) {
        String[] v = version.trim().split("\\.");
        String[] m = minimumVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = (i < v.length) ? Integer.parseInt(v[i]) : 0;
            int b = (i < m.length) ? Integer.parseInt(m[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static DatatypeFactory datatypeFactory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
