/*
 * Implements the behaviour shared by XAdES time-stamp properties: it holds Include references, an
 * optional canonicalization method and at most one encapsulated time-stamp, and it computes the
 * bytes the time-stamp covers. That input comes from the Include elements, or, when there are
 * none, from canonicalized earlier sibling properties picked by the is... predicates that
 * subclasses override. produceAndAppendTimeStamp builds the input, sends it to a
 * TimeStampProcessor taken from the context, wraps the token as an EncapsulatedTimeStamp and
 * marshals it under this node. validate rebuilds the same input and checks the token's hash,
 * keeping the outcome in validationStatus_. When the cacheReference property is true, both methods
 * keep a copy of the input bytes.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;
import iaik.xml.filter.impl.CachedInputStream;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class XAdESTimeStampImpl extends XadesDOMStructure implements XAdESTimeStamp {

  /**
   * These are three-state validation values. UNKNOWN means not validated yet, or no token was
   * present at the last validation.
   */
  protected static final int UNKNOWN = -1;

  protected static final int INVALID = 0;

  protected static final int VALID = 1;

  /* sequence -> include* */
  protected List includes_;

  /* sequence -> canonicalizationMethod? */
  protected CanonicalizationMethodImpl canonicalizationMethod_;

  /* sequence -> encapsulatedTimeStamp? */
  protected EncapsulatedTimeStampImpl encTS_;

  protected String id_;

  /**
   * validate only computes a result while the status is UNKNOWN, so a VALID or INVALID outcome is
   * reused on every later call.
   */
  protected int validationStatus_ = UNKNOWN;

  /* represents encTS@Id */
  protected String tokenId_;

  /**
   * This is set only while producing or validating with cacheReference true. It holds the bytes of
   * the most recent time-stamp input.
   */
  protected CachedInputStream cachedTimeStampInput_;

  /* cached Class object of iaik.xml.crypto.xades.Include */
  static Class includeClass;

  /*
   * Constructor. For use with unmarshalling.
   * 
   * @param node node representing the XAdES time-stamp element
   */
  protected XAdESTimeStampImpl(Node node) {
    super(node);
    // The unmarshalling constructor starts with an empty, mutable list, which putChildStructure
    // fills as Include children are read.
    includes_ = new ArrayList();
  }

  /*
   * Constructor.
   * 
   * @param includes list of Include objects or <code>null</code>
   * @param canonicalizationMethod the CanonicalizationMethod or <code>null</code>
   * @param id the XML ID for the time-stamp or <code>null</code>
   * @param tokenId the XML ID for the time-stamp token or <code>null</code>
   */
  protected XAdESTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod,
      String id, String tokenId) {
    // The includes are copied through Utils.copyList, checked against the Include class. That
    // class is loaded on first use and cached in the static includeClass field for later
    // instances.
    includes_ = Utils.copyList(includes, includeClass == null ? (includeClass = loadClass("iaik.xml.crypto.xades.Include")) : includeClass,
        "includes", true, true);
    this.canonicalizationMethod_ = canonicalizationMethod;
    this.id_ = id;
    this.tokenId_ = tokenId;
  }

  public CanonicalizationMethod getCanonicalizationMethod() throws NoSuchAlgorithmException {
    // With no explicit method, this falls back to inclusive canonicalization and looks up a new
    // TransformService on each call.
    if (canonicalizationMethod_ == null) {
      TransformService transformService = null;
      // A delegation provider registered for the inclusive transform service is preferred. When
      // there is none, the default provider lookup is used.
      Provider provider = XSecProvider.getDelegationProvider("TransformService."
          + CanonicalizationMethod.INCLUSIVE, null);
      if (provider != null) {
        try {
          transformService = TransformService
              .getInstance(CanonicalizationMethod.INCLUSIVE, "DOM", provider);
        } catch (NoSuchMethodError nsme) {
          try {
            transformService = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM",
                provider.getName());
          } catch (NoSuchProviderException e) {
            final NoSuchProviderException providerException = e;
            // The method may only throw NoSuchAlgorithmException, so the provider failure is
            // exposed by overriding getCause.
            throw new NoSuchAlgorithmException() {
              public Throwable getCause() {
                return providerException;
              }
            };
          }
        }
      } else {
        transformService = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM");
      }
      // This cast relies on the service found for the inclusive algorithm being a
      // CanonicalizationMethod.
      return (CanonicalizationMethod) transformService;
    } else {
      return canonicalizationMethod_;
    }
  }

  public List getIncludes() {
    // The view is read-only, but Includes added later through putChildStructure still show through
    // it.
    return Collections.unmodifiableList(includes_);
  }

  public TimeStampToken getTimeStampToken() {
    // This returns null until an EncapsulatedTimeStamp has been produced or unmarshalled.
    if (encTS_ != null) {
      return encTS_.getTimeStampToken();
    } else {
      return null;
    }
  }

  public String getId() {
    return id_;
  }

  public String getTokenId() {
    return tokenId_;
  }

  /**
   * Returns an <code>InputStream</code> holding the last calculated time-stamp input or
   * <code>null</code> in case the instance is not validated yet or the previous validation has
   * been performed with <code>javax.xml.crypto.dsig.cacheReference</code> being
   * <code>false</code>.
   * 
   * @return an <code>InputStream</code> holding the last calculated time-stamp input or
   *         <code>null</code> in case the instance is not validated yet
   */
  public InputStream getTimeStampInputStream() {
    // Each call returns a fresh stream over the cached bytes, so the input can be read any number
    // of times.
    return (cachedTimeStampInput_ == null) ? null : new ByteArrayInputStream(cachedTimeStampInput_
        .getCachedBytes());
  }

  protected Attr marshalIDAttribute(DOMCryptoContext dcc, Element element) {
    // The Id attribute is created in the empty namespace and returned without being set on the
    // element here.
    super.marshalIDAttribute(dcc, element);
    if (id_ != null) {
      Attr retVal = element.getOwnerDocument().createAttributeNS("", "Id");
      retVal.setValue(id_);

      return retVal;
    } else {
      return null;
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext dcc)
      throws MarshalException {
    // The Id is read before the superclass handles the remaining attributes.
    id_ = unmarshalIDAttribute(attrs, dcc, "Id");
    super.unmarshalAttributes(attrs, dcc);
  }

  protected List getChildStructures() {
    // Children are appended in the element's sequence order: Include elements, then
    // CanonicalizationMethod, then EncapsulatedTimeStamp.
    List list = super.getChildStructures();

    list.addAll(includes_);
    if (canonicalizationMethod_ != null) {
      list.add(canonicalizationMethod_);
    }
    if (encTS_ != null) {
      list.add(encTS_);
    }

    return list;
  }

  protected void putChildStructure(DOMStructure xmlStructure) throws MarshalException {
    super.putChildStructure(xmlStructure);

    // Children are dispatched by type. A second EncapsulatedTimeStamp is rejected, and so is any
    // child of another type.
    if (xmlStructure instanceof IncludeImpl) {
      includes_.add(xmlStructure);
    } else if (xmlStructure instanceof CanonicalizationMethodImpl) {
      canonicalizationMethod_ = (CanonicalizationMethodImpl) xmlStructure;
    } else if (xmlStructure instanceof EncapsulatedTimeStampImpl) {
      if (encTS_ == null) {
        encTS_ = (EncapsulatedTimeStampImpl) xmlStructure;
        // tokenId_ is taken from the token element's Id, so getTokenId matches the unmarshalled
        // element.
        tokenId_ = encTS_.getId();
      } else {
        throw new RuntimeException("Currently only one EncapsulatedTimeStamp supported");
      }
    } else {
      throw new RuntimeException("Currently only one EncapsulatedTimeStamp supported");
    }
  }

  /*
   * Indicates whether the canonicalized SignatureValue element is part of the time-stamp input
   * built from the previous siblings. The following methods indicate which kinds of previous
   * siblings are part of that input. Default implementations return <code>false</code>;
   * subclasses override them as required.
   */
  boolean isSignatureValueIncluded() {
    return false;
  }

  boolean isCounterSignature() {
    return false;
  }

  boolean isSignatureTimeStamp() {
    return false;
  }

  boolean isCompleteCertificateRefs() {
    return false;
  }

  boolean isCompleteCertificateRefsV2() {
    return false;
  }

  boolean isCompleteRevocationRefs() {
    return false;
  }

  boolean isAttributeCertificateRefs() {
    return false;
  }

  boolean isAttributeCertificateRefsV2() {
    return false;
  }

  boolean isAttributeRevocationRefs() {
    return false;
  }

  boolean isRefsOnlyTimeStamp() {
    return false;
  }

  boolean isRefsOnlyTimeStampV2() {
    return false;
  }

  boolean isSigAndRefsTimeStamp() {
    return false;
  }

  boolean isSigAndRefsTimeStampV2() {
    return false;
  }

  boolean isCertificateValues() {
    return false;
  }

  boolean isRevocationValues() {
    return false;
  }

  boolean isAttrAuthoritiesCertValues() {
    return false;
  }

  boolean isAttributeRevocationValues() {
    return false;
  }

  boolean isSignaturePolicyStore() {
    return false;
  }

  boolean isRenewedDigests() {
    return false;
  }

  boolean isArchiveTimeStamp() {
    return false;
  }

  /*
   * Builds the time-stamp by canonicalizing the previous siblings elements and concatenating them
   * as required by XAdES specification.
   * 
   * @param dcc context
   * 
   * @return an InputStream holding the time-stamp input
   * 
   * @throws XMLSignatureException if an error occurs
   */
  InputStream buildInputFromPreviousSiblings(DOMCryptoContext dcc) throws XMLSignatureException {
    // A Vector is used because SequenceInputStream takes an Enumeration of streams.
    Vector inputs = new Vector();

    // The path is target signature, then QualifyingProperties, then UnsignedProperties, then
    // UnsignedSignatureProperties, which lists this property's siblings.
    UnsignedSignaturePropertiesImpl properties = (UnsignedSignaturePropertiesImpl) getTargetSignature(
        dcc).getQualifyingProperties().getUnsignedProperties()
        .getUnsignedSignatureProperties();
    // Only properties before this one are considered. Their order in this list sets the order in
    // which their bytes are concatenated.
    List previousSiblings = properties.getPreviousSiblingsOf(this);
    boolean found;
    boolean counterSignatureFound = false;
    boolean signatureTimeStampFound = false;
    boolean completeCertificateRefsFound = false;
    boolean completeCertificateRefsV2Found = false;
    boolean completeRevocationRefsFound = false;
    boolean attributeCertificateRefsFound = false;
    boolean attributeCertificateRefsV2Found = false;
    boolean attributeRevocationRefsFound = false;
    boolean refsOnlyTimeStampFound = false;
    boolean refsOnlyTimeStampV2Found = false;
    boolean sigAndRefsTimeStampFound = false;
    boolean sigAndRefsTimeStampV2Found = false;
    boolean certificateValuesFound = false;
    boolean revocationValuesFound = false;
    boolean attrAuthoritiesCertValuesFound = false;
    boolean attributeRevocationValuesFound = false;
    boolean signaturePolicyStoreFound = false;
    boolean renewedDigestsFound = false;
    boolean archiveTimeStampFound = false;

    // When a subclass includes the SignatureValue, its canonical form comes first in the input,
    // ahead of all siblings.
    if (isSignatureValueIncluded()) {
      inputs.add(canonicalizeTargetSignatureValueElement(dcc));
    }

    for (Iterator iter = previousSiblings.iterator(); iter.hasNext();) {
      DOMStructure sibling = (DOMStructure) iter.next();

      // found is reset for each sibling, and every check tests !found. The first matching check
      // wins, so a sibling contributes at most once.
      found = false;

      if (!found && isCounterSignature() && sibling instanceof CounterSignatureImpl) {
        found = true;
        counterSignatureFound = true;
      }
      if (!found && isSignatureTimeStamp() && sibling instanceof SignatureTimeStampImpl) {
        found = true;
        signatureTimeStampFound = true;
      }
      // For the refs and values properties, the element's local name must also match exactly. For
      // example, a CompleteCertificateRefsImpl whose local name is not "CompleteCertificateRefs"
      // adds nothing.
      if (!found && isCompleteCertificateRefs()
          && sibling instanceof CompleteCertificateRefsImpl
          && sibling.getLocalName().equals("CompleteCertificateRefs")) {
        found = true;
        completeCertificateRefsFound = true;
      }
      if (!found && isCompleteCertificateRefsV2()
          && sibling instanceof CompleteCertificateRefsV2Impl
          && sibling.getLocalName().equals("CompleteCertificateRefsV2")) {
        found = true;
        completeCertificateRefsV2Found = true;
      }
      if (!found && isCompleteRevocationRefs()
          && sibling instanceof CompleteRevocationRefsImpl
          && sibling.getLocalName().equals("CompleteRevocationRefs")) {
        found = true;
        completeRevocationRefsFound = true;
      }
      if (!found && isAttributeCertificateRefs()
          && sibling instanceof AttributeCertificateRefsImpl
          && sibling.getLocalName().equals("AttributeCertificateRefs")) {
        found = true;
        attributeCertificateRefsFound = true;
      }
      if (!found && isAttributeCertificateRefsV2()
          && sibling instanceof AttributeCertificateRefsV2Impl
          && sibling.getLocalName().equals("AttributeCertificateRefsV2")) {
        found = true;
        attributeCertificateRefsV2Found = true;
      }
      if (!found && isAttributeRevocationRefs()
          && sibling instanceof AttributeRevocationRefsImpl
          && sibling.getLocalName().equals("AttributeRevocationRefs")) {
        found = true;
        attributeRevocationRefsFound = true;
      }
      if (!found && isCertificateValues() && sibling instanceof CertificateValuesImpl
          && sibling.getLocalName().equals("CertificateValues")) {
        found = true;
        certificateValuesFound = true;
      }
      if (!found && isRevocationValues() && sibling instanceof RevocationValuesImpl
          && sibling.getLocalName().equals("RevocationValues")) {
        found = true;
        revocationValuesFound = true;
      }
      if (!found && isAttrAuthoritiesCertValues()
          && sibling instanceof AttrAuthoritiesCertValuesImpl
          && sibling.getLocalName().equals("AttrAuthoritiesCertValues")) {
        found = true;
        attrAuthoritiesCertValuesFound = true;
      }
      if (!found && isAttributeRevocationValues()
          && sibling instanceof AttributeRevocationValuesImpl
          && sibling.getLocalName().equals("AttributeRevocationValues")) {
        found = true;
        attributeRevocationValuesFound = true;
      }
      if (!found && isSignaturePolicyStore() && sibling instanceof SignaturePolicyStoreImpl
          && sibling.getLocalName().equals("SignaturePolicyStore")) {
        found = true;
        signaturePolicyStoreFound = true;
      }
      if (!found && isRenewedDigests() && sibling instanceof RenewedDigestsImpl
          && sibling.getLocalName().equals("RenewedDigests")) {
        found = true;
        renewedDigestsFound = true;
      }
      // The time-stamp properties are matched on their Java type alone, with no local-name check.
      if (!found && isArchiveTimeStamp() && sibling instanceof ArchiveTimeStampImpl) {
        found = true;
        archiveTimeStampFound = true;
      }
      if (!found && isSigAndRefsTimeStamp() && sibling instanceof SigAndRefsTimeStampImpl) {
        found = true;
        sigAndRefsTimeStampFound = true;
      }
      if (!found && isSigAndRefsTimeStampV2() && sibling instanceof SigAndRefsTimeStampV2Impl) {
        found = true;
        sigAndRefsTimeStampV2Found = true;
      }
      if (!found && isRefsOnlyTimeStamp() && sibling instanceof RefsOnlyTimeStampImpl) {
        found = true;
        refsOnlyTimeStampFound = true;
      }
      if (!found && isRefsOnlyTimeStampV2() && sibling instanceof RefsOnlyTimeStampV2Impl) {
        found = true;
        refsOnlyTimeStampV2Found = true;
      }

      if (found) {
        // A selected sibling must already have a DOM node, meaning it has been marshalled or
        // unmarshalled. Otherwise a NullPointerException names the property.
        if (sibling.getNode() == null) {
          throw new NullPointerException(sibling.getLocalName() + " not yet (un)marshalled");
        }
        try {
          // The sibling's subtree is wrapped as node-set data, canonicalized with this property's
          // method, and the resulting octet stream is queued.
          inputs.add(((OctetStreamData) getCanonicalizationMethod().transform(
              new DOMNodeSetData(new Traverser(sibling.getNode(), true, true)), dcc))
              .getOctetStream());
        } catch (TransformException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        }
      }
    }

    // The streams are concatenated lazily in queue order. For example, with SignatureValue
    // included and CertificateValues plus RevocationValues found, three streams are read one after
    // another. With nothing selected, the result is an empty stream.
    return new SequenceInputStream(inputs.elements());
  }

  /*
   * Builds the time-stamp by gathering the data of the Include elements or by invoking
   * buildInputFromPreviousSiblings(DOMCryptoContext context) method in case no Include elements
   * exist.
   * 
   * @param dcc context
   * 
   * @return an InputStream holding the time-stamp input
   * 
   * @throws XMLSignatureException if an error occurs
   */
  InputStream buildTimeStampInput(DOMCryptoContext dcc) throws XMLSignatureException {
    // Include elements take precedence. Previous siblings are used only when the include list is
    // empty.
    if (includes_.isEmpty()) {
      return buildInputFromPreviousSiblings(dcc);
    } else {
      Vector inputs = new Vector();

      CanonicalizationMethod cm;
      try {
        // The canonicalization method is resolved once, before the loop, and is used for every
        // Include.
        cm = getCanonicalizationMethod();
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException(e);
      }

      // In Include mode, only SigAndRefsTimeStampImpl instances put the canonical SignatureValue
      // first.
      if (this instanceof SigAndRefsTimeStampImpl) {
        inputs.add(canonicalizeTargetSignatureValueElement(dcc));
      }

      for (Iterator iter = includes_.iterator(); iter.hasNext();) {
        IncludeImpl include = (IncludeImpl) iter.next();
        Data input;
        try {
          input = include.dereferenceData(dcc);
          // Octet data from dereferencing is used as is. Any other data is canonicalized first,
          // and the cast below relies on the transform returning OctetStreamData.
          if (!(input instanceof OctetStreamData)) {
            input = cm.transform(input, dcc);
          }
        } catch (URIReferenceException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        } catch (TransformException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        }

        inputs.add(((OctetStreamData) input).getOctetStream());
      }

      return new SequenceInputStream(inputs.elements());
    }
  }

  /*
   * Produces a time-stamp token by utilizing the TimeStampProcessor stored in context under
   * TimeStampProcessor.class.getName() key.
   * 
   * @param inputData an OctetStreamData to be time-stamped
   * 
   * @param dcc context
   * 
   * @return a TimeStampToken produced over the inputData
   * 
   * @throws TimeStampException if producing the time-stamp failed
   * 
   * @throws MarshalException if no instance of TimeStampProcessor can be found in context
   */
  public TimeStampToken produceTimeStamp(OctetStreamData inputData, DOMCryptoContext dcc)
      throws TimeStampException, MarshalException {
    // The processor is read from the context under the TimeStampProcessor class name. A missing
    // value or one of another type leads to a MarshalException.
    Object processor = dcc.get(TimeStampProcessor.class.getName());
    if (processor instanceof TimeStampProcessor) {
      return ((TimeStampProcessor) processor).timeStamp(inputData);
    } else {
      throw new MarshalException(
          "Failed to produce time-stamp, no TimeStampProcessor provided in context.");
    }
  }

  /*
   * Attempts to produce the time-stamp on the built time-stamp input and appends it to this
   * property.
   * 
   * @param dcc context
   * 
   * @throws XMLSignatureException if producing the time-stamp fails
   */
  public void produceAndAppendTimeStamp(DOMCryptoContext dcc) throws XMLSignatureException,
      MarshalException {
    // Once a token exists, later calls do nothing, so an existing time-stamp is never replaced.
    if (encTS_ == null) { // only if we don't have a timestamp yet
      InputStream input = buildTimeStampInput(dcc);

      Object cacheReferenceProperty = dcc.getProperty("javax.xml.crypto.dsig.cacheReference");
      // Only a Boolean TRUE enables caching. An absent property or a value of any other type means
      // no caching.
      boolean cacheReference = (cacheReferenceProperty instanceof Boolean) ? ((Boolean) cacheReferenceProperty)
          .booleanValue() : false;
      if (cacheReference) {
        // The wrapper keeps the bytes as the processor reads them, so getTimeStampInputStream can
        // return them afterwards.
        cachedTimeStampInput_ = new CachedInputStream(input);
        input = cachedTimeStampInput_;
      }

      TimeStampToken ts;
      try {
        // The input is handed over as an octet stream carrying the context's base URI and the
        // application/octet-stream MIME type.
        ts = produceTimeStamp(new OctetStreamData(input, dcc.getBaseURI(),
            "application/octet-stream"), dcc);
      } catch (TimeStampException e) {
        throw new XMLSignatureException("Failed to produce time-stamp, " + e.getMessage(), e);
      }

      // Only TSPTimeStampToken results are accepted. The token is stored with the DER encoding URI
      // and tokenId_ as its Id, and putChildStructure sets encTS_.
      if (ts instanceof TSPTimeStampToken) {
        putChildStructure(new EncapsulatedTimeStampImpl((TSPTimeStampToken) ts, tokenId_,
            "http://uri.etsi.org/01903/v1.2.2#DER"));
      } else {
        throw new MarshalException("TimeStampToken of type '" + ts.getClass().getName()
            + "' is not supported");
      }

      // marshal the just appended EncapsulatedTimeStamp
      Object nsDeclsDistributed = dcc.get(dcc);
      if (nsDeclsDistributed == null) {
        throw new XMLSignatureException("Tree-Model workaround failed");
      }
      Element encTSElement = (Element) encTS_.marshal(dcc, getNode(), null);
      ((List) nsDeclsDistributed).addAll(DOMUtils.distributeNSDeclarations(encTSElement));
    }
  }

  public boolean validate(XMLCryptoContext xc) throws XMLSignatureException {
    // Building the input requires a DOMCryptoContext, so any other context type is refused.
    if (!(xc instanceof DOMValidateContext)) {
      throw new XMLSignatureException("Only DOM XML marshaling mechanism supported");
    }
    if (validationStatus_ == UNKNOWN) {
      // Namespace declarations are distributed across the document before the siblings are
      // canonicalized. The finally block withdraws them, so the document is restored even when
      // validation throws.
      Document document = getNode().getOwnerDocument();
      // Gather distributed ns declarations
      List nsPrefixes = DOMUtils.distributeNSDeclarations(document.getDocumentElement());

      try {
        if (encTS_ != null) {
          TimeStampToken ts = encTS_.getTimeStampToken();
          InputStream input = buildTimeStampInput((DOMCryptoContext) xc);

          Object cacheReferenceProperty = xc.getProperty("javax.xml.crypto.dsig.cacheReference");
          boolean cacheReference = (cacheReferenceProperty instanceof Boolean) ? ((Boolean) cacheReferenceProperty)
              .booleanValue()
              : false;
          if (cacheReference) {
            cachedTimeStampInput_ = new CachedInputStream(input);
            input = cachedTimeStampInput_;
          }

          try {
            // The token's hash check runs over the rebuilt input, and its true or false result
            // sets VALID or INVALID.
            validationStatus_ = ts.validateHashValue(new OctetStreamData(input)) ? VALID : INVALID;
          } catch (TimeStampTokenException e) {
            throw new XMLSignatureException("Failed to validate time-stamp, " + e.getMessage(), e);
          }
        } else {
          // With no token, the status stays UNKNOWN, so validate returns false and the next call
          // tries again.
          validationStatus_ = UNKNOWN;
        }
      } finally {
        // Re-Withdraw distributed ns declarations
        DOMUtils.withdrawDistributedNSDeclarations(document.getDocumentElement(), nsPrefixes);
      }
    }
    // UNKNOWN and INVALID both yield false.
    return validationStatus_ == VALID;
  }

  protected XAdESSignatureImpl getTargetSignature(DOMCryptoContext dcc)
      throws XMLSignatureException {
    // The signature is found by walking up to the enclosing QualifyingProperties and then to its
    // Signature.
    return (XAdESSignatureImpl) getParentSignatureOf(getParentQualifyingPropertiesOf(this));
  }

  /*
   * Canonicalizes the SignatureValue element of this property's Signature element using the
   * CanonicalizationMethod of this property and XMLCryptoContext given.
   * 
   * @param dcc context
   * 
   * @return the canonicalized InputStream for the SignatureValue element
   * 
   * @throws XMLSignatureException if further processing fails
   */
  protected InputStream canonicalizeTargetSignatureValueElement(DOMCryptoContext dcc)
      throws XMLSignatureException {
    XAdESSignatureImpl signature = getTargetSignature(dcc);
    // The SignatureValue must be a DOMStructure with a node, which is canonicalized like the
    // sibling properties.
    DOMStructure signatureValue = (DOMStructure) signature.getSignatureValue();
    Node signatureValueElement = signatureValue.getNode();

    try {
      return ((OctetStreamData) getCanonicalizationMethod().transform(
          new DOMNodeSetData(new Traverser(signatureValueElement, true, true)), dcc))
          .getOctetStream();
    } catch (TransformException e) {
      throw new XMLSignatureException("Failed to canonicalize the SignatureValue. "
          + e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException("Failed to canonicalize the SignatureValue. "
          + e.getMessage(), e);
    }
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // A missing class becomes NoClassDefFoundError, so the static initialisation in the
      // constructor needs no checked-exception handling.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
