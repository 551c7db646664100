package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element OtherCertificate (a certificate of another type than X.509, of type xades:AnyType).
 */
public class OtherCertificateImpl extends AnyType implements OtherCertificate {

  /**
   * Constructor. Unmarshal the XAdES element OtherCertificate in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OtherCertificate.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OtherCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Unlike the list containers, this constructor does no null check on context before
    // unmarshalling the AnyType content.
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OtherCertificate.
   * 
   * @param content The contained XML structures. May be null or empty.
   */
  public OtherCertificateImpl(List content) {
    // The content may be null or empty, in which case the element has no child structures.
    super(content);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherCertificate";
  }
}
