package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigningCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * This class is an implementation of the SigningCertificate XAdES element. It references (at
 * least) the signing certificate and can be used in digital signatures to avoid signature
 * substitution.
 */
public class SigningCertificateImpl extends CertIDListImpl implements SigningCertificate {

  /**
   * Unmarshals a new SigningCertificate instance from the given element.
   * 
   * @param context
   *          the xml signature context using which to unmarshal the instance.
   * @param element
   *          the DOM Node using which to create the SigningCertificate instance.
   * @throws MarshalException
   *           If the given element is not valid.
   */
  public SigningCertificateImpl(DOMCryptoContext context, Node element)
      throws MarshalException {
    // All parsing of the CertID list is done by CertIDListImpl.
    super(context, element);
  }

  /**
   * Constructs a new SigningCertificate instance from the given list of contents.
   * 
   * @param certIDList
   *          the list of objects implementing the CertID interface.
   */
  public SigningCertificateImpl(List certIDList) {
    super(certIDList);
  }

  /**
   * Returns the local name of the XML element this SigningCertificate object represents.
   * 
   * @return the local name of the XML element this SigningCertificate object represents.
   */
  public String getLocalName() {
    // The element name is the only thing this class overrides from CertIDListImpl.
    return "SigningCertificate";
  }
}
