package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestMethodImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>CertDigest</code> element: the digest of a certificate, inside <code>Cert</code> or <code>CertV2</code>.
 */
public class CertDigestImpl extends DigestAlgAndValueImpl {

  /**
   * Unmarshals a <code>CertDigest</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>CertDigest</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public CertDigestImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Inherited rule: unmarshalling fails unless both DigestMethod and DigestValue are present.
    super(context, node);
  }

  /**
   * Creates a <code>CertDigest</code> whose digest value is calculated during marshalling.
   * 
   * @param digestMethod
   *          the digest method
   */
  public CertDigestImpl(DigestMethodImpl digestMethod) {
    // The digest value stays absent, and getDigestValue returns null, until
    // calculateAndAppendDigestValue is called once.
    super(digestMethod);
  }

  /**
   * Creates a <code>CertDigest</code> with the given digest value.
   * 
   * @param digestMethod
   *          the digest method
   * @param digestValue
   *          the digest value
   */
  public CertDigestImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
    super(digestMethod, digestValue);
  }

  public String getLocalName() {
    // Only the element name differs from the DigestAlgAndValue type it extends.
    return "CertDigest";
  }
}
