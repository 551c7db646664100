package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedX509Certificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of <code>EncapsulatedX509Certificate</code> type. Please refer to
 * EncapsulatedPKIDataType for relevant information.
 */
public class EncapsulatedX509CertificateImpl extends EncapsulatedPKIDataType 
  implements EncapsulatedX509Certificate {

  /**
   * Value of encapsulated X509 certificate.
   */
  private X509Certificate certificate;
  
  /**
   * Creates an instance of EncapsulatedX509CertificateImpl from the DOM interface.
   * 
   * @param context_
   *          An DOM-specific implementation of XMLCryptoContext.
   * @param data_
   *          The corresponding DOM Element.
   * @throws MarshalException
   *           in case of a parsing error
   */
  public EncapsulatedX509CertificateImpl(final DOMCryptoContext context_,
      final Node data_) throws MarshalException {
    super(data_);

    if (context_ == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshal the element
    unmarshal(context_);

    // Decoding either sets the certificate or throws, so null means no content was decoded. Every
    // DOM-built instance holds a certificate.
    if (this.certificate == null) {
      throw new MarshalException("The content of element '" + data_ + "' is not complete.");
    }
  }
  
  /**
   * Creates an instance of EncapsulatedX509CertificateImpl from the API.
   * 
   * @param certificate
   *          Encapsulated X509 certificate.
   * @param idValue
   *          Optional identifier of this element.
   * @param encoding
   *          Optional identifier for the encoding mechanism used to produce the value of this
   *          object (i.e. encoded the certificate).
   */
  public EncapsulatedX509CertificateImpl(final X509Certificate certificate,
      final String idValue, final String encoding) {
    super(idValue, encoding);

    // Rejected early so getEncodedPKIValue can always call getEncoded.
    if (certificate == null) {
      throw new NullPointerException("Argument 'certificate' must not be null");
    }
    this.certificate = certificate;    
  }

  /**
   * Encoding allows only null or DER, while decoding also accepts BER, so a BER-named certificate
   * can be read but not written back.
   */
  protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {

    // only DER supported for now
    if (encoding != null
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
      throw new MarshalException("Failed to encode certificate, encoding mechanism '"
          + encoding + "' is not supported");
    }
    
    try {
      // getEncoded yields the certificate's DER form, which matches the only encoding allowed
      // above.
      return new ByteArrayInputStream(this.certificate.getEncoded());
    } catch (CertificateEncodingException e) {
      throw new MarshalException("Failed to encode certificate, " + e.getMessage(), e);
    }
  }
  
  protected void setEncodedPKIValue(final InputStream res, final String encoding)
      throws MarshalException {

    // only DER and BER supported for now
    if (encoding != null
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER") 
        && !encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      throw new MarshalException("Failed to decode certificate, encoding mechanism '"
          + encoding + "' is not supported");
    }
    
    try {
      // The stream is parsed as given; the encoding URI only decides whether decoding is attempted
      // at all.
      this.certificate = new iaik.x509.X509Certificate(res);
    } catch (CertificateException | java.io.IOException e) {
      throw new MarshalException("Failed to decode certificate, " + e.getMessage(), e);
    }
  }
  
  public String getLocalName() {
    return "EncapsulatedX509Certificate";
  }

  public X509Certificate getX509Certificate() {
    return this.certificate;
  }

}
