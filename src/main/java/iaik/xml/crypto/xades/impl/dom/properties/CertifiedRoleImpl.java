/*
 * Represents a certified role carried as an attribute certificate in encapsulated, encoded form.
 * getEncodedPKIValue produces the encoded stream and setEncodedPKIValue reads one back. Both
 * delegate to AttributeCertificateCodec with the given encoding.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;
import iaik.xml.crypto.xades.CertifiedRole;

import java.io.InputStream;
import java.security.cert.CertificateEncodingException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * XAdES implementation of xades:CertifiedRole interface.
 */
public class CertifiedRoleImpl extends EncapsulatedPKIDataType implements CertifiedRole {

  private AttributeCertificate attributeCertificate;

  public CertifiedRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // A parsed element that leaves attributeCertificate unset is rejected as incomplete.
    unmarshal(context);

    if (attributeCertificate == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }

  }

  /**
   * id and encoding go to the base class. The certificate itself must not be null.
   */
  public CertifiedRoleImpl(AttributeCertificate attributeCertificate, String id, String encoding) {
    super(id, encoding);

    if (attributeCertificate == null) {
      throw new NullPointerException("Argument 'attributeCertificate' must not be null");
    }

    this.attributeCertificate = attributeCertificate;
  }

  protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
    return AttributeCertificateCodec.encodeAttributeCertificate(attributeCertificate, encoding);
  }

  protected void setEncodedPKIValue(InputStream in, String encoding) throws MarshalException {
    attributeCertificate = AttributeCertificateCodec.decodeAttributeCertificate(in, encoding);
  }

  /**
   * Returns the certificate's encoding. An encoding failure is rethrown unchecked, carrying only
   * its message.
   */
  public byte[] getAttributeCertificate() {
    try {
      return attributeCertificate.getEncoded();
    } catch (CertificateEncodingException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Same local name as CertifiedRoleV2Impl, which is why the V2 roles container must pick the
   * implementation explicitly.
   */
  public String getLocalName() {
    return "CertifiedRole";
  }

}
