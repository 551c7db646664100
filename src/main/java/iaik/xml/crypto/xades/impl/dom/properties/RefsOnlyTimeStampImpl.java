package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES element RefsOnlyTimeStamp: a time-stamp over the certificate and
 * revocation references, including the attribute ones.
 */
public class RefsOnlyTimeStampImpl extends XAdESTimeStampImpl implements RefsOnlyTimeStamp {

  /**
   * Constructor. Unmarshal the XAdES element RefsOnlyTimeStamp in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element RefsOnlyTimeStamp.
   * @throws MarshalException If the unmarshalling fails.
   */
  public RefsOnlyTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The context is checked before unmarshal, so a null context never reaches the parsing code.
    unmarshal(context);
  }

  /**
   * Constructor. Instantiates the XAdES element RefsOnlyTimeStamp.
   * 
   * @param includes This time-stamp's includes or <code>null</code>.
   * @param canonicalizationMethod This time-stamp's canonicalization method or <code>null</code>.
   * @param id This time-stamp's Id or <code>null</code>.
   * @param tokenId The Id of the time-stamp token or <code>null</code>.
   */
  public RefsOnlyTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod,
      String id, String tokenId) {
    super(includes, canonicalizationMethod, id, tokenId);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "RefsOnlyTimeStamp";
  }

  /**
   * All four flags return true, so this time-stamp covers both the complete and the attribute
   * references, for certificates as well as revocation data.
   */
  boolean isCompleteCertificateRefs() {
    return true;
  }

  boolean isCompleteRevocationRefs() {
    return true;
  }

  boolean isAttributeCertificateRefs() {
    return true;
  }

  boolean isAttributeRevocationRefs() {
    return true;
  }
}
