/*
 * Converts X.509 attribute certificates to and from byte streams for XAdES property marshalling.
 * Both directions accept only a null encoding or the DER or BER encoding URI, and every failure is
 * reported as a MarshalException carrying the underlying cause.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import javax.xml.crypto.MarshalException;

/**
 * Utility class for the (en)decoding of a X.509 attribute certificates.
 * 
 */
class AttributeCertificateCodec {

  static InputStream encodeAttributeCertificate(AttributeCertificate attributeCertificate,
      String encoding) throws MarshalException {
    // A null encoding counts as the default. DER and BER are handled the same way: both return the
    // bytes of getEncoded, wrapped in a fresh stream that the caller may read once.
    if (encoding == null || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER") || encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      try {
        return new ByteArrayInputStream(attributeCertificate.getEncoded());
      } catch (CertificateEncodingException e) {
        throw new MarshalException("Failed to encode attribute certificate, " + e.getMessage(), e);
      }
    } else {
      throw new MarshalException("Failed to encode attribute certificate, encoding mechanism '"
          + encoding + "' is not supported");
    }
  }

  static AttributeCertificate decodeAttributeCertificate(InputStream in, String encoding)
      throws MarshalException {
    // This uses the same acceptance rule as encoding. The AttributeCertificate constructor parses
    // the stream directly, so a parse error and an I/O error both become a MarshalException.
    if (encoding == null || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER") || encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      try {
        return new AttributeCertificate(in);
      } catch (CertificateException e) {
        throw new MarshalException("Failed to decode attribute certificate, " + e.getMessage(), e);
      } catch (IOException e) {
        throw new MarshalException("Failed to decode attribute certificate, " + e.getMessage(), e);
      }
    } else {
      throw new MarshalException("Failed to decode attribute certificate, encoding mechanism '"
          + encoding + "' is not supported");
    }
  }

}
