/*
 * Identifies a certificate by issuer name and serial number plus a digest of the certificate,
 * optionally with a URI telling where the certificate can be fetched. Because the class implements
 * DOMURIReference, an instance can itself be handed to a URI dereferencer. Instances are read from
 * a DOM node, where unmarshalAttributes reads the URI and putChildStructure fills the children.
 * They can also be built from a known digest value, from a certificate, or from an issuer/serial
 * plus a stream to hash. marshal writes the element and URI attribute and computes a missing
 * digest from digestInput. validate recomputes the digest from supplied or dereferenced octets,
 * caches it in digestValue, and compares it with the stored one.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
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
 * This class provides a concrete implementation of the CertID interface.
 */
public class CertIDImpl extends XadesDOMStructure implements CertID, DOMURIReference
{
  /**
   * Contains URI reference of the certificate.
   */
  private URI uri;
  
  /**
   * The hash algorithm and respective computed digest value.
   */
  private CertDigestImpl certDigest;
  
  /**
   * The <code>IssuerSerialImpl</code> of this <code>CertIDImpl</code>.
   */
  private IssuerSerialImpl issuerSerial;
  
  /**
   * Octets to hash at marshal time. Only the certificate and stream constructors set it; a missing
   * digest with no input makes marshal fail.
   */
  private InputStream digestInput;
  
  /**
   * Digest computed by validate, distinct from the stored value in certDigest; a later validate
   * call with null data reuses it.
   */
  private byte[] digestValue;

  /**
   * Constructs an CertIDImpl from an element.
   * 
   * @param context
   *            the context used for unmarshalling
   * @param node
   *            the element corresponding to the Cert
   * @throws MarshalException
   */
  public CertIDImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Fills uri from the attribute and certDigest/issuerSerial from the child elements.
    unmarshal(context);

    // Both the digest and the issuer/serial children are mandatory; a missing one rejects the
    // element.
    if (certDigest == null || issuerSerial == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }
  
  /**
   * Shared first step of the public constructors: a null uri leaves the field null, so no URI
   * attribute is written and getURI returns null.
   */
  private CertIDImpl(String uri)
  {
    if (uri != null) {
      try {
        this.uri = new URI(uri);
      } catch (URIException e) {
        throw new IllegalArgumentException("Argument 'uri' is not RFC 2396 complaint. " + e.getMessage());
      }
    }
  }
  
  /**
   * The digest value is already known and is given to CertDigestImpl together with the method; no
   * input stream is kept.
   */
  public CertIDImpl(String uri, DigestMethodImpl digestMethod, byte[] digestValue, IssuerSerialImpl issuerSerial)
  {
    this(uri);
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }
    if (digestValue == null) {
      throw new NullPointerException("Argument 'digestValue' must not be null.");
    }
    certDigest = new CertDigestImpl(digestMethod, digestValue);

    if (issuerSerial == null) {
      throw new NullPointerException("Argument 'issuerSerial' must not be null.");
    }
    this.issuerSerial = issuerSerial;
  }

  public CertIDImpl(String uri, X509Certificate certificate, DigestMethodImpl digestMethod)
  {
    this(uri);
    if (certificate == null) {
      throw new NullPointerException("Argument 'certificate' must not be null.");
    }
    iaik.x509.X509Certificate iaikCert = null;
    // The IAIK class is needed because its issuer DN is a Name that can render an RFC 2253 string;
    // other certificates are re-parsed from their encoding.
    if (certificate instanceof iaik.x509.X509Certificate) {
      iaikCert = (iaik.x509.X509Certificate)certificate;
    } else {
      try {
        iaikCert = new iaik.x509.X509Certificate(certificate.getEncoded());
      } catch (CertificateEncodingException e) {
        throw new IllegalArgumentException("Failed to encode given X509 certificate. " + e.getMessage());
      } catch (CertificateException e) {
        throw new IllegalArgumentException("Failed to decode given X509 certificate. " + e.getMessage());
      }
    }
    
    String issuerName;
    try {
      // The issuer is stored as an RFC 2253 string; a name that cannot be rendered that way is
      // rejected as an invalid argument.
      issuerName = ((Name)iaikCert.getIssuerDN()).getRFC2253String();
    } catch (RFC2253NameParserException e) {
      throw new IllegalArgumentException("Failed to encode IssuerName according to RFC 2253. " + e.getMessage());
    }
    
    BigInteger serialNumber = certificate.getSerialNumber();
    
    issuerSerial = new IssuerSerialImpl(issuerName, serialNumber);
    try {
      // The DER encoding of the given certificate becomes the input that marshal hashes.
      digestInput = new ByteArrayInputStream(certificate.getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalArgumentException("Failed to encode given X509 certificate, " + e.getMessage());
    }
    // Only the method is set, so marshal sees no digest value and hashes digestInput.
    certDigest = new CertDigestImpl(digestMethod);
  }
  
  /**
   * Caller supplies issuer/serial and the raw certificate octets; the digest is computed at
   * marshal time.
   */
  public CertIDImpl(String uri, IssuerSerialImpl issuerSerial, DigestMethodImpl digestMethod,
      InputStream digestInput)
  {
    this(uri);
    if (issuerSerial == null) {
      throw new NullPointerException("Argument 'issuerSerial' must not be null.");
    }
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
  
  /**
   * Returns the <code>IssuerSerial</code> of this <code>CertIDImpl</code>.
   * 
   * @return the IssuerSerial of this CertIDImpl.
   */
  public IssuerSerial getIssuerSerial()
  {
    return issuerSerial;
  }
  
  /**
   * Returns the <code>DigestAlgAndValue</code> of this <code>CertIDImpl</code>.
   * 
   * @return the DigestAlgAndValue of this CertIDImpl.
   */
  public DigestAlgAndValue getCertDigest()
  {
    return certDigest;
  }
  
  public String getLocalName()
  {
    return "Cert";
  }
  
  public Node getHere() 
  {
  	return super.getHere();
  }
  
  /**
   * No type attribute is associated with this reference, so dereferencers get null.
   */
  public String getType() 
  {
  	return null;
  }
  
  /**
   * Returns the parsed URI in string form, or null when none was given or read.
   */
  public String getURI() 
  {
  	String uriStr = null;
  	if (uri != null) {
	  uriStr = uri.toString();
  	}
    return uriStr;
  }
  
  protected List getChildStructures()
  {
    // call superclass getChildStructures() method to add own content too
    List ownContent = super.getChildStructures();
    // Null checks let this run on a partly filled object, e.g. while unmarshalling is still in
    // progress.
    if (certDigest != null) {
      ownContent.add(certDigest);
    }
    if (issuerSerial != null) {
      ownContent.add(issuerSerial);
    }
    return ownContent;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {
    // call superclass putChildStructure() method to add own child too
    super.putChildStructure(childStructure);

    // Called for each parsed child; a later child of the same type overwrites the earlier one.
    if (childStructure instanceof CertDigestImpl) {
    	certDigest = (CertDigestImpl)childStructure;
    } else if (childStructure instanceof IssuerSerialImpl) {
      issuerSerial = (IssuerSerialImpl)childStructure;
    }
  }
  
  protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException
  {
  	super.marshalAttributes(context, elem);
  	// URI is written as an attribute with an empty namespace and only when set, mirroring the
  	// no-namespace lookup in unmarshalAttributes.
  	if (uri != null) {
	    // set URI attribute
	    Attr a = DOMUtils.getOwnerDocument(elem).createAttributeNS("", "URI");
	    a.setValue(uri.toString());
	
	    elem.setAttributeNodeNS(a);
  	}
  }
  
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) 
  		  throws MarshalException
  {
  	super.unmarshalAttributes(attributes, context);
  	// read and initialize attributes
    Attr uriAttr = (Attr) attributes.getNamedItemNS(null, "URI");
    // An absent URI attribute leaves uri null; a value that fails to parse aborts unmarshalling.
    if (uriAttr != null) {
    		String uriStr = uriAttr.getValue();
        try {
          uri = new URI(uriStr);
        } catch (URIException e) {
          throw new MarshalException("URI reference '" + uriStr + "' is RFC 2396 complaint. " 
            + e.getMessage());
        }
    }
  }
  
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException 
  {
    Node xmlElement = super.marshal(context, parent, nextSibling);
    // The digest is computed only when absent, so the known-value constructor and unmarshalled
    // objects skip hashing.
    if (certDigest.getDigestValue() == null) {
      if (digestInput == null) {
        // With neither a stored value nor octets there is nothing to hash, because marshal does
        // not dereference the URI.
        throw new MarshalException("Failed to get input for digest calculation.");
      }
      // Calculate certificate digest value.
      try {
        certDigest.calculateAndAppendDigestValue(context, digestInput);
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate certificate digest.", e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate certificate digest.", e);
      }
    }
    return xmlElement;
  }

  /**
   * Returns true only if a stored digest value exists and equals the digest of the certificate
   * octets. With null data the octets are dereferenced, unless a digest from an earlier call is
   * cached.
   */
  public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException
  {
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null.");
    }
    if (data == null && digestValue != null) {
      // digest already calculated, reuse it
    } else {
      // Namespace declarations are distributed onto the node for the duration of the computation
      // and withdrawn in finally, even when dereferencing or hashing throws.
      List declarations = DOMUtils.distributeNSDeclarations((Element) getNode());

      try {
        if (data == null) {
          data = dereferenceData(context);
        }
      
        if (data instanceof OctetStreamData) {
          try {
            digestValue = certDigest.calculateDigestValue(((OctetStreamData)data).getOctetStream(), context);
          } catch (IOException e) {
            throw new XMLSignatureException("Failed to calculate certificate digest.", e);
          }
        } else {
          throw new XMLSignatureException("Failed to calculate certificate digest. Digest input must be octets.");
        }
      } finally {
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), declarations);
      }
    }

    // Without a stored digest value the result is false, regardless of the computed digest.
    return (certDigest.getDigestValue() != null)
        ? Arrays.equals(certDigest.getDigestValue(), digestValue) : false;
  }

  private Data dereferenceData(XMLCryptoContext context) throws XMLSignatureException
  {
    // The context's dereferencer is preferred, with the library default as fallback.
    URIDereferencer uriDereferencer = (context.getURIDereferencer() != null) 
    		? context.getURIDereferencer() : new URIDereferencerImpl();
    if (uriDereferencer == null) {
      throw new XMLSignatureException("No URIDereferencer set in provider");
    }
    try {
      // This object is passed as the reference, so its URI and here node drive the lookup.
      return uriDereferencer.dereference(this, context);
    } catch (URIReferenceException e) {
      throw new XMLSignatureException("Failed to dereference URI '"
          + getURI() + "'. ", e);
    }
  }
}
