package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.RevocationValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element RevocationValues (revocation data of the certification path).
 */
public class RevocationValuesImpl extends RevocationValuesTypeImpl implements RevocationValues {

  /**
   * Constructor. Unmarshal the XAdES element RevocationValues in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element RevocationValues.
   * @throws MarshalException If the unmarshalling fails.
   */
  public RevocationValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // All parsing of the CRL, OCSP and other values happens in RevocationValuesTypeImpl. This
    // class only supplies the element name.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element RevocationValues.
   * 
   * @param crlValues The EncapsulatedCRLValue structures or <code>null</code>.
   * @param ocspValues The EncapsulatedOCSPValue structures or <code>null</code>.
   * @param otherValues The OtherValue structures or <code>null</code>.
   * @param id The Id of this element or <code>null</code>.
   */
  public RevocationValuesImpl(List crlValues, List ocspValues, List otherValues, String id) {
    // Any of the three lists and the id may be null. Each is passed on unchanged.
    super(crlValues, ocspValues, otherValues, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "RevocationValues";
  }
}
