package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The XAdES v1.4.1 element xades141:ArchiveTimeStamp; besides the v1.3.2
 * properties it covers the counter signatures and the v1.4.1 properties.
 */
public class ArchiveTimeStamp141Impl extends ArchiveTimeStampImpl {

  /**
   * Constructor. Unmarshal the XAdES element ArchiveTimeStamp in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element ArchiveTimeStamp.
   * @throws MarshalException If the unmarshalling fails.
   */
  public ArchiveTimeStamp141Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(context, node);
  }

  /**
   * Constructor. Instantiates the XAdES element ArchiveTimeStamp.
   * 
   * @param includes This time-stamp's includes or <code>null</code>.
   * @param canonicalizationMethod This time-stamp's canonicalization method or <code>null</code>.
   * @param id This time-stamp's Id or <code>null</code>.
   * @param tokenId The Id of the time-stamp token or <code>null</code>.
   */
  public ArchiveTimeStamp141Impl(List includes, CanonicalizationMethodImpl canonicalizationMethod,
      String id, String tokenId) {
    super(includes, canonicalizationMethod, id, tokenId);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getNamespace()
   */
  public String getNamespace() {
    // Unlike the v1.3.2 element, this one lives in the v1.4.1 namespace, although both share one
    // base class.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  /**
   * These flags widen the set of earlier unsigned properties covered, on top of those enabled in
   * ArchiveTimeStampImpl. They are package-private, so only classes in this package can override
   * them.
   */
  boolean isCounterSignature() {
    return true;
  }

  boolean isCompleteCertificateRefsV2() {
    return true;
  }

  boolean isAttributeCertificateRefsV2() {
    return true;
  }

  boolean isRefsOnlyTimeStampV2() {
    return true;
  }

  boolean isSigAndRefsTimeStampV2() {
    return true;
  }

  boolean isSignaturePolicyStore() {
    return true;
  }

  /**
   * Turning off any of these flags changes the hashed input and breaks verification of existing
   * v1.4.1 archive time stamps.
   */
  boolean isRenewedDigests() {
    return true;
  }
}
