// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.ReferenceImpl: ds:Reference dereferencing, transforming, canonicalizing (JDK TransformServices) and digesting.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM implementation of ds:Reference. */
public class ReferenceImpl extends DOMStructure implements Reference, DOMURIReference {

  private String uri_, type_, id_;

  private TransformsImpl transforms_;

  private DigestMethodImpl digestMethod_;

  private DigestValueImpl digestValue_;

  private byte[] calculatedDigestValue_, digestInput_;

  private Data dereferencedData_;

  private Boolean valid_;

  public ReferenceImpl(String uri, DigestMethodImpl digestMethod, List transforms, String type, String id) {
    uri_ = uri;
    digestMethod_ = digestMethod;
    transforms_ = (transforms == null || transforms.isEmpty()) ? null : new TransformsImpl(transforms);
    type_ = type;
    id_ = id;
  }

  public ReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public String getURI() {
    return uri_;
  }

  public String getType() {
    return type_;
  }

  public String getId() {
    return id_;
  }

  public List getTransforms() {
    return transforms_ == null ? Collections.EMPTY_LIST : transforms_.getTransforms();
  }

  public DigestMethod getDigestMethod() {
    return digestMethod_;
  }

  /**
   * Hands out the array that DigestValueImpl itself holds, not a copy, unlike
   * javax.xml.crypto.dsig.Reference, whose contract returns a new clone on each call.
   */
  public byte[] getDigestValue() {
    return digestValue_ == null ? null : digestValue_.getDigestValue();
  }

  /**
   * The stored array is returned as is, whereas the javax Reference contract returns a new clone
   * on each call.
   */
  public byte[] getCalculatedDigestValue() {
    return calculatedDigestValue_;
  }

  /**
   * This stub keeps the data from every dereference, including dereference and
   * dereferenceButDontTransform, whatever the cacheReference setting. Under the javax Reference
   * contract this is null unless the javax.xml.crypto.dsig.cacheReference property is enabled and
   * the reference was generated or validated.
   */
  public Data getDereferencedData() {
    return dereferencedData_;
  }

  /** Returns the bytes that were digested, or null if the reference was not digested yet. */
  public InputStream getDigestInputStream() {
    // The digested bytes are always kept here. The javax Reference contract returns null unless
    // the javax.xml.crypto.dsig.cacheReference property is enabled.
    return digestInput_ == null ? null : new ByteArrayInputStream(digestInput_);
  }

  public Node getHere() {
    return super.getHere();
  }

  /** Dereferences the URI with the context's URIDereferencer or the default one. */
  public Data dereferenceButDontTransform(XMLCryptoContext context) throws URIReferenceException, TransformException {
    return asDOMNodeSet(deref(context));
  }

  /** Dereferences the URI and applies the transforms. */
  public Data dereference(XMLCryptoContext context) throws URIReferenceException, TransformException {
    return asDOMNodeSet(transform(deref(context), context));
  }

  /** Dereferences, transforms and canonicalizes (C14N 1.0) a remaining node set. */
  public InputStream dereferenceAndCanonicalize(XMLCryptoContext context)
    throws NoSuchAlgorithmException, URIReferenceException, TransformException {
    Data data = transform(deref(context), context);
    if (data instanceof NodeSetData) {
      TransformService c14n = TransformImpl.getService(CanonicalizationMethod.INCLUSIVE);
      try {
        c14n.init(null);
      } catch (java.security.InvalidAlgorithmParameterException e) {
        throw new TransformException(e);
      }
      data = c14n.transform(data, context);
    }
    return ((OctetStreamData) data).getOctetStream();
  }

  private Data deref(XMLCryptoContext context) throws URIReferenceException {
    URIDereferencer d = context.getURIDereferencer();
    dereferencedData_ = (d != null ? d : new URIDereferencerImpl()).dereference(this, context);
    return dereferencedData_;
  }

  private Data transform(Data data, XMLCryptoContext context) throws TransformException {
    return transforms_ == null ? data : transforms_.applyTransforms(context, data);
  }

  private static Data asDOMNodeSet(Data data) {
    return (data instanceof NodeSetData && !(data instanceof DOMNodeSetData))
      ? new DOMNodeSetData(((NodeSetData) data).iterator()) : data;
  }

  private byte[] digest(XMLCryptoContext context) throws XMLSignatureException {
    try {
      digestInput_ = dereferenceAndCanonicalize(context).readAllBytes();
      return calculatedDigestValue_ = digestMethod_.calculateDigestValue(new ByteArrayInputStream(digestInput_));
    } catch (NoSuchAlgorithmException | URIReferenceException | TransformException | IOException e) {
      throw new XMLSignatureException("Cannot digest reference '" + uri_ + "'", e);
    }
  }

  /** Digests the referenced data and writes the ds:DigestValue. */
  public void generateReference(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    DigestValueImpl digestValue = new DigestValueImpl(digest(context));
    if (digestValue_ != null && digestValue_.getNode() != null) {
      digestValue_.getNode().getParentNode().removeChild(digestValue_.getNode());
    }
    putChildStructure(digestValue);
    if (state_ >= 1) {
      digestValue.marshal(context, getNode(), null);
    }
  }

  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    if (valid_ == null) {
      valid_ = Boolean.valueOf(Arrays.equals(digest(context), getDigestValue()));
    }
    return valid_.booleanValue();
  }

  public String getLocalName() {
    return "Reference";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    if (transforms_ != null) {
      result.add(transforms_);
    }
    result.add(digestMethod_);
    if (digestValue_ != null) {
      result.add(digestValue_);
    }
    return result;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof TransformsImpl) {
      transforms_ = (TransformsImpl) child;
    } else if (child instanceof DigestMethodImpl) {
      digestMethod_ = (DigestMethodImpl) child;
    } else if (child instanceof DigestValueImpl) {
      digestValue_ = (DigestValueImpl) child;
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    super.marshalIDAttribute(context, element);
    return XMLSignatureImpl.idAttribute(element, id_);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    if (uri_ != null) {
      element.setAttributeNS(null, "URI", uri_);
    }
    if (type_ != null) {
      element.setAttributeNS(null, "Type", type_);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    Element e = (Element) getNode();
    uri_ = e.hasAttributeNS(null, "URI") ? e.getAttributeNS(null, "URI") : null;
    type_ = e.hasAttributeNS(null, "Type") ? e.getAttributeNS(null, "Type") : null;
  }
}
