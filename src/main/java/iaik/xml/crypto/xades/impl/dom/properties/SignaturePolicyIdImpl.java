package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.TransformsImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>SignaturePolicyId</code> element of ETSI TS 101 903.
 * 
 * <pre>
 *    SignaturePolicyId ::=
 *    &lt;xsd:element name=&quot;SignaturePolicyId&quot;&gt;
 *        &lt;xsd:complexType&gt;
 *            &lt;xsd:sequence&gt;
 *                &lt;xsd:element name=&quot;SigPolicyId&quot; type=&quot;ObjectIdentifier&quot;/&gt;
 *                &lt;xsd:element name=&quot;Transforms&quot; type=&quot;ds:Transforms&quot; minOccurs=&quot;0&quot;/&gt;
 *                &lt;xsd:element name=&quot;SigPolicyHash&quot; type=&quot;DigestAlgAndValue&quot; /&gt;
 *                &lt;xsd:element ref=&quot;SigPolicyQualifiers&quot; minOccurs=&quot;0&quot;/&gt;
 *            &lt;/xsd:sequence&gt;
 *        &lt;/xsd:complexType&gt;
 *    &lt;/xsd:element&gt;
 * </pre>
 */
public class SignaturePolicyIdImpl extends XadesDOMStructure implements SignaturePolicyId {

  private ObjectIdentifierImpl sigPolicyId;

  private TransformsImpl transforms;
  
  private SigPolicyHashImpl sigPolicyHash;

  private SigPolicyQualifiersListImpl sigPolicyQualifiers;

  /**
   * Holds the policy document given to the digest-calculating constructor or dereferenced in
   * marshal. It is cleared once marshal has digested it, so validate sees it only if marshal never
   * computed a digest.
   */
  private Data policyData;

  /**
   * Digest from the last marshal or validate run. validate compares the stored SigPolicyHash value
   * against it.
   */
  private byte[] calculatedDigest;
  
  /**
   * Unmarshalling constructor. SigPolicyId and SigPolicyHash are mandatory in the schema, so a
   * node missing either is rejected after unmarshal. Transforms and qualifiers stay null when they
   * are absent.
   */
  public SignaturePolicyIdImpl(DOMCryptoContext context,
      Node sigPolIdNode) throws MarshalException {
    super(sigPolIdNode);
    
    // The context is checked before unmarshal, which needs it.
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null");
    
    unmarshal(context);
    
    if (sigPolicyId == null || sigPolicyHash == null)
        throw new MarshalException("The content of element '" + sigPolIdNode + "' is not complete.");
  }

  /**
   * Creates a <code>SignaturePolicyId</code> with a complete
   * <code>SigPolicyHash</code>.
   * <p>
   * If the SPDocDigestAsInSpecification transform is contained in the
   * transform list, it must be the only transform.
   * </p>
   * 
   * @param sigPolicyId
   *          The signature policy <code>Identifier</code>.
   * @param transforms
   *          The list of <code>Transform</code> objects that the signer
   *          applied before digesting to ensure the right digest computation.
   * @param sigPolicyHash
   *          The digest of the signature policy document.
   * @param qualifiers
   *          List of signature policy qualifiers.
   */
  public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, 
      List transforms, SigPolicyHashImpl sigPolicyHash,
      List qualifiers) {
    
    if (sigPolicyId == null)
      throw new NullPointerException("Argument 'sigPolicyId' must not be null.");
    this.sigPolicyId = sigPolicyId;
    // The same ObjectIdentifier type is used under other element names, so the caller's instance
    // is changed here to be written as SigPolicyId.
    this.sigPolicyId.setLocalName("SigPolicyId");
      
    // A null list and an empty list both mean that no Transforms element is written.
    if (transforms != null && !transforms.isEmpty()) {
      // checkTransforms is true if SPDocDigestAsInSpecification appears anywhere in the list.
      // Together with the size test, that transform is allowed only as the sole transform.
      if (checkTransforms(transforms)) {
        if (transforms.size() > 1)
          throw new IllegalArgumentException("List of transforms contains the \"" 
              + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification" 
              + "\" transform." 
              + " No other transforms allowed."
              + " Remove either \"" 
              + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification" 
              + "\" transform" 
              + " or all the other transforms.");
      }
      this.transforms = new TransformsImpl(transforms);
    }

    // This is checked after the transforms, so an invalid transform list is reported before a
    // missing hash.
    if (sigPolicyHash == null)
      throw new NullPointerException("Argument 'sigPolicyHash' must not be null.");
    this.sigPolicyHash = sigPolicyHash;

    // An empty qualifier list is treated like null, and no SigPolicyQualifiers element is written.
    if (qualifiers != null && !qualifiers.isEmpty())
      this.sigPolicyQualifiers = new SigPolicyQualifiersListImpl(qualifiers);
    
  }

  /**
   * Creates a <code>SignaturePolicyId</code> whose digest value is calculated
   * during marshaling.
   * <p>
   * If the policyData parameter is <code>null</code>, the policy document is
   * obtained by dereferencing the SigPolicyId or, failing that, the SPURI
   * qualifiers. Dereferencing must succeed in this case.
   * </p><p>
   * The policy data is transformed with the given transforms, canonicalized
   * if it is not an octet stream, and digested with the given
   * <code>digestMethod</code> to fill the SigPolicyHash element.
   * </p>
   * 
   * @param sigPolicyId The signature policy <code>Identifier</code>.
   * @param transformList The list of <code>Transform</code> objects that the signer
   * applied to the policy document before digesting to ensure the right digest computation.
   * @param digestMethod The <code>DigestMethod</code> used to
   * calculate the DigestValue of the signature policy document.
   * @param policyData The signature policy document for which
   * the DigestValue is to be calculated, or <code>null</code>.
   * @param qualifierList List of signature policy qualifiers.
   */
  public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, 
      List transformList, DigestMethodImpl digestMethod,
      Data policyData, List qualifierList) {
    
    if (sigPolicyId == null)
      throw new NullPointerException("Argument 'sigPolicyId' must not be null");
    this.sigPolicyId = sigPolicyId;
    this.sigPolicyId.setLocalName("SigPolicyId");
      
    if (transformList != null && !transformList.isEmpty()) {
      if (checkTransforms(transformList)) {
        if (transformList.size() > 1)
          throw new IllegalArgumentException("List of transforms contains the \""
              + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification" 
              + "\" transform."
              + " No other transforms allowed. Remove either \""
              + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification" 
              + "\" transform"
              + " or all the other transforms.");
        // With SPDocDigestAsInSpecification, marshal digests the data untransformed and validate
        // refuses it. This constructor therefore rejects even a lone instance of it, and the
        // caller must supply the full SigPolicyHash through the other constructor.
        throw new IllegalArgumentException("No digest value for SigPolicyHash given" +
            ", but \"" + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification"
            + "\" transform is used." +
            " Please use the corresponding constructor for providing the" +
            " entire SigPolicyHash!");
      }
      this.transforms = new TransformsImpl(transformList);
    }
            
    if (digestMethod == null)
      throw new NullPointerException("Argument 'digestMethod' must not be null");
    // The hash starts with a method but no digest value. That null value is what makes marshal
    // compute the digest.
    this.sigPolicyHash = new SigPolicyHashImpl(digestMethod);
    
    // may be null (see method doc)
    this.policyData = policyData;
    
    if (qualifierList != null && !qualifierList.isEmpty()) 
      this.sigPolicyQualifiers = new SigPolicyQualifiersListImpl(qualifierList);
    
  }
  
  /**
   * Return the signature policy <code>Identifier</code>.
   */
  public ObjectIdentifier getSigPolicyId() {
    return sigPolicyId;
  }

  /**
   * Return the list of <code>Transform</code> objects that the signer
   * applied to the policy document before digesting.
   */
  public List getTransforms() {
    // Callers get an empty unmodifiable list, never null, when there is no Transforms element.
    return transforms != null ? transforms.getTransforms()
        : Collections.unmodifiableList(new ArrayList(0));
  }
  
  /**
   * Return the digest of the signature policy document.
   */
  public DigestAlgAndValue getSigPolicyHash() {
    return sigPolicyHash;
  }

  /**
   * Return the optional signature policy qualifiers. These qualifiers could be
   * used to totally or partially identify the signature policy document or to
   * provide user information. Partial identification of the signature policy
   * can be made using the {@link SPURI} Qualifier.
   */
  public List getSignaturePolicyQualifiers() {
    // Returns an empty unmodifiable list, never null, when there are no qualifiers.
    return sigPolicyQualifiers != null ? sigPolicyQualifiers.
          getSigPolicyQualifiers(): Collections.unmodifiableList(new ArrayList());
  }
  
  /* (non-Javadoc)
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "SignaturePolicyId";
  }

  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    // Children are added in the schema sequence order: SigPolicyId, Transforms, SigPolicyHash,
    // SigPolicyQualifiers.
    List childStructures = super.getChildStructures();
    childStructures.add(sigPolicyId);
    if (transforms != null)
      childStructures.add(transforms);
    if (sigPolicyHash != null)
      childStructures.add(sigPolicyHash);
    if (sigPolicyQualifiers != null)
      childStructures.add(sigPolicyQualifiers);
    return childStructures;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {

    super.putChildStructure(childStructure);

    // Each child is dispatched by type. A second child of the same type replaces the first.
    if (childStructure instanceof ObjectIdentifierImpl)
      sigPolicyId = (ObjectIdentifierImpl) childStructure;
    else if (childStructure instanceof TransformsImpl)
      transforms = (TransformsImpl) childStructure;
    else if (childStructure instanceof SigPolicyHashImpl)
      sigPolicyHash = (SigPolicyHashImpl) childStructure;
    else if (childStructure instanceof SigPolicyQualifiersListImpl)
      sigPolicyQualifiers = (SigPolicyQualifiersListImpl) childStructure;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    // The element is written first. The digest is computed only while SigPolicyHash has no value,
    // so the first constructor never recomputes, and a repeated marshal does not recompute either.
    Node signaturePolicyIdElement = super.marshal(context, parent, nextSibling);
    if (sigPolicyHash.getDigestValue() == null) {
      try {
        // Without supplied data, the SigPolicyId identifier is tried as a URI first, then the
        // SPURI qualifiers.
        if (policyData == null) {
          Data data = null;
          // If the context has no dereferencer, URIDereferencerImpl is used.
          final URIDereferencer dereferencer = (context.getURIDereferencer()
              != null) ? context.getURIDereferencer() 
                  : new URIDereferencerImpl();
                  
          // A failure here is ignored on purpose so that the SPURIs are still tried.
          try {
            data = dereferencer.dereference(
                (IdentifierImpl) sigPolicyId.getIdentifier(),
                    context);
          } catch (URIReferenceException e) {} 
          if (data == null) {
            data = dereferenceSPURIs(context);
          }
          
          if (data == null)
            throw new MarshalException("Failed to calculate signature policy" +
              " hash. Could not dereference any SPURI(s).");          
          policyData = data;
        } 

        if (transforms != null) {
          List transforms = this.transforms.getTransforms();

          // With SPDocDigestAsInSpecification the data is digested untransformed, and that
          // transform must stand alone.
          boolean doTransform = !checkTransforms(transforms);
          if (doTransform)
            policyData = this.transforms.applyTransforms(context, policyData);
          else if (transforms.size() > 1)
            throw new MarshalException("No other transform "
               + "permitted when transform \""
               + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification"
               + "\" is used.");
        }
      
        // Transforms may yield a node set. Inclusive canonicalization turns it into octets, and
        // the cast below depends on that.
        if (!(policyData instanceof OctetStreamData)) {
          // canonicalize data that is not yet an octet stream
          policyData = TransformService.getInstance(
              CanonicalizationMethod.INCLUSIVE, "DOM").transform(policyData, context); 
        }

        sigPolicyHash.calculateAndAppendDigestValue(context,
            ((OctetStreamData) policyData)
              .getOctetStream());
        // the policy data is read now: validate reuses the digest calculated here
        calculatedDigest = sigPolicyHash.getDigestValue();
        // The document is dropped after digesting. Later validate calls without data then reuse
        // calculatedDigest if the identifier cannot be dereferenced.
        policyData = null;

      } catch (XMLSignatureException e) {
        // Every failure surfaces as a MarshalException with the same message prefix and the
        // original cause attached.
        throw new MarshalException("Failed to calculate signature policy" +
          " hash. " + e.getMessage(), e);
      } catch (TransformException e) {
        throw new MarshalException("Failed to calculate signature policy" +
        " hash. " + e.getMessage(), e);
      } catch (NoSuchAlgorithmException e) {
        throw new MarshalException("Failed to calculate signature policy" +
        " hash. " + e.getMessage(), e);
      } catch (MarshalException e) {
        throw new MarshalException("Failed to calculate signature policy" +
        " hash. " + e.getMessage(), e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate signature policy" +
        " hash. " + e.getMessage(), e);
      }
    }
    return signaturePolicyIdElement;
  }    
  
  /**
   * Return the <code>Data</code> object obtained from the dereferences of the
   * SPURIs if exist, otherwise null.
   * 
   * @param context The context.
   * @return the data of the first SPURI that could be dereferenced, or null
   * @throws XMLSignatureException
   */
  protected Data dereferenceSPURIs(XMLCryptoContext context) 
      throws XMLSignatureException {
    
    // Only SPURI items inside SigPolicyQualifier contents count. Other qualifier content is
    // ignored. Returns null when there is nothing to try.
    if (sigPolicyQualifiers == null)
      return null;

    List spuris = new ArrayList();
    List qualifiers = sigPolicyQualifiers.getSigPolicyQualifiers();
    Iterator qualIter = qualifiers.iterator();
    while (qualIter.hasNext()) {
      Object qual = qualIter.next();
      if (qual instanceof SigPolicyQualifier) {
        List content = ((SigPolicyQualifier) qual).getContent();
        Iterator contentIter = content.iterator();
        while (contentIter.hasNext()) {
          Object contentItem = contentIter.next();
          if (contentItem instanceof SPURI)
            spuris.add(contentItem);
        }
      }
    }
    if (spuris.isEmpty()) {
      return null;
    }
    
    final URIDereferencer dereferencer = (context.getURIDereferencer()
        != null) ? context.getURIDereferencer() : new URIDereferencerImpl();

    if (dereferencer == null)
      throw new XMLSignatureException("No URIDereferencer set in provider");
      
    // dereference SPURIs until one works out                     
    Data data = null;  
    Iterator spuriIter = spuris.iterator();
    // Stops at the first SPURI that yields non-null data. Failures of single SPURIs are ignored,
    // so null means none worked. Each SPURI item must be an SPURIImpl for the cast.
    while (spuriIter.hasNext() && data == null) {
      SPURIImpl spuri = (SPURIImpl) spuriIter.next();
      try {
        data = dereferencer.dereference(spuri, context);
      } catch (URIReferenceException e) {}
    }
      
    return data;
  }
  
  /**
   * Return the <code>Data</code> object obtained from the dereferences of the
   * identifier, if no qualifier is set or the qualifier indicates OID_AS_URI.
   * 
   * @param context The context.
   * @return the dereferenced data, or null
   */
  private Data dereferenceIdentifier(XMLCryptoContext context) {

    Data data = null;
    // Only an identifier with no qualifier or with OID_AS_URI is treated as a URI. Any other
    // qualifier returns null without trying.
    if (sigPolicyId.getQualifier() == null
        || sigPolicyId.getQualifier().equals(Identifier.Qualifier.OID_AS_URI)) {
      final URIDereferencer dereferencer = (context.getURIDereferencer() != null)
          ? context.getURIDereferencer() : new URIDereferencerImpl();
      try {
        // A dereferencing failure yields null, and the caller then falls back to the SPURIs.
        data = dereferencer.dereference((URIReference) sigPolicyId.getIdentifier(), context);
      } catch (URIReferenceException e) { }
    } 
    return data;
  }

  /**
   * Validates the signature policy hash. Throws {@link XMLSignatureException}, if 
   * transform "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification" is included.
   * @return whether the calculated digest equals the stored digest value
   */
  public boolean validate(XMLCryptoContext validateContext,
      Data data) throws XMLSignatureException {
      
      // With SPDocDigestAsInSpecification present, no digest can be computed here, so validate
      // throws instead of returning false.
      if (transforms != null && checkTransforms(transforms.getTransforms()))
        throw new XMLSignatureException("SignaturePolicyId must be validated by other means." +
          " Transform \"" + "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification"
          + "\" included.");
      
      // Data is taken in this order: the argument, then policyData kept from the calculating
      // constructor, then the identifier, and finally the SPURIs below.
      if (data == null) {
        data = policyData == null ? 
            dereferenceIdentifier(validateContext) : policyData;
      }

      // When there is no data but a digest already exists from marshal or an earlier validate,
      // that digest is compared without recomputing.
      if (data == null && calculatedDigest != null) {

        // reuse the digest calculated before
      } else {

        Element node = (Element) getNode();
        /* List of inherited NS declarations after propagating. Necessary to 
         * restore the original state of the policy document parts when using 
         * a validateContext. */
        List distributedNSDecls = DOMUtils.distributeNSDeclarations(node);
        
        try {
          if (data == null) {
            // SPURIs are tried only after the identifier has failed. If they also fail, validation
            // throws rather than returning false.
            data = dereferenceSPURIs(validateContext);
            if (data == null)
              throw new XMLSignatureException("Failed to validate signature policy hash." +
                " Could not dereference any SPURI.");          
          }

          // All transforms are applied here, because the SPDocDigestAsInSpecification case was
          // rejected above.
          if (transforms != null)
            data = transforms.applyTransforms(validateContext, data);
          if (!(data instanceof OctetStreamData)) {
            // canonicalize data that is not yet an octet stream
            data = TransformService.getInstance(
                CanonicalizationMethod.INCLUSIVE, "DOM").transform(data, validateContext); 
          }
          // This overwrites calculatedDigest, and later calls without data reuse it.
          calculatedDigest = sigPolicyHash.calculateDigestValue(
              ((OctetStreamData) data).getOctetStream(), validateContext);
        } catch (NoSuchAlgorithmException e) {
          throw new XMLSignatureException(e);
        } catch (TransformException e) {
          throw new XMLSignatureException(e);
        } catch (IOException e) {
          throw new XMLSignatureException(e);
        } finally {
          // Runs on success and on failure, so the namespace declarations are always withdrawn.
          DOMUtils.withdrawDistributedNSDeclarations(node, distributedNSDecls);
        }
      }
      // Returns false when the stored hash has no value. Arrays.equals compares content, and a
      // null calculatedDigest never matches.
      return (sigPolicyHash.getDigestValue() != null) ? 
          Arrays.equals(sigPolicyHash.getDigestValue(), calculatedDigest) : false;
  }

  /**
   * Goes though the transform stack in the given list. Returns true,
   * if the SPDocDigestAsInSpecification transform is found.
   * @param list A list containing the transforms.
   * @return whether the SPDocDigestAsInSpecification transform is contained
   */
  protected boolean checkTransforms(List list) {
    // True if any element's algorithm equals the SPDocDigestAsInSpecification URI. An empty list
    // gives false. Every element must be a Transform with a non-null algorithm.
    Iterator iter = list.iterator();
    int counter = 0;
    boolean found = false;
    while (iter.hasNext()) {
      Transform transform = (Transform) iter.next();
      if (transform.getAlgorithm().equals(
          "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification")) {
        found = true;
        if (counter > 0)
          break;
      }
      counter++;
    }
    return found;
  }
}
