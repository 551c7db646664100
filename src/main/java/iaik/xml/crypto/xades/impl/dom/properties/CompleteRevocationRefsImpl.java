package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteRevocationRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element CompleteRevocationRefs (references to the revocation data of the certification path).
 */
public class CompleteRevocationRefsImpl extends CompleteRevocationRefsTypeImpl implements CompleteRevocationRefs {

  /**
   * Constructor. Unmarshal the XAdES element CompleteRevocationRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element CompleteRevocationRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public CompleteRevocationRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The CRL, OCSP and other reference lists are read by the superclass.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element CompleteRevocationRefs.
   * 
   * @param crlRefs The CRLRef structures or <code>null</code>.
   * @param ocspRefs The OCSPRef structures or <code>null</code>.
   * @param otherRefs The OtherRef structures or <code>null</code>.
   * @param id The Id of this element or <code>null</code>.
   */
  public CompleteRevocationRefsImpl(List crlRefs, List ocspRefs, List otherRefs, String id) {
    // Any of the three reference lists may be null, and so may the Id.
    super(crlRefs, ocspRefs, otherRefs, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // This name is the one difference from the other revocation reference types that share the
    // superclass.
    return "CompleteRevocationRefs";
  }
}
