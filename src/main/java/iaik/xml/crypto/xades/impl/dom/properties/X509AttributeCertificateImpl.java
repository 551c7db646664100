package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;
import iaik.xml.crypto.xades.X509AttributeCertificate;

import java.io.InputStream;
import java.security.cert.CertificateEncodingException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of the X509AttributeCertificate data type.
 * 
 * 
 */
public class X509AttributeCertificateImpl extends EncapsulatedPKIDataType implements
    X509AttributeCertificate {

  /**
   * The encapsulated X509 attribute certificate.
   */
  private AttributeCertificate attributeCertificate;

  /**
   * Constructs a X509AttributeCertificate from the given DOM element.
   * 
   * @param context
   *          the DOMCryptoContext.
   * @param element
   *          The DOM element.
   * @throws MarshalException
   *           If the element could not be transformed into a X509AttributeCertificate data
   *           structure.
   */
  public X509AttributeCertificateImpl(DOMCryptoContext context, Node element)
      throws MarshalException {
    // The node goes to the superclass first. Unmarshal then decodes the content through
    // setEncodedPKIValue.
    super(element);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // If no encapsulated value was decoded, the field is still null, and the element is rejected
    // rather than kept half built.
    if (attributeCertificate == null) {
      throw new MarshalException("The content of element '" + element + "' is not complete.");
    }
  }

  /**
   * Constructs an X509AttributeCertificate data type form the given AttributeCertificate.
   * 
   * @param attributeCertificate
   *          The encapsulated certificate.
   * @param encoding
   *          the encoding used to encapsulate the certificate.
   * @param id
   *          the Id attribute.
   * @throws NullPointerException
   *           If the given certificate is null.
   */
  public X509AttributeCertificateImpl(AttributeCertificate attributeCertificate, String encoding,
      String id) {
    super(encoding, id);
    if (attributeCertificate == null) {
      // Together with the check in the other constructor, this means the field is never null once
      // construction finishes.
      throw new NullPointerException("Argument 'attributeCertificate' must not be null");
    }
    this.attributeCertificate = attributeCertificate;
  }

  /**
   * {@inheritDoc}
   */
  protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
    // Encoding to the requested representation is done by AttributeCertificateCodec, and
    // setEncodedPKIValue decodes with the same codec.
    return AttributeCertificateCodec.encodeAttributeCertificate(attributeCertificate, encoding);
  }

  /**
   * {@inheritDoc}
   */
  protected void setEncodedPKIValue(InputStream inputStream, String encoding)
      throws MarshalException {
    attributeCertificate = AttributeCertificateCodec.decodeAttributeCertificate(inputStream,
        encoding);
  }

  /**
   * {@inheritDoc}
   */
  public byte[] getAttributeCertificate() {
    try {
      return attributeCertificate.getEncoded();
    } catch (CertificateEncodingException e) {
      // A CertificateEncodingException becomes an unchecked RuntimeException that carries only the
      // message, not the original exception.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Returns the local name of the XML element this object represents.
   * 
   * @return the local name of the XML element this object represents.
   */
  public String getLocalName() {
    return "X509AttributeCertificate";
  }

}
