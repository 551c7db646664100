/*
 * Models an unsigned-signature-properties element as a DOM structure that is filled in one of
 * three ways: by the full constructors, by unmarshalling an existing node, or by the append
 * methods. Every path feeds the same ordered child list, which fixes the output order of children,
 * and also sets a typed field or typed list for each kind of property. putChildStructure is the
 * shared sorting point: it appends each child to the list, then routes it by class and local name.
 * Single-valued properties may be set only once, and time-stamp validation data is keyed by the
 * time stamp that precedes it.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Keeps two views of the same children: children_ holds them in document order, and the typed
 * fields and lists give direct access by kind.
 */
public class UnsignedSignaturePropertiesImpl extends XadesDOMStructure implements UnsignedSignatureProperties
{

  /**
   * Returns a view backed by children_ holding every child before the given one. If the child is
   * absent, indexOf gives -1, and subList treats -1 as "to the end", so the whole list comes back.
   */
  public List getPreviousSiblingsOf(DOMStructure child)
  {
    return ChildList.precedingSiblings(children_, child);
  }

  /**
   * Builds the structure from an existing DOM node. unmarshal drives unmarshalAttributes and, for
   * each child, putChildStructure.
   */
  public UnsignedSignaturePropertiesImpl(DOMCryptoContext context, Node dom) throws MarshalException
  {
    super(dom);

    // The node is handed to the superclass before this check runs, so a null context fails only
    // after that call.
    if (context == null)
    {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }

  /**
   * Creates an empty structure carrying only an Id. Children come later through the append
   * methods.
   */
  public UnsignedSignaturePropertiesImpl(String id)
  {
    id_ = id;
  }

  /**
   * The order of the ChildList calls below fixes the order of children_, and so the order in which
   * children are returned for marshalling: counter signatures, signature time stamps, the
   * reference properties, refs time stamps, the value properties, then archive time stamps.
   */
  public UnsignedSignaturePropertiesImpl(List counterSignatures, List signatureTimeStamps,
      CompleteCertificateRefsImpl completeCertificateRefs, CompleteRevocationRefsImpl completeRevocationRefs,
      AttributeCertificateRefsImpl attributeCertificateRefs, AttributeRevocationRefsImpl attributeRevocationRefs,
      List refsOnlyTimeStamps, CertificateValuesImpl certificateValues, RevocationValuesImpl revocationValues,
      AttrAuthoritiesCertValuesImpl attributeAuthoritiesCertValues, AttributeRevocationValuesImpl attributeRevocationValues,
      List archiveTimeStamps, String id)
  {
    // A null list leaves the field at its empty default. A non-null list becomes the field itself
    // rather than a copy, so later changes the caller makes to it show through.
    if (counterSignatures != null)
    {
      counterSignatures_ = counterSignatures;
      ChildList.addAll(children_, counterSignatures);
    }

    if (signatureTimeStamps != null)
    {
      signatureTimeStamps_ = signatureTimeStamps;
      ChildList.addAll(children_, signatureTimeStamps);
    }

    // Single properties may be null: the field is then null, and ChildList.add skips the null, so
    // nothing enters children_.
    completeCertificateRefs_ = completeCertificateRefs;
    ChildList.add(children_, completeCertificateRefs);
    completeRevocationRefs_ = completeRevocationRefs;
    ChildList.add(children_, completeRevocationRefs);
    attributeCertificateRefs_ = attributeCertificateRefs;
    ChildList.add(children_, attributeCertificateRefs);
    attributeRevocationRefs_ = attributeRevocationRefs;
    ChildList.add(children_, attributeRevocationRefs);

    if (refsOnlyTimeStamps != null)
    {
      refsTimeStamps_ = refsOnlyTimeStamps;
      ChildList.addAll(children_, refsOnlyTimeStamps);
    }

    certificateValues_ = certificateValues;
    ChildList.add(children_, certificateValues);
    revocationValues_ = revocationValues;
    ChildList.add(children_, revocationValues);
    attrAuthoritiesCertValues_ = attributeAuthoritiesCertValues;
    ChildList.add(children_, attributeAuthoritiesCertValues);
    attributeRevocationValues_ = attributeRevocationValues;
    ChildList.add(children_, attributeRevocationValues);

    if (archiveTimeStamps != null)
    {
      archiveTimeStamps_ = archiveTimeStamps;
      ChildList.addAll(children_, archiveTimeStamps);
    }

    id_ = id;
  }

  /**
   * Constructor for V2 structures
   */
  public UnsignedSignaturePropertiesImpl(List counterSignatures, List signatureTimeStamps,
      CompleteCertificateRefsV2Impl completeCertificateRefs, CompleteRevocationRefsImpl completeRevocationRefs,
      AttributeCertificateRefsV2Impl attributeCertificateRefs, AttributeRevocationRefsImpl attributeRevocationRefs,
      List refsOnlyTimeStamps, CertificateValuesImpl certificateValues, RevocationValuesImpl revocationValues,
      AttrAuthoritiesCertValuesImpl attributeAuthoritiesCertValues, AttributeRevocationValuesImpl attributeRevocationValues,
      SignaturePolicyStoreImpl signaturePolicyStore, List archiveTimeStamps, String id)
  {
    // Follows the same ordering as the first constructor, but uses the V2 reference types and
    // places the signature policy store between the value properties and the archive time stamps.
    if (counterSignatures != null)
    {
      counterSignatures_ = counterSignatures;
      ChildList.addAll(children_, counterSignatures);
    }

    if (signatureTimeStamps != null)
    {
      signatureTimeStamps_ = signatureTimeStamps;
      ChildList.addAll(children_, signatureTimeStamps);
    }

    completeCertificateRefsV2_ = completeCertificateRefs;
    ChildList.add(children_, completeCertificateRefs);
    completeRevocationRefs_ = completeRevocationRefs;
    ChildList.add(children_, completeRevocationRefs);
    attributeCertificateRefsV2_ = attributeCertificateRefs;
    ChildList.add(children_, attributeCertificateRefs);
    attributeRevocationRefs_ = attributeRevocationRefs;
    ChildList.add(children_, attributeRevocationRefs);

    if (refsOnlyTimeStamps != null)
    {
      // Every refs time stamp is checked before the list is stored. An element that is not a
      // XadesDOMStructure fails the cast with ClassCastException, and one of the wrong V2 type
      // fails with IllegalArgumentException.
      for (Iterator iter = refsOnlyTimeStamps.iterator(); iter.hasNext();)
      {
        XadesDOMStructure element = (XadesDOMStructure)iter.next();
        if (!(element instanceof SigAndRefsTimeStampV2) && !(element instanceof RefsOnlyTimeStampV2))
        {
          throw new IllegalArgumentException("TimeStamp must be of type SigAndRefsTimeStampV2 or RefsOnlyTimeStampV2");
        }
      }
      refsTimeStamps_ = refsOnlyTimeStamps;
      ChildList.addAll(children_, refsOnlyTimeStamps);
    }

    certificateValues_ = certificateValues;
    ChildList.add(children_, certificateValues);
    revocationValues_ = revocationValues;
    ChildList.add(children_, revocationValues);
    attrAuthoritiesCertValues_ = attributeAuthoritiesCertValues;
    ChildList.add(children_, attributeAuthoritiesCertValues);
    attributeRevocationValues_ = attributeRevocationValues;
    ChildList.add(children_, attributeRevocationValues);

    signaturePolicyStore_ = signaturePolicyStore;
    ChildList.add(children_, signaturePolicyStore);

    if (archiveTimeStamps != null)
    {
      archiveTimeStamps_ = archiveTimeStamps;
      ChildList.addAll(children_, archiveTimeStamps);
    }

    id_ = id;
  }

  /**
   * Each list getter returns an unmodifiable view over the live list, so children appended later
   * are visible through it.
   */
  public List getArchiveTimeStamps()
  {
    return Collections.unmodifiableList(archiveTimeStamps_);
  }

  public AttributeCertificateRefs getAttributeCertificateRefs()
  {
    return attributeCertificateRefs_;
  }

  public AttributeCertificateRefsV2 getAttributeCertificateRefsV2()
  {
    return attributeCertificateRefsV2_;
  }

  public AttributeRevocationRefs getAttributeRevocationRefs()
  {
    return attributeRevocationRefs_;
  }

  public CompleteCertificateRefs getCompleteCertificateRefs()
  {
    return completeCertificateRefs_;
  }

  public CompleteCertificateRefsV2 getCompleteCertificateRefsV2()
  {
    return completeCertificateRefsV2_;
  }

  public CertificateValues getCertificateValues()
  {
    return certificateValues_;
  }

  public AttrAuthoritiesCertValues getAttrAuthoritiesCertValues()
  {
    return attrAuthoritiesCertValues_;
  }

  public CompleteRevocationRefs getCompleteRevocationRefs()
  {
    return completeRevocationRefs_;
  }

  public List getCounterSignatures()
  {
    return Collections.unmodifiableList(counterSignatures_);
  }

  public String getId()
  {
    return id_;
  }

  public List getRefsTimeStamps()
  {
    return Collections.unmodifiableList(refsTimeStamps_);
  }

  public RevocationValues getRevocationValues()
  {
    return revocationValues_;
  }

  public AttributeRevocationValues getAttributeRevocationValues()
  {
    return attributeRevocationValues_;
  }

  /**
   * Looks up the validation data stored by putChildStructure for this time stamp, using the time
   * stamp's equals and hashCode. The result is null if none was recorded.
   */
  public TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp)
  {
    return (TimeStampValidationData)timestampValidationData_.get(timeStamp);
  }

  public List getSignatureTimeStamps()
  {
    return Collections.unmodifiableList(signatureTimeStamps_);
  }

  public SignaturePolicyStore getSignaturePolicyStore()
  {
    return signaturePolicyStore_;
  }

  public RenewedDigests getRenewedDigests()
  {
    return renewedDigests_;
  }

  /**
   * Gives the element name this structure marshals to and unmarshals from.
   */
  public String getLocalName()
  {
    return "UnsignedSignatureProperties";
  }

  /**
   * Runs the inherited behaviour, then builds an unqualified Id attribute. The attribute is
   * returned to the caller, not attached to the element here. Without an id the result is null.
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element)
  {
    super.marshalIDAttribute(context, element);

    if (id_ != null)
    {
      Attr attr = element.getOwnerDocument().createAttributeNS("", "Id");
      attr.setValue(id_);
      return attr;
    }
    return null;
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException
  {
    // Id is read first, then the remaining attributes are passed to the superclass.
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    super.unmarshalAttributes(attributes, context);
  }

  protected List getChildStructures()
  {
    // Returns the backing list itself, in insertion order.
    return children_.list();
  }

  /**
   * Used while unmarshalling and by every append method. The branches are tested in order, and
   * only the first match applies.
   */
  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    super.putChildStructure(child);
    // The child enters children_ before the duplicate checks below, so a child that triggers a
    // MarshalException stays in children_.
    ChildList.add(children_, child);

    if (child instanceof CounterSignatureImpl)
    {
      counterSignatures_.add(child);
    }
    else if (child instanceof XAdESTimeStampImpl)
    {
      // A time stamp whose local name matches none of these branches is kept only in children_.
      if (child.getLocalName().equals("SignatureTimeStamp"))
      {
        signatureTimeStamps_.add(child);
      }
      else if (child.getLocalName().equals("ArchiveTimeStamp"))
      {
        archiveTimeStamps_.add(child);
      }
      else if (child.getLocalName().equals("RefsOnlyTimeStamp") || child.getLocalName().equals("SigAndRefsTimeStamp")
          || child.getLocalName().equals("RefsOnlyTimeStampV2") || child.getLocalName().equals("SigAndRefsTimeStampV2"))
      {
        refsTimeStamps_.add(child);
      }
    }
    else if (child instanceof CompleteCertificateRefsImpl && child.getLocalName().equals("CompleteCertificateRefs"))
    {
      if (completeCertificateRefs_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.4.1: "
            + "There SHALL be at most one CompleteCertificateRefs in the signature.");
      }
      completeCertificateRefs_ = (CompleteCertificateRefsImpl)child;
    }
    else if (child instanceof CompleteCertificateRefsV2Impl)
    {
      // There is no uniqueness check for the V2 reference properties: a second one replaces the
      // first in the field, while both stay in children_.
      completeCertificateRefsV2_ = (CompleteCertificateRefsV2Impl)child;
    }
    else if (child instanceof AttributeCertificateRefsImpl && child.getLocalName().equals("AttributeCertificateRefs"))
    {
      if (attributeCertificateRefs_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.4.3: "
            + "There SHALL be at most one AttributeCertificateRefs in the signature.");
      }
      attributeCertificateRefs_ = (AttributeCertificateRefsImpl)child;
    }
    else if (child instanceof AttributeCertificateRefsV2Impl)
    {
      attributeCertificateRefsV2_ = (AttributeCertificateRefsV2Impl)child;
    }
    else if (child instanceof CompleteRevocationRefsTypeImpl)
    {
      if (child instanceof CompleteRevocationRefsImpl)
      {
        if (completeRevocationRefs_ != null)
        {
          throw new MarshalException("XAdES 1.4.2 clause 7.4.2: "
              + "There SHALL be at most one CompleteRevocationRefs in the signature.");
        }
        completeRevocationRefs_ = (CompleteRevocationRefsImpl)child;
      }
      else if (child instanceof AttributeRevocationRefsImpl)
      {
        if (attributeRevocationRefs_ != null)
        {
          throw new MarshalException("XAdES 1.4.2 clause 7.4.2: "
              + "There SHALL be at most one AttributeRevocationRefs in the signature.");
        }
        attributeRevocationRefs_ = (AttributeRevocationRefsImpl)child;
      }
    }
    else if (child instanceof AttrAuthoritiesCertValuesImpl)
    {
      if (attrAuthoritiesCertValues_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.6.3: "
            + "There SHALL be at most one AttrAuthoritiesCertValues in the signature.");
      }
      attrAuthoritiesCertValues_ = (AttrAuthoritiesCertValuesImpl)child;
    }
    else if (child instanceof CertificateValuesImpl)
    {
      if (certificateValues_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.6.1: "
            + "There SHALL be at most one CertificateValues in the signature.");
      }
      certificateValues_ = (CertificateValuesImpl)child;
    }
    else if (child instanceof AttributeRevocationValuesImpl)
    {
      if (attributeRevocationValues_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.6.4: "
            + "There SHALL be at most one AttributeRevocationValues in the signature.");
      }
      attributeRevocationValues_ = (AttributeRevocationValuesImpl)child;
    }
    else if (child instanceof RevocationValuesImpl)
    {
      if (revocationValues_ != null)
      {
        throw new MarshalException("XAdES 1.4.2 clause 7.6.2: "
            + "There SHALL be at most one RevocationValues in the signature.");
      }
      revocationValues_ = (RevocationValuesImpl)child;
    }
    else if (child instanceof TimeStampValidationData)
    {
      // The child is already the last entry of children_, so its previous sibling is the element
      // just before it. That sibling is passed to resolveTimeStamp, and the result becomes the map
      // key. For example, with children [SignatureTimeStamp A, TimeStampValidationData B], B is
      // looked up under whatever resolveTimeStamp returns for A.
      TimeStampValidationDataImpl t = (TimeStampValidationDataImpl)child;
      XAdESTimeStamp timeStamp = t.resolveTimeStamp(ChildList.previousSibling(children_, t));
      timestampValidationData_.put(timeStamp, t);
    }
    else if (child instanceof SignaturePolicyStoreImpl)
    {
      // The policy store and renewed digests have no uniqueness check, so a later one overwrites
      // the field.
      signaturePolicyStore_ = (SignaturePolicyStoreImpl)child;
    }
    else if (child instanceof RenewedDigestsImpl)
    {
      renewedDigests_ = (RenewedDigestsImpl)child;
    }
  }

  /**
   * Each append method records the child through putChildStructure. When the inherited state_ is
   * at least 1, it also marshals the child at once under this structure's node. Below that state
   * the child is only recorded.
   */
  public void appendCounterSignature(CounterSignatureImpl counterSignature, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(counterSignature);
    if (state_ >= 1)
    {
      counterSignature.marshal(context, getNode(), null);
    }
  }

  public void appendSignatureTimeStamp(SignatureTimeStampImpl sigTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(sigTimeStamp);
    if (state_ >= 1)
    {
      sigTimeStamp.marshal(context, getNode(), null);
    }
  }

  public void appendCompleteCertificateRefs(CompleteCertificateRefsImpl completeRefs, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    // Rejects a second value with XMLSignatureException before putChildStructure runs, so
    // children_ is left unchanged. Without this check, putChildStructure would add the child and
    // then throw a MarshalException.
    if (completeCertificateRefs_ != null)
    {
      throw new XMLSignatureException("CompleteCertificateRefs element is already present");
    }
    putChildStructure(completeRefs);
    if (state_ >= 1)
    {
      completeRefs.marshal(context, getNode(), null);
    }
  }

  public void appendCompleteRevocationRefs(CompleteRevocationRefsImpl completeRevocationRefs,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    if (completeRevocationRefs_ != null)
    {
      throw new XMLSignatureException("<CompleteRevocationRefs> element is already present");
    }
    putChildStructure(completeRevocationRefs);
    if (state_ >= 1)
    {
      completeRevocationRefs.marshal(context, getNode(), null);
    }
  }

  public void appendAttributeCertificateRefs(AttributeCertificateRefsImpl attributeCertificateRefs,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    if (attributeCertificateRefs_ != null)
    {
      throw new XMLSignatureException("AttributeCertificateRefs element is already present");
    }
    putChildStructure(attributeCertificateRefs);
    if (state_ >= 1)
    {
      attributeCertificateRefs.marshal(context, getNode(), null);
    }
  }

  public void appendAttributeRevocationRefs(AttributeRevocationRefsImpl attributeRevocationRefs,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    if (attributeRevocationRefs_ != null)
    {
      throw new XMLSignatureException("AttributeRevocationRefs element is already present");
    }
    putChildStructure(attributeRevocationRefs);
    if (state_ >= 1)
    {
      attributeRevocationRefs.marshal(context, getNode(), null);
    }
  }

  public void appendSigAndRefsTimeStamp(SigAndRefsTimeStampImpl sigAndRefsTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(sigAndRefsTimeStamp);
    if (state_ >= 1)
    {
      sigAndRefsTimeStamp.marshal(context, getNode(), null);
    }
  }

  public void appendSigAndRefsTimeStampV2(SigAndRefsTimeStampV2Impl sigAndRefsTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(sigAndRefsTimeStamp);
    if (state_ >= 1)
    {
      sigAndRefsTimeStamp.marshal(context, getNode(), null);
    }
  }

  public void appendRefsOnlyTimeStamp(RefsOnlyTimeStampImpl refsOnlyTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(refsOnlyTimeStamp);
    if (state_ >= 1)
    {
      refsOnlyTimeStamp.marshal(context, getNode(), null);
    }
  }
  
  public void appendRefsOnlyTimeStampV2(RefsOnlyTimeStampV2Impl refsOnlyTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(refsOnlyTimeStamp);
    if (state_ >= 1)
    {
      refsOnlyTimeStamp.marshal(context, getNode(), null);
    }
  }

  public void appendCertificateValues(CertificateValuesImpl certificateValues, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    if (certificateValues_ != null)
    {
      throw new XMLSignatureException("CertificateValues element is already present");
    }
    putChildStructure(certificateValues);
    if (state_ >= 1)
    {
      certificateValues.marshal(context, getNode(), null);
    }
  }

  public void appendRevocationValues(RevocationValuesImpl revocationValues, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    if (revocationValues_ != null)
    {
      throw new XMLSignatureException("RevocationValues element is already present");
    }
    putChildStructure(revocationValues);
    if (state_ >= 1)
    {
      revocationValues.marshal(context, getNode(), null);
    }
  }

  public void appendAttributeAuthorityCertificateValues(AttrAuthoritiesCertValuesImpl attributeAuthoritiesCertValues,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    if (attrAuthoritiesCertValues_ != null)
    {
      throw new XMLSignatureException("AttrAuthoritiesCertValues element is already present");
    }
    putChildStructure(attributeAuthoritiesCertValues);
    if (state_ >= 1)
    {
      attributeAuthoritiesCertValues.marshal(context, getNode(), null);
    }
  }

  public void appendAttributeRevocationValues(AttributeRevocationValuesImpl attributeRevocationValues,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    if (attributeRevocationValues_ != null)
    {
      throw new XMLSignatureException("AttributeRevocationValues element is already present");
    }
    putChildStructure(attributeRevocationValues);
    if (state_ >= 1)
    {
      attributeRevocationValues.marshal(context, getNode(), null);
    }
  }

  public void appendArchiveTimeStamp(ArchiveTimeStampImpl archiveTimeStamp, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(archiveTimeStamp);
    if (state_ >= 1)
    {
      archiveTimeStamp.marshal(context, getNode(), null);
    }
  }

  public void appendTimeStampValidationData(TimeStampValidationDataImpl timeStampValidationData,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    // The time stamp is resolved against the context before putChildStructure runs.
    // putChildStructure then resolves it again against the previous sibling to build the map key.
    timeStampValidationData.resolveTimeStamp(context);
    putChildStructure(timeStampValidationData);
    if (state_ >= 1)
    {
      timeStampValidationData.marshal(context, getNode(), null);
    }
  }

  public void appendSignaturePolicyStore(SignaturePolicyStoreImpl signaturePolicyStore, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(signaturePolicyStore);
    if (state_ >= 1)
    {
      signaturePolicyStore.marshal(context, getNode(), null);
    }
  }

  public void appendRenewedDigests(RenewedDigestsImpl renewedDigests, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(renewedDigests);
    if (state_ >= 1)
    {
      renewedDigests.marshal(context, getNode(), null);
    }
  }

  /**
   * Unlike the first-version append, there is no presence check here. A repeated call adds another
   * child and overwrites completeCertificateRefsV2_.
   */
  public void appendCompleteCertificateRefsV2(CompleteCertificateRefsV2Impl completeRefs, DOMCryptoContext context)
      throws XMLSignatureException, MarshalException
  {
    putChildStructure(completeRefs);
    if (state_ >= 1)
    {
      completeRefs.marshal(context, getNode(), null);
    }
  }

  public void appendAttributeCertificateRefsV2(AttributeCertificateRefsV2Impl attributeCertificateRefs,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException
  {
    putChildStructure(attributeCertificateRefs);
    if (state_ >= 1)
    {
      attributeCertificateRefs.marshal(context, getNode(), null);
    }
  }

  /**
   * children_ decides the child order used for marshalling. The typed fields below must refer to
   * entries of it, which the constructors and putChildStructure keep in step.
   */
  protected ChildList children_ = new ChildList();
  protected List counterSignatures_ = new ArrayList();
  protected List signatureTimeStamps_ = new ArrayList();
  protected CompleteCertificateRefsImpl completeCertificateRefs_;
  protected CompleteCertificateRefsV2Impl completeCertificateRefsV2_;
  protected CompleteRevocationRefsImpl completeRevocationRefs_;
  protected AttributeCertificateRefsImpl attributeCertificateRefs_;
  protected AttributeCertificateRefsV2Impl attributeCertificateRefsV2_;
  protected AttributeRevocationRefsImpl attributeRevocationRefs_;
  protected List refsTimeStamps_ = new ArrayList();
  protected CertificateValuesImpl certificateValues_;
  protected AttrAuthoritiesCertValues attrAuthoritiesCertValues_;
  protected RevocationValuesImpl revocationValues_;
  protected AttributeRevocationValues attributeRevocationValues_;
  /**
   * Maps each resolved XAdES time stamp to its TimeStampValidationDataImpl, with one entry per
   * key. A later entry for the same time stamp replaces the earlier one.
   */
  protected Map timestampValidationData_ = new HashMap();
  protected List archiveTimeStamps_ = new ArrayList();;
  protected List timeStampValidationDatas_ = new ArrayList();
  protected SignaturePolicyStoreImpl signaturePolicyStore_;
  protected RenewedDigests renewedDigests_;
  protected String id_;

  /**
   * Order-preserving list of child structures, with null-skipping add, all-or-nothing addAll and
   * sibling lookups. The static helpers give the outer class access to its private members.
   */
  class ChildList
  {
    ChildList()
    {
      items = new ArrayList();
    }

    /**
     * Null children are ignored and reported as false, which lets the constructors pass optional
     * properties without checking them.
     */
    private boolean add(DOMStructure child)
    {
      if (child == null)
      {
        return false;
      }
      return items.add(child);
    }

    /**
     * All elements are checked before any are added, so one bad element, including a null, leaves
     * items unchanged. A null collection throws NullPointerException from iterator().
     */
    private boolean addAll(Collection elements)
    {
      for (Iterator iter = elements.iterator(); iter.hasNext();)
      {
        Object element = iter.next();
        if (!(element instanceof DOMStructure))
        {
          throw new ClassCastException("elements have to be of type" + DOMStructure.class.getName());
        }
      }
      return items.addAll(elements);
    }

    private int indexOf(Object o)
    {
      return items.indexOf(o);
    }

    /**
     * An end index of -1 means "to the end of the list". The result is a view backed by items, not
     * a copy.
     */
    private List subList(int startindex, int endindex)
    {
      if (endindex == -1)
        return items.subList(startindex, items.size());
      return items.subList(startindex, endindex);
    }

    private DOMStructure previousOf(DOMStructure structure)
    {
      // The first child gives -1 and an absent child gives -2. Either way get throws, and the
      // catch below turns that into null.
      int position = indexOf(structure) - 1;

      // no previous element
      try
      {
        return (DOMStructure)items.get(position);
      }
      catch (IndexOutOfBoundsException e)
      {
        return null;
      }
    }

    /**
     * Relies on subList's -1 rule: if the structure is absent, the whole list is returned instead
     * of an empty one.
     */
    private List precedingOf(DOMStructure structure)
    {
      return subList(0, indexOf(structure));
    }

    public List list() {
      // Exposes the backing list directly, so callers that modify it change the child order.
      return items;
    }

    private List items;

    static List precedingSiblings(ChildList childList, DOMStructure child)
    {
      return childList.precedingOf(child);
    }

    static boolean addAll(ChildList childList, Collection elements)
    {
      return childList.addAll(elements);
    }

    static boolean add(ChildList childList, DOMStructure child)
    {
      return childList.add(child);
    }

    static DOMStructure previousSibling(ChildList childList, DOMStructure child)
    {
      return childList.previousOf(child);
    }
  }

}
