// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.DigestValueImpl: ds:DigestValue (base64 digest bytes).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** DOM implementation of ds:DigestValue. */
public class DigestValueImpl extends DOMStructure {

  private byte[] digestValue_;

  protected DigestValueImpl() {
  }

  public DigestValueImpl(byte[] digestValue) {
    digestValue_ = digestValue;
  }

  public DigestValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public byte[] getDigestValue() {
    return digestValue_;
  }

  public String getLocalName() {
    return "DigestValue";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element element = super.marshalElement(context, parent, nextSibling);
    addBytesToElement(element, digestValue_, context);
    return element;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
    super.unmarshalElement(context, element);
    digestValue_ = getBytesFromElement(element);
  }
}
