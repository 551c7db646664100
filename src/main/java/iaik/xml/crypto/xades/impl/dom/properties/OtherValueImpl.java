package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherValue;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element OtherValue (revocation data of another type than CRL or OCSP, of type xades:AnyType).
 */
public class OtherValueImpl extends AnyType implements OtherValue {

  /**
   * Constructor. Unmarshal the XAdES element OtherValue in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OtherValue.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OtherValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    // Unlike the list containers, this constructor does no null check on context before
    // unmarshalling the AnyType content.
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element OtherValue.
   * 
   * @param content The contained XML structures. May be null or empty.
   */
  public OtherValueImpl(List content) {
    // The content may be null or empty, in which case the element has no child structures.
    super(content);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherValue";
  }
}
