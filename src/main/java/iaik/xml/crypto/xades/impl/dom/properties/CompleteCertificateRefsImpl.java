package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element CompleteCertificateRefs (references to the certificates of the certification path).
 */
public class CompleteCertificateRefsImpl extends CompleteCertificateRefsTypeImpl implements CompleteCertificateRefs {

  /**
   * Constructor. Unmarshal the XAdES element CompleteCertificateRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element CompleteCertificateRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public CompleteCertificateRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Reading the CertRefs child and the Id attribute is inherited from the superclass.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element CompleteCertificateRefs.
   * 
   * @param certRefs The CertID structures.
   * @param id The Id of this element or <code>null</code>.
   */
  public CompleteCertificateRefsImpl(List certRefs, String id) {
    // The Id may be null. The CertID list is wrapped in a CertRefs element by the superclass.
    super(certRefs, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "CompleteCertificateRefs";
  }
}
