package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertificateValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element CertificateValues (certificates of the certification path).
 */
public class CertificateValuesImpl extends CertificateValuesTypeImpl implements CertificateValues {

  /**
   * Constructor. Unmarshal the XAdES element CertificateValues in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element CertificateValues.
   * @throws MarshalException If the unmarshalling fails.
   */
  public CertificateValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // Parsing of the EncapsulatedX509Certificate and OtherCertificate children is inherited from
    // the superclass.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element CertificateValues.
   * 
   * @param certificates The EncapsulatedX509Certificate and OtherCertificate structures.
   * @param id The Id of this element or <code>null</code>.
   */
  public CertificateValuesImpl(List certificates, String id) {
    // The certificate list may mix both kinds of certificate structures.
    super(certificates, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // This name is the one difference from the other certificate value types that share the
    // superclass.
    return "CertificateValues";
  }
}
