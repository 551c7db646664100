package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element AttributeRevocationRefs (references to the revocation data of the attribute certificates).
 */
public class AttributeRevocationRefsImpl extends CompleteRevocationRefsTypeImpl implements AttributeRevocationRefs {

  /**
   * Constructor. Unmarshal the XAdES element AttributeRevocationRefs in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element AttributeRevocationRefs.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AttributeRevocationRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Parsing is done by CompleteRevocationRefsTypeImpl; this class adds no checks of its own.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element AttributeRevocationRefs.
   * 
   * @param crlRefs The CRLRef structures or <code>null</code>.
   * @param ocspRefs The OCSPRef structures or <code>null</code>.
   * @param otherRefs The OtherRef structures or <code>null</code>.
   * @param id The Id of this element or <code>null</code>.
   */
  public AttributeRevocationRefsImpl(List crlRefs, List ocspRefs, List otherRefs, String id) {
    // Any of the three lists may be null. Their handling is that of CompleteRevocationRefs.
    super(crlRefs, ocspRefs, otherRefs, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // The local name is the only member overridden, and it alone tells this element apart from
    // CompleteRevocationRefs.
    return "AttributeRevocationRefs";
  }
}
