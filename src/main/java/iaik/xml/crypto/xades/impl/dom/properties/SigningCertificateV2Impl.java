package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigningCertificateV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * This class is an implementation of the SigningCertificateV2 XAdES element. It references (at
 * least) the signing certificate and can be used in digital signatures to avoid signature
 * substitution.
 * 
 */
public class SigningCertificateV2Impl extends CertIDListV2Impl implements SigningCertificateV2 {

  /**
   * Parses a new SigningCertificate instance from the given element.
   * 
   * @param element
   *          the DOM Node using which to create the SigningCertificate instance.
   */
  public SigningCertificateV2Impl(Node element) {
    super(element);
  }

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
  public SigningCertificateV2Impl(DOMCryptoContext context, Node element)
      throws MarshalException {
    // Parsing and checking of the element are done entirely by CertIDListV2Impl.
    super(context, element);
  }

  /**
   * Constructs a new SigningCertificate instance from the given list of contents.
   * 
   * @param certIDList
   *          the list of objects implementing the CertID interface.
   */
  public SigningCertificateV2Impl(List certIDList) {
    super(certIDList);
  }

  /**
   * Returns the local name of the XML element this SigningCertificateV2 object represents.
   * 
   * @return the local name of the XML element this SigningCertificateV2 object represents.
   */
  public String getLocalName() {
    // This element name is all this class adds to CertIDListV2Impl. Handling of the CertID list
    // comes from the superclass.
    return "SigningCertificateV2";
  }
}
