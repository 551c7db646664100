package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element AttributeCertificateRefs (references to the certificates of the attribute authorities).
 */
public class AttributeCertificateRefsImpl extends CompleteCertificateRefsTypeImpl implements AttributeCertificateRefs {

  /**
   * Constructor. Unmarshal the XAdES element AttributeCertificateRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element AttributeCertificateRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AttributeCertificateRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Parsing is done by CompleteCertificateRefsTypeImpl; this class adds no checks of its own.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element AttributeCertificateRefs.
   * 
   * @param certRefs The CertID structures.
   * @param id The Id of this element or <code>null</code>.
   */
  public AttributeCertificateRefsImpl(List certRefs, String id) {
    // The list holds CertID structures, in the same shape as CompleteCertificateRefs.
    super(certRefs, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // The local name is the only member overridden, and it alone tells this element apart from
    // CompleteCertificateRefs.
    return "AttributeCertificateRefs";
  }
}
