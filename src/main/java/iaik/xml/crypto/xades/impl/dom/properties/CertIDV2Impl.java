/*
 * Models one certificate reference made of an optional URI, a certificate digest and an optional
 * issuer/serial. It also acts as a DOM URI reference so that the URI can be dereferenced. The
 * digest value may be given directly, or left empty together with an input (a certificate's
 * encoding or a stream); marshal then computes the value from that input and appends it after the
 * element is written. validate recomputes the digest from supplied or dereferenced octets, caches
 * it in calculatedDigest and compares it byte for byte with the stored value.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XAdES implementation of xades:CertIDV2 interface.
 */
public class CertIDV2Impl extends XadesDOMStructure implements CertIDV2, DOMURIReference {

  /**
   * Optional URI attribute. When null, no URI is written and getURI returns null.
   */
  private URI uri;

  private CertDigestImpl certDigest;

  private IssuerSerialV2Impl issuerSerial;

  /**
   * Source for the digest when no value was supplied. Only marshal reads it.
   */
  private InputStream digestInput;

  /**
   * Last digest computed by validate. It lets a later validate call with no data skip
   * recomputation.
   */
  private byte[] calculatedDigest;

  public CertIDV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);

    if (context == null) throw new NullPointerException("Argument 'context' must not be null");

    // A parsed element that leaves certDigest unset after unmarshal is rejected below as
    // incomplete.
    unmarshal(context);

    if (certDigest == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  /**
   * Shared by the public constructors. A null uri leaves the field null, and a malformed one
   * becomes an IllegalArgumentException.
   */
  private CertIDV2Impl(String uri) {
    if (uri != null) {
      try {
        this.uri = new URI(uri);
      } catch (URIException e) {
        throw new IllegalArgumentException("Argument 'uri' is not RFC 2396 complaint. "
            + e.getMessage());
      }
    }
  }

  public CertIDV2Impl(String uri, DigestMethodImpl digestMethod, byte[] digestValue) {
    this(uri, digestMethod, digestValue, null);
  }

  public CertIDV2Impl(String uri, DigestMethodImpl digestMethod, byte[] digestValue,
      IssuerSerialV2Impl issuerSerial) {
    this(uri);

    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }

    if (digestValue == null) {
      throw new NullPointerException("Argument 'digestValue' must not be null.");
    }

    // The digest value is fixed here, so marshal will not compute one.
    certDigest = new CertDigestImpl(digestMethod, digestValue);

    this.issuerSerial = issuerSerial;
  }

  public CertIDV2Impl(String uri, X509Certificate cert, DigestMethodImpl digestMethod,
      boolean includeIssuerSerial) {
    this(uri);

    if (cert == null) {
      throw new NullPointerException("Argument 'certificate' must not be null.");
    }

    iaik.x509.X509Certificate iaikCert;

    // A certificate that is not the IAIK type is re-parsed from its encoding so that
    // IssuerSerialV2Impl receives the IAIK type.
    if (cert instanceof iaik.x509.X509Certificate) {
      iaikCert = (iaik.x509.X509Certificate) cert;
    } else {
      try {
        iaikCert = new iaik.x509.X509Certificate(cert.getEncoded());
      } catch (CertificateEncodingException e) {
        throw new IllegalArgumentException("Failed to encode given X509 certificate. "
            + e.getMessage());
      } catch (CertificateException e) {
        throw new IllegalArgumentException("Failed to decode given X509 certificate. "
            + e.getMessage());
      }
    }

    // Issuer and serial are taken from the converted certificate only when requested.
    if (includeIssuerSerial) issuerSerial = new IssuerSerialV2Impl(iaikCert);

    try {
      // The encoding of the given certificate becomes the digest input. The digest itself is
      // computed at marshal time.
      digestInput = new ByteArrayInputStream(cert.getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalArgumentException("Failed to encode given X509 certificate, "
          + e.getMessage());
    }

    // The digest structure starts without a value; marshal fills it in from digestInput.
    certDigest = new CertDigestImpl(digestMethod);
  }

  public CertIDV2Impl(String uri, DigestMethodImpl digestMethod, InputStream digestInput) {
    this(uri, null, digestMethod, digestInput);
  }

  public CertIDV2Impl(String uri, IssuerSerialV2Impl issuerSerial,
      DigestMethodImpl digestMethod, InputStream digestInput) {
    this(uri);

    // issuerSerial may be null, in which case no issuer/serial child is written.
    this.issuerSerial = issuerSerial;

    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }

    certDigest = new CertDigestImpl(digestMethod);

    if (digestInput == null) {
      throw new NullPointerException("Argument 'digestInput' must not be null.");
    }

    this.digestInput = digestInput;
  }

  public IssuerSerialV2 getIssuerSerialV2() {
    return issuerSerial;
  }

  public DigestAlgAndValue getCertDigest() {
    return certDigest;
  }

  public Node getHere() {
    return super.getHere();
  }

  /**
   * No Type is associated with this reference, so dereferencers see null.
   */
  public String getType() {
    return null;
  }

  public String getURI() {
    String result = null;

    if (uri != null) result = uri.toString();

    return result;
  }

  public String getLocalName() {
    return "Cert";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();

    // The digest is added before the issuer/serial, and this order fixes the order of the child
    // elements on output.
    if (certDigest != null) result.add(certDigest);
    if (issuerSerial != null) result.add(issuerSerial);

    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // A parsed child replaces any earlier value of the same kind. Other children stay only with
    // the superclass.
    if (childStructure instanceof CertDigestImpl) {
      certDigest = (CertDigestImpl) childStructure;
    } else if (childStructure instanceof IssuerSerialV2Impl) {
      issuerSerial = (IssuerSerialV2Impl) childStructure;
    }
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {
    super.marshalAttributes(context, element);

    if (uri != null) {
      // The URI attribute is unqualified, matching the lookup with a null namespace in
      // unmarshalAttributes.
      Attr attribute = DOMUtils.getOwnerDocument(element).createAttributeNS("", "URI");
      attribute.setValue(uri.toString());
      element.setAttributeNodeNS(attribute);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    super.unmarshalAttributes(attrs, context);

    Attr attr = (Attr) attrs.getNamedItemNS(null, "URI");

    if (attr != null) {
      String uri = attr.getValue();

      try {
        this.uri = new URI(uri);
      } catch (URIException e) {
        throw new MarshalException("URI reference '" + uri + "' is RFC 2396 complaint. "
            + e.getMessage());
      }
    }
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {

    // The element is written first so the computed digest value can be appended to the digest
    // child that now exists.
    Node node = super.marshal(context, parent, nextSibling);

    // Runs only when no digest value exists. A missing input at that point is a marshal failure.
    if (certDigest.getDigestValue() == null) {
      if (digestInput == null) {
        throw new MarshalException("Failed to get input for digest calculation.");
      }

      try {
        certDigest.calculateAndAppendDigestValue(context, digestInput);
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate certificate digest.", e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate certificate digest.", e);
      }
    }

    return node;
  }

  public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException {
    if (context == null) throw new NullPointerException("Argument 'context' must not be null.");

    // Skips work when validate is called again without data after a digest was already computed. A
    // call with data always recomputes.
    if ((data == null) && (calculatedDigest != null)) {
      // no data and digest already known -> nothing to do
    } else {
      // contains also distributed namespaces of parent
      List inheritedNamespaces = DOMUtils.distributeNSDeclarations((Element) getNode());

      try {
        if (data == null) {
          // dereference URI
          data = dereferenceData(context);
        }

        // Only octet-stream data can be hashed. Any other Data type fails validation with an
        // exception.
        if (data instanceof OctetStreamData) {
          try {
            calculatedDigest = certDigest.calculateDigestValue(
                ((OctetStreamData) data).getOctetStream(), context);
          } catch (IOException e) {
            throw new XMLSignatureException("Failed to calculate certificate digest.", e);
          }
        } else {
          throw new XMLSignatureException("Failed to calculate certificate digest."
              + " Digest input must be octets.");
        }
      } finally {
        // remove distributed namespaces of parent
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), inheritedNamespaces);
      }
    }

    // Example: if the stored digest bytes equal the digest of the dereferenced octets, the result
    // is true. If no stored value exists, the result is false regardless of calculatedDigest.
    if (certDigest.getDigestValue() != null) {
      return Arrays.equals(certDigest.getDigestValue(), calculatedDigest);
    } else {
      return false;
    }
  }

  private Data dereferenceData(XMLCryptoContext context) throws XMLSignatureException {

    // Falls back to URIDereferencerImpl when the context has none. This object is passed as the
    // URIReference, so its URI and here node drive resolution.
    URIDereferencer dereferencer =
        context.getURIDereferencer() != null ? context.getURIDereferencer() : new URIDereferencerImpl();

    if (dereferencer == null)
      throw new XMLSignatureException("No URIDereferencer set in provider");

    try {
      return dereferencer.dereference(this, context);
    } catch (URIReferenceException e) {
      throw new XMLSignatureException("Failed to dereference URI '" + getURI() + "'. ", e);
    }
  }

}
