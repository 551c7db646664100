package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element AttrAuthoritiesCertValues (certificates of the attribute authorities).
 */
public class AttrAuthoritiesCertValuesImpl extends CertificateValuesTypeImpl implements AttrAuthoritiesCertValues {

  /**
   * Constructor. Unmarshal the XAdES element AttrAuthoritiesCertValues in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element AttrAuthoritiesCertValues.
   * @throws MarshalException If the unmarshalling fails.
   */
  public AttrAuthoritiesCertValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The structure is read by CertificateValuesTypeImpl; this class adds no checks of its own.
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element AttrAuthoritiesCertValues.
   * 
   * @param certificates The EncapsulatedX509Certificate and OtherCertificate structures.
   * @param id The Id of this element or <code>null</code>.
   */
  public AttrAuthoritiesCertValuesImpl(List certificates, String id) {
    // The list holds EncapsulatedX509Certificate and OtherCertificate structures, in the same
    // shape as CertificateValues.
    super(certificates, id);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    // The local name is the only member overridden, and it alone tells this element apart from
    // CertificateValues.
    return "AttrAuthoritiesCertValues";
  }
}
