/*
 * Wraps an OtherAttributeCertificate element as AnyType content under that fixed local name. It is
 * built either from a list of content or by unmarshalling a DOM node with the given context.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherAttributeCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * <code>OtherAttributeCertificateImpl</code>.
 */
public class OtherAttributeCertificateImpl extends AnyType 
  implements OtherAttributeCertificate {
  
  /**
   * @param context
   * @param node
   * @throws MarshalException 
   */
  public OtherAttributeCertificateImpl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    // Unmarshalling runs right after the base class stores the node, so the object is filled in
    // when construction returns.
    unmarshal(context);
  }
  
  /**
   * @param content
   */
  public OtherAttributeCertificateImpl(List content) {
    super(content);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherAttributeCertificate";
  }

}
