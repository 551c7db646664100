package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.utils.RFC2253NameParserException;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ResponderID;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * The XAdES element OCSPRef: the OCSPIdentifier of an OCSP response and the
 * DigestAlgAndValue over its DER encoding.
 */
public class OCSPRefImpl extends XadesDOMStructure implements OCSPRef {

  /**
   * Identifies the OCSP response through its responder and production time.
   */
  private OCSPIdentifierImpl ocspIdentifier_;

  /**
   * Digest of the DER encoded OCSP response. May be null.
   */
  private DigestAlgAndValueImpl digestAlgAndValue_;

  /**
   * The DER encoded OCSP response to digest when marshalling. May be null.
   */
  private InputStream digestInput_;

  /**
   * Constructor. Unmarshal the XAdES element OCSPRef in node.
   * 
   * @param context The cryptographic information to resolve URI references.
   * @param node The XAdES element OCSPRef.
   * @throws MarshalException If the unmarshalling fails.
   */
  public OCSPRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Unmarshalling fills the fields through putChildStructure, so the completeness check must
    // come after this call.
    unmarshal(context);

    // OCSPIdentifier is mandatory, while DigestAlgAndValue may be absent. A node without an
    // identifier is rejected here rather than failing later during marshalling.
    if (ocspIdentifier_ == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Constructor from an identifier and a digest already computed.
   * 
   * @param ocspIdentifier The OCSPIdentifier. Must not be null.
   * @param digestAlgAndValue The digest of the OCSP response. May be null.
   */
  public OCSPRefImpl(OCSPIdentifierImpl ocspIdentifier, DigestAlgAndValueImpl digestAlgAndValue) {
    if (ocspIdentifier == null) {
      throw new NullPointerException("Argument 'ocspIdentifier' must not be null.");
    }
    ocspIdentifier_ = ocspIdentifier;
    digestAlgAndValue_ = digestAlgAndValue;
  }

  /**
   * Constructor from an OCSP response, digested with the given method when marshalled.
   * 
   * @param ocspResponse The OCSP response (a basic response).
   * @param digestMethod The digest method.
   * @param uri The URI of the OCSP response. May be null.
   */
  public OCSPRefImpl(OCSPResponse ocspResponse, DigestMethodImpl digestMethod, String uri) {
    // The DER encoding is taken once and buffered, so the digest computed in marshal covers
    // exactly these bytes.
    this(identifierOf(ocspResponse, uri), digestMethod,
        new ByteArrayInputStream(ocspResponse.getEncoded()));
  }

  /**
   * Constructor from an identifier and the OCSP response to digest when marshalled.
   * 
   * @param ocspIdentifier The OCSPIdentifier. Must not be null.
   * @param digestMethod The digest method.
   * @param digestInput The DER encoded OCSP response.
   */
  public OCSPRefImpl(OCSPIdentifierImpl ocspIdentifier, DigestMethodImpl digestMethod,
      InputStream digestInput) {
    // The DigestAlgAndValue starts with no digest value, so marshal computes the digest from
    // digestInput_.
    this(ocspIdentifier, new DigestAlgAndValueImpl(digestMethod));
    if (digestInput == null) {
      throw new NullPointerException("Argument 'digestInput' must not be null.");
    }
    digestInput_ = digestInput;
  }

  private static OCSPIdentifierImpl identifierOf(OCSPResponse ocspResponse, String uri) {
    // Only a basic response is accepted. Any other response type makes this cast throw
    // ClassCastException.
    BasicOCSPResponse response = (BasicOCSPResponse) ocspResponse.getResponse();
    ResponderID responderID = response.getResponderID();
    try {
      // A responder identified by name is stored as its RFC 2253 string, otherwise by its key
      // hash. Either way the response's production time is kept.
      return responderID.byName()
          ? new OCSPIdentifierImpl(responderID.getName().getRFC2253String(), response.getProducedAt(), uri)
          : new OCSPIdentifierImpl(responderID.getKeyHash(), response.getProducedAt(), uri);
    } catch (RFC2253NameParserException e) {
      // A responder name that cannot be rendered as RFC 2253 is reported as an invalid argument,
      // not as a parser exception.
      throw new IllegalArgumentException("Argument 'ocspResponse' invalid. " + e.getMessage());
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "OCSPRef";
  }

  protected List getChildStructures() {
    List children = super.getChildStructures();
    // The identifier is always added first and the digest only when present, which keeps the
    // element order OCSPIdentifier, DigestAlgAndValue.
    children.add(ocspIdentifier_);
    if (digestAlgAndValue_ != null) {
      children.add(digestAlgAndValue_);
    }
    return children;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    if (childStructure instanceof OCSPIdentifierImpl) {
      ocspIdentifier_ = (OCSPIdentifierImpl) childStructure;
    } else if (childStructure instanceof DigestAlgAndValueImpl) {
      digestAlgAndValue_ = (DigestAlgAndValueImpl) childStructure;
    }
  }

  /**
   * Marshals this OCSPRef and calculates the digest of the OCSP response if not yet done.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    // The child elements must exist before the digest value can be appended, so the superclass
    // marshals first.
    Node element = super.marshal(context, parent, nextSibling);
    // A digest that was unmarshalled or passed in already is kept as it is. Only a missing value
    // is calculated.
    if (digestAlgAndValue_ != null && digestAlgAndValue_.getDigestValue() == null) {
      try {
        digestAlgAndValue_.calculateAndAppendDigestValue(context, digestInput_);
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate OCSP response digest.", e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate OCSP response digest.", e);
      }
    }
    return element;
  }
}
