// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.URIDereferencerImpl: hands on to the URIDereferencer of the JDK's XMLDSig provider.
package iaik.xml.crypto.utils;

import java.security.Security;
import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The default URI dereferencer (same-document and external URIs).
 */
public class URIDereferencerImpl implements URIDereferencer {

    private static final URIDereferencer JDK_DEREFERENCER = XMLSignatureFactory.getInstance("DOM",
        Security.getProvider("XMLDSig")).getURIDereferencer();

    /**
     * Creates a dereferencer.
     */
    public URIDereferencerImpl() {
    }

    /**
     * Dereferences the URI of <code>uriReference</code>.
     */
    public Data dereference(URIReference uriReference, XMLCryptoContext context) throws URIReferenceException {
        Node here = (uriReference instanceof DOMURIReference) ? ((DOMURIReference) uriReference).getHere() : null;
        if (here == null && context instanceof DOMValidateContext) {
            // a reference not read from the document resolves in the document being validated
            here = ((DOMValidateContext) context).getNode();
        }
        final String uri = uriReference.getURI();
        if (here instanceof Attr && ((Attr) here).getValue().equals(uri)) {
            return JDK_DEREFERENCER.dereference(uriReference, context);
        }
        // the JDK's dereferencer reads the URI from the here-attribute: lend it one in the same document
        try {
            Document doc = (here != null) ? DOMUtils.getOwnerDocument(here)
                : DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element holder = doc.createElementNS(null, "URIHolder");
            holder.setAttributeNS(null, "URI", uri);
            final Attr attr = holder.getAttributeNodeNS(null, "URI");
            final String type = uriReference.getType();
            return JDK_DEREFERENCER.dereference(new DOMURIReference() {
                public Node getHere() {
                    return attr;
                }

                public String getURI() {
                    return uri;
                }

                public String getType() {
                    return type;
                }
            }, context);
        } catch (ParserConfigurationException e) {
            throw new URIReferenceException(e);
        }
    }
}
