package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element AttributeRevocationValues (revocation data of the attribute certificates).
 */
public class AttributeRevocationValuesImpl extends RevocationValuesTypeImpl implements AttributeRevocationValues {

  /**
   * Constructor. Unmarshal the XAdES element AttributeRevocationValues in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element AttributeRevocationValues.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AttributeRevocationValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // All parsing of the CRL, OCSP and other revocation value lists is inherited; this class adds
    // only its element name.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element AttributeRevocationValues.
   * 
   * @param crlValues The EncapsulatedCRLValue structures or <code>null</code>.
   * @param ocspValues The EncapsulatedOCSPValue structures or <code>null</code>.
   * @param otherValues The OtherValue structures or <code>null</code>.
   * @param id The Id of this element or <code>null</code>.
   */
  public AttributeRevocationValuesImpl(List crlValues, List ocspValues, List otherValues, String id) {
    // Each list may be null. How an absent list is marshalled is decided by the superclass.
    super(crlValues, ocspValues, otherValues, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // This name is the only thing that distinguishes this element from the other revocation value
    // types that share the superclass.
    return "AttributeRevocationValues";
  }
}
