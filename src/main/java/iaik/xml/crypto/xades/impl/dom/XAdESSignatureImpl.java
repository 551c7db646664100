/*
 * Implements a XAdES signature on top of the core XML signature by keeping the first
 * QualifyingProperties found among the signature's ds:Object children in qualifyingProperties_.
 * generateCore signs in a fixed order: Manifest references, data-object references, data-object
 * time stamps, the signing time, the SignedProperties reference and the signature value. It then
 * signs any counter signatures and produces the pending unsigned time stamps. After signing, each
 * append method checks its arguments and the inherited state_ level and makes sure the chain
 * QualifyingProperties, UnsignedProperties, UnsignedSignatureProperties exists. It then adds its
 * property to the DOM, and the time stamp variants produce their token while namespace
 * declarations are distributed over the signature element.
 */
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.ManifestImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.SignedInfoImpl;
import iaik.xml.crypto.dsig.XMLObjectImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedDataObjectProperty;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XMLExtendContext;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.RenewedDigestsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyStoreImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.TimeStampValidationDataImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every append method edits the DOM under getNode(), so the signature must be marshaled first, and
 * the state_ checks set the minimum level. Arguments and content are cast to the library's own
 * Impl classes, so other implementations of these interfaces raise ClassCastException.
 */
public class XAdESSignatureImpl extends XMLSignatureImpl implements XAdESSignature {

  /**
   * The QualifyingProperties child of this XAdESSignature.
   */
  protected QualifyingPropertiesImpl qualifyingProperties_ = null;


  /**
   * Creates a <code>XAdESSignature</code> by parsing the XML signature content of an
   * XML Node within the supplied context. The <code>Node</code> is usually an <code>Element</code>.
   *
   * @param context
   * the XML signature context
   * @param node
   * the Node containing the XAdESSignature content
   * @throws java.lang.NullPointerException
   * if context is null
   * @throws javax.xml.crypto.MarshalException
   * if the XML signature cannot be unmarshalled
   */
  public XAdESSignatureImpl(DOMCryptoContext context, Node node)
    throws MarshalException {
    // The node goes to the superclass first because a call to super must open a Java constructor,
    // so a null context is rejected only after the node has been handed over.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // objects_ is created before unmarshal runs, because findQualifyingProperties at the end of
    // unmarshal calls iterator() on it and would throw on null.
    objects_ = new ArrayList();
    // Parses the node and then caches the first QualifyingProperties found among the parsed Object
    // contents, as done in unmarshal below.
    unmarshal(context);
  }


  /**
   * Creates a <code>XAdESSignature</code>, given its <code>SignatureInfo</code>,
   * <code>KeyInfo</code>, <code>Object</code>s, and <code>Id</code>. The
   * <code>KeyInfo</code> is an optional component of an <code>XMLSignature</code>.
   *
   * @param signedInfo
   * the signed information
   * @param keyInfo
   * the <code>KeyInfo</code>, or null if not specified
   * @param objects
   * a <code>List</code> of <code>XMLObject</code>s, or null if not specified
   * @param id
   * the ID, or null if not specified
   * @param signatureValueId
   * the id of the signature value
   */
  public XAdESSignatureImpl(SignedInfoImpl signedInfo, KeyInfo keyInfo, List objects,
    String id, String signatureValueId) {
    super(signedInfo, keyInfo, objects, id, signatureValueId);
    // The supplied objects are scanned at once, so a QualifyingProperties placed in an XMLObject
    // at construction is the one generateCore uses. One created later by
    // appendQualifyingProperties replaces this field.
    qualifyingProperties_ = findQualifyingProperties();
  }


  /**
   * Returns the first QualifyingProperties child found in the XMLObjects of this
   * signature. If no XMLObject has such a child, returns null.
   *
   * @return the first QualifyingProperties, or null
   */
  protected QualifyingPropertiesImpl findQualifyingProperties() {
    // Only the direct children of each ds:Object are examined, in list order, so a
    // QualifyingProperties nested deeper is not found. Each object is cast to XMLObjectImpl, and
    // an object of another XMLObject class raises ClassCastException.
    List objects = this.objects_;
    Iterator it = objects.iterator();
    List content = null;
    XMLStructure child = null;
    while (it.hasNext()) {
      /* Get the child of the current object
       */
      content = ((XMLObjectImpl) it.next()).getContent();
      Iterator nit = content.iterator();
      while (nit.hasNext()) {
        child = (XMLStructure) nit.next();
        if (child instanceof QualifyingPropertiesImpl) {
          // always return the first QualifyingProperties
          return (QualifyingPropertiesImpl) child;
        }
      }
    } // while

    // Reached when objects_ is empty or no Object has a QualifyingProperties child. generateCore
    // then skips all XAdES steps, and the append methods create a new one.
    return null;
  } // findQualifyingProperties


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingProperties()
   */
  public QualifyingProperties getQualifyingProperties() {
    // Returns the cached field without scanning again. It stays null until a QualifyingProperties
    // is found at construction or unmarshal, or is appended.
    return this.qualifyingProperties_;
  }


  /**
   * Unmarshals this signature and locates its QualifyingProperties.
   */
  public void unmarshal(DOMCryptoContext context) throws MarshalException {

    // The base unmarshal runs first so that objects_ holds the parsed ds:Object contents before
    // they are searched.
    super.unmarshal(context);

    // The scan is repeated on each unmarshal so the field matches the freshly parsed objects
    // rather than an earlier state.
    this.qualifyingProperties_ = findQualifyingProperties();
  } // unmarshal


  /**
   * Sign the XML signature.
   *
   * @param context
   * the signing context
   * @throws javax.xml.crypto.dsig.XMLSignatureException
   * thrown if signature generation fails
   * @throws javax.xml.crypto.MarshalException
   * thrown if signature marshalling fails
   */
  protected void generateCore(DOMCryptoContext context)
    throws XMLSignatureException, MarshalException {

    // 1st phase: Generate Manifest References
    Iterator objIt = objects_.iterator();
    // Manifest references are digested before any SignedInfo reference. A SignedInfo reference
    // that points to a Manifest digests its content, which must already hold the finished
    // DigestValues of its own references.
    while (objIt.hasNext()) {
      XMLObject obj = (XMLObject) objIt.next();
      Iterator childIt = obj.getContent().iterator();
      while (childIt.hasNext()) {
        Object child = childIt.next();
        // Only direct children of each Object are tested, and every Manifest found there generates
        // the digests of all its references.
        if (child instanceof ManifestImpl) {
          ((ManifestImpl) child).generateReferences(context);
        }
      }
    }

    // 2nd phase: Generate Data Object References
    Iterator refIt = this.signedInfo_.getReferences().iterator();
    // Keeps the reference typed as SignedProperties aside so its digest is computed only after the
    // data-object time stamps and signing time are written. If several references carry that type,
    // the last one seen is kept.
    ReferenceImpl signedPropsRef = null;
    while (refIt.hasNext()) {
      ReferenceImpl ref = (ReferenceImpl) refIt.next();
      // The type URI is compared exactly. A reference to the SignedProperties that declares
      // another Type is digested in this loop like any data reference.
      if ("http://uri.etsi.org/01903#SignedProperties".equals(ref.getType())) {
        // generated later
        signedPropsRef = ref;
      } else {
        // All other SignedInfo references, including those pointing to a Manifest, are digested
        // here in SignedInfo order, after the Manifest phase.
        ref.generateReference(context);
      }
    } // while

    SignedDataObjectProperties sdop;
    // The assignment inside the condition fetches SignedDataObjectProperties only once both
    // enclosing levels are known to be non-null. If any level is missing, the data-object time
    // stamp step is skipped.
    if (this.qualifyingProperties_ != null
      && this.qualifyingProperties_.getSignedProperties() != null
      && (sdop = this.qualifyingProperties_.getSignedProperties()
        .getSignedDataObjectProperties()) != null) {
      // AllDataObjectsTimeStamps are collected before IndividualDataObjectsTimeStamps and produced
      // in that order. This happens after the other references are generated and before the
      // SignedProperties reference, so the tokens appended inside SignedProperties are covered by
      // its digest.
      List dotsTSs = new ArrayList();
      dotsTSs.addAll(sdop.getAllDataObjectsTimeStamps());
      dotsTSs.addAll(sdop.getIndividualDataObjectsTimeStamps());
      Iterator it = dotsTSs.iterator();
      XAdESTimeStampImpl dotsTS;
      while (it.hasNext()) {
        // Each entry is cast to XAdESTimeStampImpl, so an element of another class aborts signing
        // with ClassCastException before the signature value exists.
        dotsTS = (XAdESTimeStampImpl) it.next();
        dotsTS.produceAndAppendTimeStamp(context);
      }
    }

    // 3rd Phase: Reference to SignedProperties
    if (signedPropsRef != null) {

      // ensure that signing time just before signature generation
      // is set
      try {
        // A missing level (SignedProperties, SignedSignatureProperties or SigningTime) throws
        // NullPointerException here, and the catch below reads that as no signing time to fill. A
        // null qualifyingProperties_ while a SignedProperties reference exists also lands in that
        // catch.
        SigningTime sigTime = this.qualifyingProperties_.getSignedProperties()
          .getSignedSignatureProperties().getSigningTime();
        // A SigningTime with no date gets the current time just before the SignedProperties
        // digest, so the signed value reflects the moment of signing. A date set by the caller is
        // left unchanged.
        if (sigTime.getDate() == null) {
          ((SigningTimeImpl) sigTime).setNow();
        }
      } catch (NullPointerException e) {
        // no signing time present
      }

      // The SignedProperties digest is taken last, so the signing time and data-object time stamps
      // set above are part of the digest that SignedInfo carries into the signature value.
      signedPropsRef.generateReference(context);
    } // if

    // 4th Phase: Generate Signature Value
    selectKeyAndGenerateSignature(context);

    // after signing process, process UnsignedProperties that have
    // dependencies to signature value
    if (this.qualifyingProperties_ != null) {
      // Unsigned properties are processed only after the signature value exists, since counter
      // signatures and the signature-level time stamps depend on it.
      UnsignedProperties props = this.qualifyingProperties_.getUnsignedProperties();

      if (props != null) {
        UnsignedSignatureProperties usp = props.getUnsignedSignatureProperties();

        if (usp != null) {
          // sign counter signatures
          List counterSigs = usp.getCounterSignatures();
          // Each CounterSignature already present in the UnsignedSignatureProperties is signed
          // with the same context, in list order, before any unsigned time stamp is produced.
          Iterator counterSigIt = counterSigs.iterator();
          CounterSignatureImpl counterSignature;
          while (counterSigIt.hasNext()) {
            counterSignature = (CounterSignatureImpl) counterSigIt.next();
            counterSignature.sign(context);
          } // while

          // produce the remaining time stamps
          List toGenerate = new ArrayList();
          // The list is built in order: signature time stamps, then refs time stamps, then archive
          // time stamps. Production follows that order, so under XAdES each later kind can cover
          // the tokens produced before it.
          toGenerate.addAll(usp.getSignatureTimeStamps());
          toGenerate.addAll(usp.getRefsTimeStamps());
          toGenerate.addAll(usp.getArchiveTimeStamps());
          Iterator tsIt = toGenerate.iterator();
          XAdESTimeStampImpl nextTimeStamp;
          while (tsIt.hasNext()) {
            nextTimeStamp = (XAdESTimeStampImpl) tsIt.next();
            // These tokens are produced directly, without the namespace distribution that the
            // append methods below wrap around produceAndAppendTimeStamp.
            nextTimeStamp.produceAndAppendTimeStamp(context);
          } // while
        } // if
      } // if
    } // if
  } // generateCore

  /**
   * Creates a QualifyingProperties child node and appends it to the "Signature" node.
   * You can call this method only after you have marshaled the signature.
   *
   * @throws javax.xml.crypto.MarshalException
   * if marshalling fails.
   * @throws javax.xml.crypto.dsig.XMLSignatureException
   * if the signature has not been marshaled yet.
   */
  protected void appendQualifyingProperties(DOMCryptoContext context)
    throws MarshalException, XMLSignatureException {

    // The context is checked first so that a null argument fails before any Id or DOM change.
    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    // A state_ below 1 is refused because, as the message says, the signature element must already
    // be marshaled for getNode() to be the element that receives the new ds:Object.
    if (this.state_ < 1) {
      throw new XMLSignatureException(
        "QualifyingProperties can only be appended after the signature has been marshaled");
    }

    // QualifyingProperties points to its signature by Id, so a signature without one gets a
    // generated Id before the target is built.
    if (this.id_ == null) // generate an ID
    {
      // The Id is Signature- followed by Utils.randomId(5). It is assigned to id_ before
      // marshalIDAttribute is called, and the resulting attribute is then set on the already
      // marshaled element so the DOM carries the Id the target names.
      this.id_ = new StringBuffer().append("Signature-").append(Utils.randomId(5))
        .toString();
      Attr prefixId = marshalIDAttribute(context, (Element) getNode());
      ((Element) getNode()).setAttributeNodeNS(prefixId);
    }

    // The Target is a fragment reference to the Id: an id_ of Sig-1 gives #Sig-1. Storing the
    // instance in the field means ensureUnsignedSignatureProperties and later calls reuse it
    // instead of appending another.
    this.qualifyingProperties_ = new QualifyingPropertiesImpl(null, null,
      new StringBuffer().append("#").append(this.id_).toString(), null);

    // put it in to XMLObject
    List content = new ArrayList();
    content.add(this.qualifyingProperties_);
    XMLObjectImpl xmlObject;
    // The wrapping Object carries no Id, MimeType or Encoding, only the new QualifyingProperties
    // as its single content item.
    xmlObject = new XMLObjectImpl(content, // content
      null, // Id
      null, // MimeType
      null); // Encoding

    // putChildStructure is called before marshal, which then writes the Object beneath the node
    // returned by getNode().
    putChildStructure(xmlObject);

    xmlObject.marshal(context, getNode(), null);

  }


  /**
   * Returns the UnsignedSignatureProperties, creating and appending each missing level in order:
   * QualifyingProperties, then UnsignedProperties, then UnsignedSignatureProperties. Existing
   * levels are reused, so repeated calls add nothing twice. Creating QualifyingProperties fails
   * with XMLSignatureException on an unmarshaled signature.
   */
  protected UnsignedSignaturePropertiesImpl ensureUnsignedSignatureProperties(
    DOMCryptoContext context) throws MarshalException, XMLSignatureException {
    // make sure that a QualifyingProperties child exists
    if (this.qualifyingProperties_ == null) {
      appendQualifyingProperties(context);
    }

    // make sure there is a UnsignedProperties under QualifyingProperties
    UnsignedPropertiesImpl up = (UnsignedPropertiesImpl) this.qualifyingProperties_
      .getUnsignedProperties();
    // The existing UnsignedProperties is cast to UnsignedPropertiesImpl. A missing one is made
    // with all-null arguments, so it starts empty and is filled by the step below.
    if (up == null) {
      up = new UnsignedPropertiesImpl(null, null, null);
      this.qualifyingProperties_.appendUnsignedProperties(up, context);
    } // if

    // make sure there is a UnsignedSignatureProperties under UnsignedProperties
    UnsignedSignaturePropertiesImpl usp = (UnsignedSignaturePropertiesImpl) up
      .getUnsignedSignatureProperties();
    // The same pattern one level down. The instance returned here is the one each append method
    // adds its property to.
    if (usp == null) {
      usp = new UnsignedSignaturePropertiesImpl(null);
      up.appendUnsignedSignatureProperties(usp, context);
    } // if

    return usp;
  } // ensureUnsignedSignatureProperties

  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendCounterSignature(iaik.xml.crypto.xades.CounterSignature,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendCounterSignature(CounterSignature counterSignature,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // A null counter signature or context gives NullPointerException and a non-DOM context gives
    // MarshalException, all before any state or DOM change.
    if (counterSignature == null) {
      throw new NullPointerException("Argument \"counterSignature\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // Requires a state_ of at least 4, the level the message ties to a signed signature. The
    // counter signature is then appended to the UnsignedSignatureProperties first and signed
    // afterwards in its DOM position.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a CounterSignature can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendCounterSignature((CounterSignatureImpl) counterSignature,
      (DOMCryptoContext) context);
    ((CounterSignatureImpl) counterSignature).sign((DOMCryptoContext) context);
  } // appendCounterSignature


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendSignatureTimeStamp(iaik.xml.crypto.xades.SignatureTimeStamp,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendSignatureTimeStamp(SignatureTimeStamp timestamp,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // Arguments are checked in order: time stamp, context, DOM context type. Each failure occurs
    // before the signature is touched.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"signatureTimeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // The context must hold a TimeStampProcessor under this key. Checking it early means no
    // element is appended when no token could be obtained.
    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    // Requires a state_ of at least 4, the signed level the message names, since the signature
    // time stamp is taken over the finished signature.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a SignatureTimeStamp can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendSignatureTimeStamp((SignatureTimeStampImpl) timestamp,
      (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // DOMUtils.distributeNSDeclarations is applied to the signature element, and its returned list
    // is stored in the context keyed by the context object itself while the token is produced.
    context.put(context, nsDeclsDistributed);

    // The token is produced after its element is already placed in the
    // UnsignedSignatureProperties. The finally block passes the same list back to
    // withdrawDistributedNSDeclarations, so the distribution is undone even when production
    // throws.
    try {
      ((SignatureTimeStampImpl) timestamp).produceAndAppendTimeStamp(
        (DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendSignatureTimeStamp


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefs(iaik.xml.crypto.xades.CompleteCertificateRefs,
   * iaik.xml.crypto.xades.CompleteRevocationRefs,
   * iaik.xml.crypto.xades.AttributeCertificateRefs,
   * iaik.xml.crypto.xades.AttributeRevocationRefs,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefs(CompleteCertificateRefs completeCertificateRefs,
    CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefs attributeCertificateRefs,
    AttributeRevocationRefs attributeRevocationRefs, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {
    // Only the all-null case is rejected. Any subset of the four may be given, and each null one
    // is skipped below.
    if (completeCertificateRefs == null && completeRevocationRefs == null
      && attributeCertificateRefs == null && attributeRevocationRefs == null) {
      throw new NullPointerException(
        "At least one of \"completeCertificateRefs\", \"completeRevocationRefs\", \"attributeCertificateRefs\" "
          + "and \"attributeRevocationRefs\" must not be null.");
    }

    // A null context gives NullPointerException, unlike appendValidationValues, where the
    // instanceof test below handles null.
    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // References can be appended only to a signature at state_ 4 or higher. No time stamp is
    // produced here; the refs time stamps come from the appendValidationRefsTimeStamp methods.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before validation data references can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // Non-null items are appended in a fixed order: CompleteCertificateRefs,
    // CompleteRevocationRefs, AttributeCertificateRefs, AttributeRevocationRefs. For example,
    // passing only the two revocation kinds appends CompleteRevocationRefs and then
    // AttributeRevocationRefs.
    if (completeCertificateRefs != null) {
      // append to UnsignedSignatureProperties
      usp.appendCompleteCertificateRefs(
        (CompleteCertificateRefsImpl) completeCertificateRefs, (DOMCryptoContext) context);
    }

    if (completeRevocationRefs != null) {
      // append to UnsignedSignatureProperties
      usp.appendCompleteRevocationRefs(
        (CompleteRevocationRefsImpl) completeRevocationRefs, (DOMCryptoContext) context);
    } // if

    // Cast to AttributeCertificateRefsImpl, so only the library's own implementation is accepted
    // here.
    if (attributeCertificateRefs != null) {
      usp.appendAttributeCertificateRefs(
        (AttributeCertificateRefsImpl) attributeCertificateRefs,
        (DOMCryptoContext) context);
    }

    if (attributeRevocationRefs != null) {
      usp.appendAttributeRevocationRefs(
        (AttributeRevocationRefsImpl) attributeRevocationRefs, (DOMCryptoContext) context);
    }
  } // appendValidationRefs


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefsV2(iaik.xml.crypto.xades.CompleteCertificateRefsV2,
   * iaik.xml.crypto.xades.CompleteRevocationRefs,
   * iaik.xml.crypto.xades.AttributeCertificateRefsV2,
   * iaik.xml.crypto.xades.AttributeRevocationRefs,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefsV2(
    CompleteCertificateRefsV2 completeCertificateRefsV2,
    CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefsV2 attributeCertificateRefsV2,
    AttributeRevocationRefs attributeRevocationRefs, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {
    // Follows the same rules as appendValidationRefs but takes the V2 certificate reference types.
    // CompleteRevocationRefs and AttributeRevocationRefs are the same types as in the first
    // version.
    if (completeCertificateRefsV2 == null && completeRevocationRefs == null
      && attributeCertificateRefsV2 == null && attributeRevocationRefs == null) {
      throw new NullPointerException(
        "At least one of \"completeCertificateRefsV2\", \"completeRevocationRefs\", \"attributeCertificateRefsV2\" "
          + "and \"attributeRevocationRefs\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // The same signed-state requirement as appendValidationRefs, checked after the argument checks
    // and before the property chain is created.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before validation data references can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // The append order matches appendValidationRefs: complete certificate refs, complete
    // revocation refs, attribute certificate refs, attribute revocation refs.
    if (completeCertificateRefsV2 != null) {
      // append to UnsignedSignatureProperties
      usp.appendCompleteCertificateRefsV2(
        (CompleteCertificateRefsV2Impl) completeCertificateRefsV2,
        (DOMCryptoContext) context);
    }

    if (completeRevocationRefs != null) {
      // append to UnsignedSignatureProperties
      usp.appendCompleteRevocationRefs(
        (CompleteRevocationRefsImpl) completeRevocationRefs, (DOMCryptoContext) context);
    } // if

    // Goes to the V2-specific append on UnsignedSignatureProperties, not to
    // appendAttributeCertificateRefs.
    if (attributeCertificateRefsV2 != null) {
      usp.appendAttributeCertificateRefsV2(
        (AttributeCertificateRefsV2Impl) attributeCertificateRefsV2,
        (DOMCryptoContext) context);
    }

    if (attributeRevocationRefs != null) {
      usp.appendAttributeRevocationRefs(
        (AttributeRevocationRefsImpl) attributeRevocationRefs, (DOMCryptoContext) context);
    }
  } // appendValidationRefsV2


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefsTimeStamp(iaik.xml.crypto.xades.SigAndRefsTimeStamp,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefsTimeStamp(SigAndRefsTimeStamp timestamp,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // The argument and precondition checks match appendSignatureTimeStamp: non-null time stamp and
    // context, a DOM context, a TimeStampProcessor and a state_ of at least 4.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"timeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // Checked before the state_ test, so a context lacking the processor fails here even on an
    // unsigned signature.
    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a SigAndRefsTimeStamp can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendSigAndRefsTimeStamp((SigAndRefsTimeStampImpl) timestamp,
      (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // The namespace distribution around token production works the same way as in
    // appendSignatureTimeStamp.
    context.put(context, nsDeclsDistributed);

    // The token is produced once the SigAndRefsTimeStamp element sits in the
    // UnsignedSignatureProperties, and the finally block undoes the distribution whether or not
    // production succeeds.
    try {
      ((SigAndRefsTimeStampImpl) timestamp).produceAndAppendTimeStamp(
        (DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendValidationRefsTimeStamp

  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefsTimeStampV2(iaik.xml.crypto.xades.SigAndRefsTimeStampV2,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefsTimeStampV2(SigAndRefsTimeStampV2 timestamp,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // The V2 counterpart of the SigAndRefsTimeStamp method, with identical checks. Only the cast
    // and the append call on UnsignedSignatureProperties differ.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"timeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    // A state_ of 4 or more is required, after the processor check.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a SigAndRefsTimeStampV2 can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendSigAndRefsTimeStampV2((SigAndRefsTimeStampV2Impl) timestamp,
      (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // The distributed namespace list is recorded in the context only for the duration of the token
    // production below.
    context.put(context, nsDeclsDistributed);

    // The finally block restores the signature element's namespace declarations regardless of how
    // production ends.
    try {
      ((SigAndRefsTimeStampV2Impl) timestamp).produceAndAppendTimeStamp(
        (DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendValidationRefsTimeStampV2


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefsTimeStamp(iaik.xml.crypto.xades.RefsOnlyTimeStamp,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefsTimeStamp(RefsOnlyTimeStamp timestamp,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // This overload takes a RefsOnlyTimeStamp and otherwise follows the same checks and order as
    // the SigAndRefsTimeStamp version.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"timeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // A processor must be present because the token is produced in this call.
    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a RefsOnlyTimeStamp can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendRefsOnlyTimeStamp((RefsOnlyTimeStampImpl) timestamp,
      (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // The distribution is applied to the whole signature element, not just the new time stamp
    // element.
    context.put(context, nsDeclsDistributed);

    // The element is appended before the token is produced, and the finally block withdraws the
    // distributed declarations either way.
    try {
      ((RefsOnlyTimeStampImpl) timestamp).produceAndAppendTimeStamp(
        (DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendValidationRefsTimeStamp


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationRefsTimeStampV2(iaik.xml.crypto.xades.RefsOnlyTimeStampV2,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationRefsTimeStampV2(RefsOnlyTimeStampV2 timestamp,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // The RefsOnlyTimeStampV2 overload with identical checks; it is cast to
    // RefsOnlyTimeStampV2Impl before appending.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"timeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    // A state_ of 4 or more is required, as for the other time stamp variants.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a RefsOnlyTimeStampV2 can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendRefsOnlyTimeStampV2((RefsOnlyTimeStampV2Impl) timestamp,
      (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // The distributed namespace list is recorded in the context while the RefsOnlyTimeStampV2
    // token is produced.
    context.put(context, nsDeclsDistributed);

    // Token production is wrapped so the namespace distribution is always withdrawn afterwards.
    try {
      ((RefsOnlyTimeStampV2Impl) timestamp).produceAndAppendTimeStamp(
        (DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendValidationRefsTimeStampV2


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendValidationValues(iaik.xml.crypto.xades.CertificateValues,
   * iaik.xml.crypto.xades.RevocationValues,
   * iaik.xml.crypto.xades.AttrAuthoritiesCertValues,
   * iaik.xml.crypto.xades.AttributeRevocationValues,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendValidationValues(CertificateValues certificateValues,
    RevocationValues revocationValues,
    AttrAuthoritiesCertValues attrAuthoritiesCertValues,
    AttributeRevocationValues attributeRevocationValues, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {
    // Only the all-null case is rejected. Any subset of the four value containers may be given.
    if (certificateValues == null && revocationValues == null
      && attrAuthoritiesCertValues == null && attributeRevocationValues == null) {
      throw new NullPointerException(
        "At least one of \"certificateValues\", \"revocationValues\", \"attrAuthoritiesCertValues\" "
          + "and \"attributeRevocationValues\" must not be null.");
    }

    // There is no separate null check on context here. A null context fails this instanceof test
    // and raises MarshalException rather than NullPointerException.
    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // Values can be appended only to a signature at state_ 4 or higher. Like the refs, they
    // produce no time stamp.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before validation values can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // Non-null items are appended in a fixed order: CertificateValues, RevocationValues, attribute
    // authority certificate values, AttributeRevocationValues.
    if (certificateValues != null) {
      // append to UnsignedSignatureProperties
      usp.appendCertificateValues((CertificateValuesImpl) certificateValues,
        (DOMCryptoContext) context);
    }

    if (revocationValues != null) {
      // append to UnsignedSignatureProperties
      usp.appendRevocationValues((RevocationValuesImpl) revocationValues,
        (DOMCryptoContext) context);
    } // if

    // The AttrAuthoritiesCertValues argument goes to appendAttributeAuthorityCertificateValues,
    // whose name differs from the type's.
    if (attrAuthoritiesCertValues != null) {
      usp.appendAttributeAuthorityCertificateValues(
        (AttrAuthoritiesCertValuesImpl) attrAuthoritiesCertValues,
        (DOMCryptoContext) context);
    }

    if (attributeRevocationValues != null) {
      usp.appendAttributeRevocationValues(
        (AttributeRevocationValuesImpl) attributeRevocationValues,
        (DOMCryptoContext) context);
    }
  } // appendValidationValues


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendArchiveTimeStamp(iaik.xml.crypto.xades.ArchiveTimeStamp,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendArchiveTimeStamp(ArchiveTimeStamp timestamp, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {
    // The checks match the other time stamp methods: non-null arguments, a DOM context, a
    // TimeStampProcessor and a state_ of at least 4.
    if (timestamp == null) {
      throw new NullPointerException("Argument \"timeStamp\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // The processor is needed because the archive token is produced in this call.
    if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
      throw new XMLSignatureException(
        "TimeStampProcessor must be put into XMLCryptoContext");
    }

    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before an ArchiveTimeStamp can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendArchiveTimeStamp((ArchiveTimeStampImpl) timestamp, (DOMCryptoContext) context);

    // generate the time stamp
    List nsDeclsDistributed = DOMUtils.distributeNSDeclarations((Element) getNode());
    // As with the other time stamps, namespace declarations are distributed over the signature
    // element before production.
    context.put(context, nsDeclsDistributed);

    // The archive time stamp is appended first and then produced. The finally block withdraws the
    // distribution even if production throws.
    try {
      ((ArchiveTimeStampImpl) timestamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(),
        nsDeclsDistributed);
    }

  } // appendArchiveTimeStamp


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendTimeStampValidationData(iaik.xml.crypto.xades.TimeStampValidationData,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendTimeStampValidationData(TimeStampValidationData data,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    // The data is only appended, never produced, so no TimeStampProcessor is required, unlike the
    // time stamp methods.
    if (data == null) {
      throw new NullPointerException(
        "Argument \"timeStampValidationData\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // Requires the signed state, state_ 4 or more, before the property chain is created.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a TimeStampValidationData can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // append to UnsignedSignatureProperties
    usp.appendTimeStampValidationData((TimeStampValidationDataImpl) data,
      (DOMCryptoContext) context);

  } // appendTimeStampValidationData


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendSignaturePolicyStore(iaik.xml.crypto.xades.SignaturePolicyStore,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendSignaturePolicyStore(SignaturePolicyStore signaturePolicyStore,
    XMLExtendContext context) throws MarshalException, XMLSignatureException {
    if (signaturePolicyStore == null) {
      throw new NullPointerException(
        "Argument \"signaturePolicyStore\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // Requires state_ of at least 4, after the argument and context-type checks.
    if (this.state_ < 4) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be signed before a SignaturePolcyStore can be appended.");
    }

    // ensure existence of UnsignedSignatureProperties
    UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties(
      (DOMCryptoContext) context);

    // Appended as given and cast to SignaturePolicyStoreImpl. Nothing is computed here.
    usp.appendSignaturePolicyStore((SignaturePolicyStoreImpl) signaturePolicyStore,
      (DOMCryptoContext) context);
  } // appendSignaturePolicyStore


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendRenewedDigests(iaik.xml.crypto.xades.RenewedDigests,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendRenewedDigests(RenewedDigests renewedDigests, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {
    if (renewedDigests == null) {
      throw new NullPointerException("Argument \"signaturePolicyStore\" must not be null.");
    }

    if (context == null) {
      throw new NullPointerException("Argument \"context\" must not be null.");
    }

    if (!(context instanceof DOMCryptoContext)) {
      throw new MarshalException("Element supports the DOM marshal mechanism only.");
    }

    // This check accepts state_ 3, one below the other append methods, which according to the
    // message is enough for an unmarshaled signature.
    if (this.state_ < 3) {
      throw new XMLSignatureException(
        "The XAdESSignature has to be unmarshaled before a RenewedDigests can be appended.");
    }

    // Caller-supplied recomputed values are appended unchanged. Only a null or empty list makes
    // the method compute them from the Manifests.
    List digestVals = renewedDigests.getRecomputedDigestValues();
    if (digestVals == null || digestVals.isEmpty()) {
      // compute them on our own
      List manifests = collectManifests(this);
      // Manifests come only from direct children of the ds:Object elements. With none, there is
      // nothing to renew and the method aborts before any DOM change.
      if (manifests.isEmpty()) {
        throw new XMLSignatureException("Could not renew manifest digests. "
          + "No manifest included in signature.");
      }

      // Every recomputed digest uses the digest method of the RenewedDigests, not the method
      // recorded in each manifest reference.
      DigestMethodImpl digMeth = (DigestMethodImpl) renewedDigests.getDigestMethod();
      Iterator manIt, refIt;
      ManifestImpl manifest;
      ReferenceImpl manifestReference;
      String uriValue;

      /* count dsig:References, starting after those of SignedInfo
       */
      int refCount = getSignedInfo().getReferences().size();

      /* ---- iterate all Manifests
       */

      // recomputed digest values of the Manifest references
      List refsFromManifests = new ArrayList();

      // refCount starts at the SignedInfo reference count and rises once per manifest reference
      // before the URI checks, so skipped references still consume an index. With 3 SignedInfo
      // refs and one Manifest holding refs A (same-document), B and C, A gets 4 (skipped), B gets
      // 5 and C gets 6. Across several Manifests the count continues in collection order.
      manIt = manifests.iterator();
      while (manIt.hasNext()) {

        manifest = (ManifestImpl) manIt.next();

        /* ---- iterate each dsig:Reference of this Manifest
         */
        refIt = manifest.getReferences().iterator();
        while (refIt.hasNext()) {
          manifestReference = (ReferenceImpl) refIt.next();
          refCount++; // increase count of ds:References in ds:Manifests

          uriValue = manifestReference.getURI();

          // A manifest reference without a URI aborts the whole renewal rather than being skipped.
          if (uriValue == null) {
            throw new XMLSignatureException(
              "Cannot resolve a manifest URI of value 'null'.");
          }

          URI uri;
          try {
            // A value the library URI class rejects aborts the renewal, with the URIException kept
            // as the cause.
            uri = new URI(uriValue);
          } catch (URIException e) {
            throw new XMLSignatureException(
              new StringBuffer().append("URI '").append(uriValue).append(
                "' is not RFC 2396 compliant.").toString(), e);
          }

          InputStream renewedInput = null;

          // Empty URIs and same-document references are skipped, so only detached data gets a
          // recomputed value. Their index was already counted above.
          if (uri.isEmpty()) {
            continue; // treat as empty message
          } else if (uri.isReference()) {
            // same-document references within Manifests are not collected
            continue;
          }

          // dereference
          renewedInput = manifestReference.getDigestInputStream();
          // The digest input kept by the reference is used if present. Otherwise a new
          // ReferenceImpl with the same URI, transforms, type and Id but the renewed digest method
          // dereferences and canonicalizes the data again in this context.
          if (renewedInput == null) {
            ReferenceImpl pureManifestReference = new ReferenceImpl(uriValue, digMeth,
              manifestReference.getTransforms(), manifestReference.getType(),
              manifestReference.getId());

            try {
              // Each dereferencing or transform failure is wrapped in an XMLSignatureException
              // that names the URI and the failing stage.
              renewedInput = pureManifestReference.dereferenceAndCanonicalize(context);
            } catch (NoSuchAlgorithmException e) {
              throw new XMLSignatureException(
                new StringBuffer().append("Could not renew digest for manifest reference \"").append(
                  uriValue).append("\". Unknown transform.").toString(), e);
            } catch (URIReferenceException e) {
              throw new XMLSignatureException(
                new StringBuffer().append("Could not renew digest for manifest reference \"").append(
                  uriValue).append("\". Could not dereference uri.").toString(), e);
            } catch (TransformException e) {
              throw new XMLSignatureException(
                new StringBuffer().append("Could not renew digest for manifest reference \"").append(
                  uriValue).append("\". Transform error.").toString(), e);
            }
          } // if

          // calculate hash value and collect
          try (InputStream digestInput = renewedInput) {
            // try-with-resources closes the input after hashing. Each digest is paired with the
            // current refCount in one RecomputedDigestValue, and an IOException while reading
            // aborts the whole method.
            byte[] renewedValue = digMeth.calculateDigestValue(digestInput);
            RecomputedDigestValueImpl recomputedValue = new RecomputedDigestValueImpl(
              renewedValue, refCount);
            refsFromManifests.add(recomputedValue);
          } catch (IOException e) {
            throw new XMLSignatureException(e);
          }
        } // while
      } // while

      // Values are stored only if any were computed. When every manifest reference was skipped,
      // the method throws instead of appending an empty RenewedDigests.
      if (!refsFromManifests.isEmpty()) {
        ((RenewedDigestsImpl) renewedDigests).setRecomputedDigestValues(
          refsFromManifests);
      } else {
        throw new XMLSignatureException("Did not renew manifest digests. "
          + "Manifest(s) do not contain any references to detachted data objects.");

      }

    } // if

    // The property chain is ensured only here, after recomputation has succeeded, so a failure
    // above leaves no new property levels or RenewedDigests in the DOM.
    ensureUnsignedSignatureProperties((DOMCryptoContext) context).appendRenewedDigests(
      (RenewedDigestsImpl) renewedDigests, (DOMCryptoContext) context);
  } // appendRenewedDigests


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#appendUnsignedDataObjectProperty(iaik.xml.crypto.xades.UnsignedDataObjectProperty,
   * iaik.xml.crypto.xades.XMLExtendContext)
   */
  public void appendUnsignedDataObjectProperty(
    UnsignedDataObjectProperty unsignedDataObjectProperty, XMLExtendContext context)
    throws MarshalException, XMLSignatureException {

    // ensure QualifyingProperties present
    if (this.qualifyingProperties_ == null) {
      // Context and state_ are checked here only indirectly: appendQualifyingProperties rejects a
      // null context or an unmarshaled signature when it has to run.
      appendQualifyingProperties((DOMCryptoContext) context);
    }

    // ensure UnsignedProperties present
    UnsignedPropertiesImpl up = (UnsignedPropertiesImpl) this.qualifyingProperties_.getUnsignedProperties();
    // UnsignedDataObjectProperties sits beside UnsignedSignatureProperties under
    // UnsignedProperties, so the chain is walked here directly instead of through
    // ensureUnsignedSignatureProperties.
    if (up == null) {
      up = new UnsignedPropertiesImpl(null, null, null);
      this.qualifyingProperties_.appendUnsignedProperties(up, (DOMCryptoContext) context);
    }

    // ensure UnsignedDataObjectProperties present
    UnsignedDataObjectPropertiesImpl udops = (UnsignedDataObjectPropertiesImpl) up.getUnsignedDataObjectProperties();

    // A missing container is created with the property as its only entry and appended whole. An
    // existing one receives the property through its own append, which casts it to
    // UnsignedDataObjectPropertyImpl.
    if (udops == null) {
      List udopList = new ArrayList();
      udopList.add(unsignedDataObjectProperty);
      up.appendUnsignedDataObjectProperties(new UnsignedDataObjectPropertiesImpl(udopList,
        null), (DOMCryptoContext) context);
    } else {
      // append to UnsignedDataObjectProperties
      udops.appendUnsignedDataObjectProperty(
        (UnsignedDataObjectPropertyImpl) unsignedDataObjectProperty,
        (DOMCryptoContext) context);
    }
  } // appendUnsignedDataObjectProperty


  /**
   * Returns all <code>Manifest</code> object contained by the supplied signature.
   *
   * @param signature
   * the signature
   * @return <code>List</code> of <code>Manifest</code>s.
   */
  private List collectManifests(XMLSignature signature) {

    /* List of Manifests
     */
    List result = new ArrayList();

    // Objects are read through getObjects of the given signature. A null or empty list yields an
    // empty result, which appendRenewedDigests reports as no manifest.
    List objects = signature.getObjects();

    if (objects == null || objects.isEmpty()) {
      // return empty List
      return result;
    }

    // holds objects children
    List children;
    XMLStructure child;

    Iterator objIt = objects.iterator();

    /* ---- iterate all Objects
     */
    while (objIt.hasNext()) {
      // look for ds:Manifest

      // get contents of each object
      children = ((XMLObject) objIt.next()).getContent();

      /* ---- iterate all elements of current Object
       */

      // more than one Manifest may occur in a ds:Object
      Iterator childIt = children.iterator();
      while (childIt.hasNext()) {
        child = (XMLStructure) childIt.next();
        // Children are matched on the Manifest interface but cast to ManifestImpl, so a Manifest
        // of another implementation raises ClassCastException. The result follows Object order,
        // then child order within each Object.
        if (child instanceof Manifest) {
          result.add((ManifestImpl) child);
        }
      }
    } // while

    return result;
  } // collectManifests


  /**
   * @see iaik.xml.crypto.xades.XAdESSignature#getQualifyingPropertiesReferences()
   */
  public List getQualifyingPropertiesReferences() {
    return null;
  } // getQualifyingPropertiesReferences

} // class XAdESSignatureImpl
