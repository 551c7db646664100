package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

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
    // X500Principal parses the RFC 2253 name and rejects a malformed one with
    // IllegalArgumentException.
    this(new X500Principal(issuerName), serialNumber);
  }

  /**
   * Creates an <code>IssuerSerialV2</code> for the given certificate.
   * 
   * @param certificate
   *          the certificate
   */
  public IssuerSerialV2Impl(X509Certificate certificate) {
    // The issuer's encoded principal is used as it stands, so the stored name keeps the
    // certificate's own encoding.
    this(certificate.getIssuerX500Principal(), certificate.getSerialNumber());
  }

  private IssuerSerialV2Impl(X500Principal issuer, BigInteger serialNumber) {
    if (serialNumber == null) {
      throw new NullPointerException("Argument 'serialNumber' must not be null.");
    }
    // IssuerSerial ::= SEQUENCE { issuer GeneralNames (directoryName [4]), serialNumber INTEGER }
    byte[] names = der(0x30, der(0xA4, issuer.getEncoded()));
    // toByteArray yields the minimal two's-complement form a DER INTEGER needs. For example, 128
    // becomes 00 80, so it stays positive.
    byte[] serial = der(0x02, serialNumber.toByteArray());
    byte[] content = new byte[names.length + serial.length];
    System.arraycopy(names, 0, content, 0, names.length);
    System.arraycopy(serial, 0, content, names.length, serial.length);
    // The outer SEQUENCE wraps the names and the serial, concatenated in that order.
    issuerSerial = der(0x30, content);
  }

  /**
   * DER-encodes the given content under the given tag.
   */
  private static byte[] der(int tag, byte[] content) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int length = content.length;
    // Short form is used below 128. For example, length 100 is written as the single byte 0x64.
    if (length < 128) {
      out.write(length);
    } else {
      // In long form the first byte gives the count of length bytes. Length 200 becomes 81 C8, and
      // length 300 becomes 82 01 2C.
      int bytes = length < 256 ? 1 : (length < 65536 ? 2 : 3);
      out.write(0x80 | bytes);
      for (int i = bytes - 1; i >= 0; i--) {
        // write(int) keeps only the low 8 bits, so each shift emits one length byte, most
        // significant first.
        out.write(length >> (8 * i));
      }
    }
    out.write(content, 0, length);
    return out.toByteArray();
  }

  public String getLocalName() {
    return "IssuerSerialV2";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    Element element = super.marshalElement(context, parent, nextSibling);
    // The DER bytes are written base64 encoded as the element's text content.
    addBytesToElement(element, issuerSerial, context);
    return element;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.unmarshalElement(context, element);
    issuerSerial = getBytesFromElement(element);
  }
}
