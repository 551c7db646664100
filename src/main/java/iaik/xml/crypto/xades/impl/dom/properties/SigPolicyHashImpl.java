package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestMethodImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>SigPolicyHash</code> element: the digest of the (transformed) signature policy document.
 */
public class SigPolicyHashImpl extends DigestAlgAndValueImpl {

  /**
   * Unmarshals a <code>SigPolicyHash</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>SigPolicyHash</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public SigPolicyHashImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(context, node);
  }

  /**
   * Creates a <code>SigPolicyHash</code> whose digest value is calculated during marshalling.
   * 
   * @param digestMethod
   *          the digest method
   */
  public SigPolicyHashImpl(DigestMethodImpl digestMethod) {
    // No digest value is set here. It is calculated during marshalling from the signature policy
    // document.
    super(digestMethod);
  }

  /**
   * Creates a <code>SigPolicyHash</code> with the given digest value.
   * 
   * @param digestMethod
   *          the digest method
   * @param digestValue
   *          the digest value
   */
  public SigPolicyHashImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
    // The given value is kept as the digest value of the policy document.
    super(digestMethod, digestValue);
  }

  /**
   * Only the element name differs from DigestAlgAndValue. Structure and digest handling are
   * inherited.
   */
  public String getLocalName() {
    return "SigPolicyHash";
  }
}
