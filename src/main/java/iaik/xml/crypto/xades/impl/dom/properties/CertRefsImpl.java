package iaik.xml.crypto.xades.impl.dom.properties;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element CertRefs: the list of xades:Cert elements inside
 * CompleteCertificateRefs and AttributeCertificateRefs.
 */
public class CertRefsImpl extends CertIDListImpl {

  /**
   * Constructor. Unmarshal the XAdES element CertRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element CertRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public CertRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The CertID list handling is inherited; only the element name is specific.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element CertRefs.
   * 
   * @param certIDs The CertID structures.
   */
  public CertRefsImpl(List certIDs) {
    super(certIDs);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // This name is the one difference from the other CertID list elements that share
    // CertIDListImpl.
    return "CertRefs";
  }
}
