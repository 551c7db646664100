package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A representation of the XAdES <code>IssuerSerialV2</code> element: the base64 encoded
 * DER encoding of an <code>IssuerSerial</code> (RFC 5035) of a certificate.
 */
public class IssuerSerialV2Impl extends XadesDOMStructure implements IssuerSerialV2 {

  /**
   * The DER encoded IssuerSerial.
   */
  private byte[] issuerSerial;

  /**
   * Unmarshals an <code>IssuerSerialV2</code> element.
   * 
   * @param context
   *          the context used for unmarshalling
   * @param node
   *          the <code>IssuerSerialV2</code> element
   * @throws MarshalException
   *           if unmarshalling fails
   */
  public IssuerSerialV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Creates an <code>IssuerSerialV2</code> from the given values.
   * 
   * @param issuerName
   *          the RFC 2253 name of the certificate issuer
   * @param serialNumber
   *          the serial number of the certificate
   */
  public IssuerSerialV2Impl(String issuerName, BigInteger serialNumber) {
    this(new X500Principal(issuerName), serialNumber);
  }

  /**
   * Creates an <code>IssuerSerialV2</code> for the given certificate.
   * 
   * @param certificate
   *          the certificate
   */
  public IssuerSerialV2Impl(X509Certificate certificate) {
    this(certificate.getIssuerX500Principal(), certificate.getSerialNumber());
  }

  private IssuerSerialV2Impl(X500Principal issuer, BigInteger serialNumber) {
    if (serialNumber == null) {
      throw new NullPointerException("Argument 'serialNumber' must not be null.");
    }
    try {
      issuerSerial = new IssuerSerial(X500Name.getInstance(issuer.getEncoded()), serialNumber)
          .getEncoded("DER");
    } catch (IOException e) {
      throw new IllegalArgumentException("Failed to encode IssuerSerial. " + e.getMessage());
    }
  }

  public String getLocalName() {
    return "IssuerSerialV2";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    Element element = super.marshalElement(context, parent, nextSibling);
    addBytesToElement(element, issuerSerial, context);
    return element;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.unmarshalElement(context, element);
    issuerSerial = getBytesFromElement(element);
  }
}
