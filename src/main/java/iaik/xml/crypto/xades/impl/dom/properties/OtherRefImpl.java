package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherRef;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element OtherRef (a reference to revocation data of another type than CRL or OCSP, of type xades:AnyType).
 */
public class OtherRefImpl extends AnyType implements OtherRef {

  /**
   * Constructor. Unmarshal the XAdES element OtherRef in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OtherRef.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OtherRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Unlike the list containers, this constructor does no null check on context before
    // unmarshalling the AnyType content.
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OtherRef.
   * 
   * @param content The contained XML structures. May be null or empty.
   */
  public OtherRefImpl(List content) {
    // The content may be null or empty, in which case the element has no child structures.
    super(content);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherRef";
  }
}
