/*
 * Represents the XAdES v1.4.1 RefsOnlyTimeStampV2 time-stamp. It reuses XAdESTimeStampImpl for
 * construction and unmarshalling and differs only in its element name, its namespace and six
 * package-private flag overrides. The flags report true for CompleteCertificateRefsV2,
 * CompleteRevocationRefs, AttributeCertificateRefsV2 and AttributeRevocationRefs. They report
 * false for the non-V2 CompleteCertificateRefs and AttributeCertificateRefs. So the V2 forms of
 * the certificate references are selected, together with the revocation references.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * <code>RefsOnlyTimeStampV2Impl</code>.
 */
public class RefsOnlyTimeStampV2Impl extends XAdESTimeStampImpl 
  implements RefsOnlyTimeStampV2 {
  
  public RefsOnlyTimeStampV2Impl(DOMCryptoContext context, Node node) 
    throws MarshalException {
    super(node);
    // A null context is rejected before unmarshalling, which needs it.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }
  
  public RefsOnlyTimeStampV2Impl(List includes, 
      CanonicalizationMethodImpl canonicalizationMethod, String id, String tokenId) {
    // All four arguments are passed unchanged to the base time-stamp.
    super(includes, canonicalizationMethod, id, tokenId);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "RefsOnlyTimeStampV2";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getNamespace()
   */
  public String getNamespace() {
    // This element belongs to the v1.4.1 XAdES namespace, not the v1.3.2 one that
    // ObjectIdentifierImpl uses for Description.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isCompleteCertificateRefs()
   */
  boolean isCompleteCertificateRefs() {
    return false;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isCompleteCertificateRefsV2()
   */
  boolean isCompleteCertificateRefsV2() {
    return true;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isCompleteRevocationRefs()
   */
  boolean isCompleteRevocationRefs() {
    return true;
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isAttributeCertificateRefs()
   */
  boolean isAttributeCertificateRefs() {
    return false;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isAttributeCertificateRefsV2()
   */
  boolean isAttributeCertificateRefsV2() {
    return true;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#isAttributeRevocationRefs()
   */
  boolean isAttributeRevocationRefs() {
    return true;
  }

}
