/*
 * Models a reference to a CRL as a pair: a CRL identifier (issuer, issue time, optional CRL
 * number, URI) and a digest method with its value. An instance comes from one of three sources. It
 * can be read from a DOM node, where unmarshal routes each parsed child into putChildStructure. It
 * can be built from ready-made parts. Or it can be built from a CRL or an input stream, in which
 * case the digest value is left empty and filled in later. marshal writes the element and computes
 * a missing digest, either from the stored stream or from octets dereferenced through the
 * identifier's URI. validate recomputes the digest from supplied or dereferenced octets, caches it
 * in crlDigest, and compares it with the stored value.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CRLNumber;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides a concrete implementation of the CRLRef
 * interface.
 */
public class CRLRefImpl extends XadesDOMStructure implements CRLRef
{
  /**
   * Identifies the CRL through its associated issuer name and issue time.
   */
  private CRLIdentifierImpl crlIdentifier;
  
  /**
   * Contains digest value of entire DER encoded X509CRL using the specified digest method.
   */
  private DigestAlgAndValueImpl digestAlgAndValue;
  
  /**
   * Octets to hash when marshal finds no digest value. Only the CRL and stream constructors set
   * it; otherwise it stays null and marshal dereferences through the identifier instead.
   */
  private InputStream digestInput;
  
  /**
   * Digest computed by validate, kept so a later validate call with null data can compare without
   * recomputing.
   */
  private byte[] crlDigest;

  /**
   * Constructs an CRLRefImpl from an element.
   * 
   * @param context
   *            the context used for unmarshalling
   * @param node
   *            the element corresponding to the CRLRef
   * @throws MarshalException
   */
  public CRLRefImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    // The node is stored first so that unmarshal can read its children and fill both fields
    // through putChildStructure.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);

    // Both children are required; a CRLRef element lacking either one is rejected here rather than
    // leaving a half-filled object.
    if (crlIdentifier == null || digestAlgAndValue == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }
  
  /**
   * Wraps existing parts without computing anything. marshal later computes a digest only if the
   * given digestAlgAndValue reports no digest value.
   */
  public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestAlgAndValueImpl digestAlgAndValue)
  {
    if (crlIdentifier == null) {
      throw new NullPointerException("Argument 'crlIdentifier' must not be null.");
    }
    this.crlIdentifier = crlIdentifier;
    
    if (digestAlgAndValue == null) {
      throw new NullPointerException("Argument 'digestAlgAndValue' must not be null.");
    }
    this.digestAlgAndValue = digestAlgAndValue;
  }
  
  public CRLRefImpl(X509CRL x509CRL, DigestMethodImpl digestMethod, String uri)
  {
    if (x509CRL == null) {
      throw new NullPointerException("Argument 'x509CRL' must not be null");
    }
    // The issuer DN, thisUpdate and the optional CRL number form the identifier, together with the
    // caller's uri.
    Principal issuerDN = x509CRL.getIssuerDN();
    try {
      Date thisUpdate = x509CRL.getThisUpdate();
      BigInteger crlNumber = null;
      iaik.x509.X509CRL iaikX509CRL = null;

      // The IAIK class is needed to look up the CRLNumber extension by type; a CRL from another
      // provider is re-parsed from its DER encoding.
      if (x509CRL instanceof iaik.x509.X509CRL) {
        iaikX509CRL = (iaik.x509.X509CRL)x509CRL;
      } else {
        iaikX509CRL = new iaik.x509.X509CRL(x509CRL.getEncoded());
      }
      CRLNumber crlNumberExt = (CRLNumber)iaikX509CRL.getExtension(CRLNumber.oid);
      // The CRL number is optional, so an absent extension leaves crlNumber null in the
      // identifier.
      if (crlNumberExt != null) {
        crlNumber = crlNumberExt.getCRLNumber();
      }
      crlIdentifier = new CRLIdentifierImpl(issuerDN, thisUpdate, crlNumber, uri);
      // The full DER encoding is the digest input that marshal hashes later.
      digestInput = new ByteArrayInputStream(x509CRL.getEncoded());
    } catch (X509ExtensionInitException e) {
      // Extension-parsing and encoding failures are both reported as an invalid argument, carrying
      // the original message.
      throw new IllegalArgumentException("Argument 'x509CRL' invalid. " + e.getMessage());
    } catch (CRLException e) {
      throw new IllegalArgumentException("Argument 'x509CRL' invalid. " + e.getMessage());
    }

    // This check runs after the CRL has been processed, so an invalid CRL is reported before a
    // null digestMethod.
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }
    // Only the method is set; the digest value stays absent until marshal computes it from
    // digestInput.
    digestAlgAndValue = new DigestAlgAndValueImpl(digestMethod);
  }
  
  /**
   * Caller supplies the identifier and the raw octets to hash; the digest value is computed at
   * marshal time.
   */
  public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestMethodImpl digestMethod, InputStream digestInput)
  {
    if (crlIdentifier == null) {
      throw new NullPointerException("Argument 'crlIdentifier' must not be null.");
    }
    this.crlIdentifier = crlIdentifier;
    
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }
    digestAlgAndValue = new DigestAlgAndValueImpl(digestMethod);
    
    if (digestInput == null) {
      throw new NullPointerException("Argument 'digestInputStream' must not be null.");
    }
    this.digestInput = digestInput;
  }
  
  /**
   * Returns the <code>DigestAlgAndValue</code> of this
   * <code>CRLRef</code>. Contains the digest value of the entire
   * DER encoded CRL.
   * 
   * @return the <code>DigestAlgAndValue</code> of this <code>CRLRef</code>.
   */
  public DigestAlgAndValue getDigestAlgAndValue()
  {
    return digestAlgAndValue;
  }

  /**
   * Returns the <code>CRLIdentifier</code> of this <code>CRLRef</code>.
   * 
   * @return the <code>CRLIdentifier</code> of this <code>CRLRef</code>.
   */
  public CRLIdentifier getCRLIdentifier()
  {
    return crlIdentifier;
  }

  public String getLocalName()
  {
    return "CRLRef";
  }

  protected List getChildStructures()
  {
    // call superclass getChildStructures() method to add own content too
    List ownContent = super.getChildStructures();
    // The digest child is listed before the identifier.
    ownContent.add(digestAlgAndValue);
    if (crlIdentifier != null) {
      ownContent.add(crlIdentifier);
    }
    return ownContent;
  }

  /**
   * Called for each child parsed during unmarshal; a repeated child of the same type overwrites
   * the earlier one, and other types are left to the superclass.
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {
    // call superclass putChildStructure() method to add own child too
    super.putChildStructure(childStructure);
    if (childStructure instanceof DigestAlgAndValueImpl) {
      digestAlgAndValue = (DigestAlgAndValueImpl)childStructure;
    } else if (childStructure instanceof CRLIdentifierImpl) {
      crlIdentifier = (CRLIdentifierImpl)childStructure;
    }
  }
  
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException
  {
    // The element is written first; the digest is computed only when no value is present, e.g. for
    // the CRL and stream constructors.
    Node xmlElement = super.marshal(context, parent, nextSibling);
    if (digestAlgAndValue.getDigestValue() == null) {
      try {
        InputStream input = digestInput;
        // Without stored octets, the CRL is fetched through the identifier's URI; only an octet
        // stream can be hashed.
        if (input == null) {
          Data data = dereferenceData(context);
          if (data instanceof OctetStreamData) {
            input = ((OctetStreamData)data).getOctetStream();
          } else {
            throw new MarshalException("Failed to calculate CRL digest. Digest input must be octets.");
          }
        }
        
        digestAlgAndValue.calculateAndAppendDigestValue(context, input);
      } catch (XMLSignatureException e) {
        // Signature and I/O failures during hashing are both wrapped as MarshalException with the
        // cause kept.
        throw new MarshalException("Failed to calculate CRL digest.", e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate CRL digest.", e);
      }
    }
    return xmlElement;
  }

  /**
   * Returns true only if a stored digest value exists and equals the digest of the CRL octets.
   * With null data the octets are dereferenced, unless a digest from an earlier call is cached.
   */
  public boolean validate(XMLCryptoContext context, Data data) throws XMLSignatureException
  {
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null.");
    }
    if (data == null && crlDigest != null) {
      // digest already calculated, reuse it
    } else {
      // Namespace declarations are pushed onto the node while dereferencing and hashing run. The
      // finally block withdraws them so the DOM is restored even when either step throws.
      List declarations = DOMUtils.distributeNSDeclarations((Element) getNode());

      try {
        if (data == null) {
          data = dereferenceData(context);
        }
      
        if (!(data instanceof OctetStreamData)) {
          throw new XMLSignatureException("Failed to calculate crl digest. Digest input must be octets.");
        }
        try {
          crlDigest = digestAlgAndValue.calculateDigestValue(((OctetStreamData)data).getOctetStream(), context);
        } catch (IOException e) {
          throw new XMLSignatureException("Failed to calculate certificate digest.", e);
        }
      } finally {
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), declarations);
      }
    }

    // A CRLRef without a stored digest value never validates, whatever was computed.
    return (digestAlgAndValue.getDigestValue() != null)
        ? Arrays.equals(digestAlgAndValue.getDigestValue(), crlDigest) : false;
  }

  private Data dereferenceData(XMLCryptoContext context) throws XMLSignatureException
  {
    // The context's dereferencer is preferred, with the library default as fallback; the
    // identifier itself is passed as the URI reference.
    URIDereferencer uriDereferencer = (context.getURIDereferencer() != null) 
    	? context.getURIDereferencer() : new URIDereferencerImpl();
    if (uriDereferencer == null) {
      throw new XMLSignatureException("No URIDereferencer set in provider");
    }
    try {
      return uriDereferencer.dereference(crlIdentifier, context);
    } catch (URIReferenceException e) {
      throw new XMLSignatureException("Failed to dereference URI '"
          + crlIdentifier.getURI() + "'. ", e);
    }
  }
  
  /**
   * Concatenates the local name with the string forms of the identifier and the digest.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getLocalName() + ":\n");
    buf.append(getCRLIdentifier());
    buf.append(getDigestAlgAndValue());
    return buf.toString();
  }  
}
